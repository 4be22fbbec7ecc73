/*
 * Wraps a list-row layout, a LinearLayout with one ImageView and two TextViews, and exposes those
 * views as typed final fields. The inflate overloads inflate the row and pass it to bind. bind
 * looks the three IDs up in order and builds the object only if all are found; otherwise it
 * throws, naming the first one missing.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for item_list_row.xml. Provides typed access to its views. */
public final class ItemListRowBinding {
  /**
   * Same object as bind's argument, kept as a LinearLayout so getRoot needs no cast by the caller.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemCover;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  private ItemListRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemCover,
      @NonNull TextView itemSubtitle, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemCover = itemCover;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the row take layout parameters suited to parent
    // without being added to it. This matters when a caller does not want the row attached yet,
    // and then passes false for attachToParent.
    View root = inflater.inflate(R.layout.item_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // itemCover is checked first, so when several views are absent the error names it.
      id = R.id.itemCover;
      ImageView itemCover = ViewBindings.findChildViewById(rootView, id);
      if (itemCover == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Throws ClassCastException instead of returning when rootView is not a LinearLayout.
      return new ItemListRowBinding((LinearLayout) rootView, itemCover, itemSubtitle, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An ID missing from the resource table would make getResourceName throw its own exception
    // instead of this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
