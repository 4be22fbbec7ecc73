/*
 * Binds the queue dialog layout, a LinearLayout root holding an ImageButton, three TextViews and a
 * RecyclerView, and exposes each as a final field. inflate creates the view tree and passes it to
 * bind. bind looks up the five IDs in turn and builds the object only when all five are found;
 * otherwise it reports the first missing one by its resource name.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for dialog_queue.xml. Provides typed access to its views. */
public final class DialogQueueBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton queueClose;

  @NonNull
  public final TextView queueCount;

  @NonNull
  public final TextView queueNowPlayingLabel;

  /**
   * Exposed as found. No adapter or layout manager is set in this class, so the caller must supply
   * both.
   */
  @NonNull
  public final RecyclerView queueRecycler;

  @NonNull
  public final TextView queueTitle;

  /**
   * Called only from bind, after every argument has passed its null check.
   */
  private DialogQueueBinding(@NonNull LinearLayout rootView, @NonNull ImageButton queueClose,
      @NonNull TextView queueCount, @NonNull TextView queueNowPlayingLabel,
      @NonNull RecyclerView queueRecycler, @NonNull TextView queueTitle) {
    this.rootView = rootView;
    this.queueClose = queueClose;
    this.queueCount = queueCount;
    this.queueNowPlayingLabel = queueNowPlayingLabel;
    this.queueRecycler = queueRecycler;
    this.queueTitle = queueTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the inflater returns the layout's own root for bind to
    // search. Attaching is done by the addView call below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQueueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The IDs use underscores, while the fields use camel case, such as queue_close for
      // queueClose. Renaming an ID in the layout needs the matching change to the R.id reference
      // here.
      id = R.id.queue_close;
      ImageButton queueClose = ViewBindings.findChildViewById(rootView, id);
      if (queueClose == null) {
        break missingId;
      }

      id = R.id.queue_count;
      TextView queueCount = ViewBindings.findChildViewById(rootView, id);
      if (queueCount == null) {
        break missingId;
      }

      id = R.id.queue_now_playing_label;
      TextView queueNowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (queueNowPlayingLabel == null) {
        break missingId;
      }

      id = R.id.queue_recycler;
      RecyclerView queueRecycler = ViewBindings.findChildViewById(rootView, id);
      if (queueRecycler == null) {
        break missingId;
      }

      id = R.id.queue_title;
      TextView queueTitle = ViewBindings.findChildViewById(rootView, id);
      if (queueTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout is the last step, so a root of another type fails with
      // ClassCastException only after all five lookups have succeeded.
      return new DialogQueueBinding((LinearLayout) rootView, queueClose, queueCount,
          queueNowPlayingLabel, queueRecycler, queueTitle);
    }
    // For example "com.zaltedor.app:id/queue_title" when only the last view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so nothing forces callers of inflate or bind to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
