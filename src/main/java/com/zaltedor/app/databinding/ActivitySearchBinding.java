/*
 * Holds typed references to the views of the activity_search layout, whose root is a LinearLayout.
 * The children are two ImageViews, a LinearLayout, a TextView, an EditText, a ProgressBar, a
 * RecyclerView and a TabLayout. inflate builds the tree and passes its root to bind, and bind can
 * also be given an existing tree. bind looks up the eight children in a fixed order and either
 * returns the binding or throws, naming the first id it could not find.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zaltedor.app.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the received view to LinearLayout, so another root type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final ImageView searchClose;

  /**
   * A LinearLayout container, while searchEmptyText is a separate TextView. bind checks for each
   * one, so the layout must declare both ids.
   */
  @NonNull
  public final LinearLayout searchEmpty;

  @NonNull
  public final TextView searchEmptyText;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final RecyclerView searchRecycler;

  @NonNull
  public final TabLayout searchTabs;

  /**
   * Private, so the only way to get an instance is through bind, once every lookup has returned a
   * view.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView searchClear,
      @NonNull ImageView searchClose, @NonNull LinearLayout searchEmpty,
      @NonNull TextView searchEmptyText, @NonNull EditText searchInput,
      @NonNull ProgressBar searchProgress, @NonNull RecyclerView searchRecycler,
      @NonNull TabLayout searchTabs) {
    this.rootView = rootView;
    this.searchClear = searchClear;
    this.searchClose = searchClose;
    this.searchEmpty = searchEmpty;
    this.searchEmptyText = searchEmptyText;
    this.searchInput = searchInput;
    this.searchProgress = searchProgress;
    this.searchRecycler = searchRecycler;
    this.searchTabs = searchTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, leaving the root unattached.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the result is the layout root, not the parent. bind relies on
    // receiving that root.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // id is set before every lookup so that a break leaves it holding the failed id. For
      // example, if only searchTabs is missing, the last lookup fails and the message names
      // R.id.searchTabs.
      id = R.id.searchClear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.searchClose;
      ImageView searchClose = ViewBindings.findChildViewById(rootView, id);
      if (searchClose == null) {
        break missingId;
      }

      id = R.id.searchEmpty;
      LinearLayout searchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (searchEmpty == null) {
        break missingId;
      }

      id = R.id.searchEmptyText;
      TextView searchEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyText == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchTabs;
      TabLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      // This is reached only when all eight lookups succeeded, so every field of the new binding
      // is non-null.
      return new ActivitySearchBinding((LinearLayout) rootView, searchClear, searchClose,
          searchEmpty, searchEmptyText, searchInput, searchProgress, searchRecycler, searchTabs);
    }
    // getResourceName turns the id into its package:type/entry name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
