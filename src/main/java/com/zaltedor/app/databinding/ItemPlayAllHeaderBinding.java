/*
 * Wraps a header-row layout, a LinearLayout root holding two LinearLayouts and one TextView, and
 * exposes them as typed final fields. The inflate overloads inflate the row and pass it to bind.
 * bind checks the three IDs in order and builds the object only when all are found; otherwise it
 * throws, naming the first missing one.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for item_play_all_header.xml. Provides typed access to its views. */
public final class ItemPlayAllHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a LinearLayout rather than a Button, so only View and LinearLayout members are
   * available on it, along with btnShuffle below.
   */
  @NonNull
  public final LinearLayout btnPlayAll;

  @NonNull
  public final LinearLayout btnShuffle;

  @NonNull
  public final TextView tvSongCount;

  private ItemPlayAllHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnPlayAll, @NonNull LinearLayout btnShuffle,
      @NonNull TextView tvSongCount) {
    this.rootView = rootView;
    this.btnPlayAll = btnPlayAll;
    this.btnShuffle = btnShuffle;
    this.tvSongCount = tvSongCount;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayAllHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlayAllHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the header itself rather than parent. The separate
    // addView call below attaches it, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_play_all_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayAllHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both button containers are absent the message names btnPlayAll.
      id = R.id.btnPlayAll;
      LinearLayout btnPlayAll = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayAll == null) {
        break missingId;
      }

      id = R.id.btnShuffle;
      LinearLayout btnShuffle = ViewBindings.findChildViewById(rootView, id);
      if (btnShuffle == null) {
        break missingId;
      }

      id = R.id.tvSongCount;
      TextView tvSongCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSongCount == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws ClassCastException after
      // the three lookups succeed.
      return new ItemPlayAllHeaderBinding((LinearLayout) rootView, btnPlayAll, btnShuffle,
          tvSongCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is built from the resource name of the ID that was being looked up when the
    // break occurred.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
