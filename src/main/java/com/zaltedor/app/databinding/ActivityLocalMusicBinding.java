/*
 * Wraps the activity_local_music layout, whose root is a LinearLayout, in a holder with a final
 * typed field for each of six required children. These include two LinearLayout containers, a
 * RecyclerView, a TextInputEditText and a MaterialToolbar. inflate creates the tree and delegates
 * to bind, which also accepts an already inflated tree. Lookups happen in a fixed order and stop
 * at the first missing id, which is reported in the thrown exception.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedor.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

public final class ActivityLocalMusicBinding {
  /**
   * Returned by getRoot. It is the view passed to bind, cast to LinearLayout only once every child
   * lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout localEmpty;

  @NonNull
  public final LinearLayout localPlayAll;

  @NonNull
  public final RecyclerView localRecycler;

  @NonNull
  public final TextInputEditText localSearch;

  @NonNull
  public final TextView localStats;

  @NonNull
  public final MaterialToolbar localToolbar;

  private ActivityLocalMusicBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout localEmpty, @NonNull LinearLayout localPlayAll,
      @NonNull RecyclerView localRecycler, @NonNull TextInputEditText localSearch,
      @NonNull TextView localStats, @NonNull MaterialToolbar localToolbar) {
    this.rootView = rootView;
    this.localEmpty = localEmpty;
    this.localPlayAll = localPlayAll;
    this.localRecycler = localRecycler;
    this.localSearch = localSearch;
    this.localStats = localStats;
    this.localToolbar = localToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalMusicBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes have no parent to resolve against
    // and the returned tree is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attachToRoot false. Attaching is done by
    // addView under attachToParent, which requires a non-null parent when true.
    View root = inflater.inflate(R.layout.activity_local_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalMusicBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Resource ids here are snake_case while the fields are camelCase, so the error message uses
      // the layout's name. For example, a missing search box reports package:id/local_search even
      // though the field is localSearch.
      id = R.id.local_empty;
      LinearLayout localEmpty = ViewBindings.findChildViewById(rootView, id);
      if (localEmpty == null) {
        break missingId;
      }

      id = R.id.local_play_all;
      LinearLayout localPlayAll = ViewBindings.findChildViewById(rootView, id);
      if (localPlayAll == null) {
        break missingId;
      }

      id = R.id.local_recycler;
      RecyclerView localRecycler = ViewBindings.findChildViewById(rootView, id);
      if (localRecycler == null) {
        break missingId;
      }

      id = R.id.local_search;
      TextInputEditText localSearch = ViewBindings.findChildViewById(rootView, id);
      if (localSearch == null) {
        break missingId;
      }

      id = R.id.local_stats;
      TextView localStats = ViewBindings.findChildViewById(rootView, id);
      if (localStats == null) {
        break missingId;
      }

      id = R.id.local_toolbar;
      MaterialToolbar localToolbar = ViewBindings.findChildViewById(rootView, id);
      if (localToolbar == null) {
        break missingId;
      }

      return new ActivityLocalMusicBinding((LinearLayout) rootView, localEmpty, localPlayAll,
          localRecycler, localSearch, localStats, localToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
