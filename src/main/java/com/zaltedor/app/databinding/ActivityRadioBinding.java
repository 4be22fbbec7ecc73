/*
 * Holds typed references to the views of the activity_radio layout, whose root is a LinearLayout.
 * The children are two ImageViews, three TextViews, a ChipGroup, a HorizontalScrollView, a
 * ProgressBar and a RecyclerView. inflate builds the view tree and passes its root to bind. bind
 * can also be called directly on a tree that is already inflated. bind looks up each child by id
 * in a fixed order, then either builds the binding or throws, naming the first id it could not
 * find.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zaltedor.app.R;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBindings;

public final class ActivityRadioBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout, so a root of any other
   * type fails with ClassCastException instead of the missing-view exception.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView radioClose;

  @NonNull
  public final TextView radioEmpty;

  @NonNull
  public final ChipGroup radioLangChips;

  @NonNull
  public final HorizontalScrollView radioLangScroll;

  @NonNull
  public final ProgressBar radioProgress;

  @NonNull
  public final RecyclerView radioRecycler;

  @NonNull
  public final ImageView radioRefresh;

  @NonNull
  public final TextView radioSubtitle;

  @NonNull
  public final TextView radioTitle;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private ActivityRadioBinding(@NonNull LinearLayout rootView, @NonNull ImageView radioClose,
      @NonNull TextView radioEmpty, @NonNull ChipGroup radioLangChips,
      @NonNull HorizontalScrollView radioLangScroll, @NonNull ProgressBar radioProgress,
      @NonNull RecyclerView radioRecycler, @NonNull ImageView radioRefresh,
      @NonNull TextView radioSubtitle, @NonNull TextView radioTitle) {
    this.rootView = rootView;
    this.radioClose = radioClose;
    this.radioEmpty = radioEmpty;
    this.radioLangChips = radioLangChips;
    this.radioLangScroll = radioLangScroll;
    this.radioProgress = radioProgress;
    this.radioRecycler = radioRecycler;
    this.radioRefresh = radioRefresh;
    this.radioSubtitle = radioSubtitle;
    this.radioTitle = radioTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is inflated without a container and is not attached to
   * anything.
   */
  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout's own root rather than
    // the parent. Attaching is done by hand below, which lets bind always receive the root.
    View root = inflater.inflate(R.layout.activity_radio, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRadioBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed. For
      // example, if radioClose is found but radioEmpty is not, the message names R.id.radioEmpty
      // and the radioClose reference is dropped.
      id = R.id.radioClose;
      ImageView radioClose = ViewBindings.findChildViewById(rootView, id);
      if (radioClose == null) {
        break missingId;
      }

      id = R.id.radioEmpty;
      TextView radioEmpty = ViewBindings.findChildViewById(rootView, id);
      if (radioEmpty == null) {
        break missingId;
      }

      id = R.id.radioLangChips;
      ChipGroup radioLangChips = ViewBindings.findChildViewById(rootView, id);
      if (radioLangChips == null) {
        break missingId;
      }

      id = R.id.radioLangScroll;
      HorizontalScrollView radioLangScroll =
          (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (radioLangScroll == null) {
        break missingId;
      }

      id = R.id.radioProgress;
      ProgressBar radioProgress = ViewBindings.findChildViewById(rootView, id);
      if (radioProgress == null) {
        break missingId;
      }

      id = R.id.radioRecycler;
      RecyclerView radioRecycler = ViewBindings.findChildViewById(rootView, id);
      if (radioRecycler == null) {
        break missingId;
      }

      id = R.id.radioRefresh;
      ImageView radioRefresh = ViewBindings.findChildViewById(rootView, id);
      if (radioRefresh == null) {
        break missingId;
      }

      id = R.id.radioSubtitle;
      TextView radioSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (radioSubtitle == null) {
        break missingId;
      }

      id = R.id.radioTitle;
      TextView radioTitle = ViewBindings.findChildViewById(rootView, id);
      if (radioTitle == null) {
        break missingId;
      }

      return new ActivityRadioBinding((LinearLayout) rootView, radioClose, radioEmpty,
          radioLangChips, radioLangScroll, radioProgress, radioRecycler, radioRefresh,
          radioSubtitle, radioTitle);
    }
    // getResourceName turns the int id into its full package:type/entry name, which makes the
    // exception readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
