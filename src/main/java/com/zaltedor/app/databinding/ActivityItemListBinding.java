/*
 * Wraps the activity_item_list layout in a holder with one final, typed field per required child
 * view. Both inflate overloads build the view tree from the layout and pass its root to bind,
 * which can also take a tree inflated elsewhere. bind looks the six children up by id in a fixed
 * order. The first missing one aborts with an exception naming that id, so any binding it returns
 * has every field filled.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedor.app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityItemListBinding {
  /**
   * Same object as the root of the tree, exposed through getRoot. The FrameLayout cast in bind
   * runs only after all six lookups succeed, so a different root type surfaces as a
   * ClassCastException rather than a missing-id error.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fabCreate;

  @NonNull
  public final ImageView listClose;

  @NonNull
  public final TextView listEmpty;

  @NonNull
  public final ProgressBar listProgress;

  @NonNull
  public final RecyclerView listRecycler;

  @NonNull
  public final TextView listTitle;

  private ActivityItemListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fabCreate, @NonNull ImageView listClose,
      @NonNull TextView listEmpty, @NonNull ProgressBar listProgress,
      @NonNull RecyclerView listRecycler, @NonNull TextView listTitle) {
    this.rootView = rootView;
    this.fabCreate = fabCreate;
    this.listClose = listClose;
    this.listEmpty = listEmpty;
    this.listProgress = listProgress;
    this.listRecycler = listRecycler;
    this.listTitle = listTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the root without parent layout params, and the
    // caller must place getRoot() in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the parent only supplies layout params
    // and the flag below decides attachment. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Example: if fabCreate is found but listClose is not, id still holds R.id.listClose at the
      // break. The message then becomes "Missing required view with ID: " followed by a name of
      // the form package:id/listClose.
      id = R.id.fabCreate;
      FloatingActionButton fabCreate = ViewBindings.findChildViewById(rootView, id);
      if (fabCreate == null) {
        break missingId;
      }

      id = R.id.listClose;
      ImageView listClose = ViewBindings.findChildViewById(rootView, id);
      if (listClose == null) {
        break missingId;
      }

      id = R.id.listEmpty;
      TextView listEmpty = ViewBindings.findChildViewById(rootView, id);
      if (listEmpty == null) {
        break missingId;
      }

      id = R.id.listProgress;
      ProgressBar listProgress = ViewBindings.findChildViewById(rootView, id);
      if (listProgress == null) {
        break missingId;
      }

      id = R.id.listRecycler;
      RecyclerView listRecycler = ViewBindings.findChildViewById(rootView, id);
      if (listRecycler == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      return new ActivityItemListBinding((FrameLayout) rootView, fabCreate, listClose, listEmpty,
          listProgress, listRecycler, listTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
