/*
 * Wraps the activity_notifications layout in a holder of final typed fields for five required
 * children under a LinearLayout root: a close image, two TextViews, a progress bar and a
 * RecyclerView. inflate creates the tree from the layout and hands its root to bind, which also
 * accepts a tree inflated elsewhere. bind resolves the children by id in field order and throws on
 * the first missing one, naming it.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityNotificationsBinding {
  /**
   * Root exposed by getRoot. bind casts the received view to LinearLayout only on the success
   * path.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notifClose;

  @NonNull
  public final TextView notifEmpty;

  @NonNull
  public final TextView notifMarkAll;

  @NonNull
  public final ProgressBar notifProgress;

  @NonNull
  public final RecyclerView notifRecycler;

  private ActivityNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notifClose, @NonNull TextView notifEmpty, @NonNull TextView notifMarkAll,
      @NonNull ProgressBar notifProgress, @NonNull RecyclerView notifRecycler) {
    this.rootView = rootView;
    this.notifClose = notifClose;
    this.notifEmpty = notifEmpty;
    this.notifMarkAll = notifMarkAll;
    this.notifProgress = notifProgress;
    this.notifRecycler = notifRecycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the full form with a null parent and attachToParent false, so the caller
    // attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent contributes only layout params. Attaching is driven by
    // attachToParent, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.notifClose;
      ImageView notifClose = ViewBindings.findChildViewById(rootView, id);
      if (notifClose == null) {
        break missingId;
      }

      id = R.id.notifEmpty;
      TextView notifEmpty = ViewBindings.findChildViewById(rootView, id);
      if (notifEmpty == null) {
        break missingId;
      }

      id = R.id.notifMarkAll;
      TextView notifMarkAll = ViewBindings.findChildViewById(rootView, id);
      if (notifMarkAll == null) {
        break missingId;
      }

      id = R.id.notifProgress;
      ProgressBar notifProgress = ViewBindings.findChildViewById(rootView, id);
      if (notifProgress == null) {
        break missingId;
      }

      id = R.id.notifRecycler;
      RecyclerView notifRecycler = ViewBindings.findChildViewById(rootView, id);
      if (notifRecycler == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null. A root that is not a LinearLayout
      // fails here with ClassCastException rather than the missing-id message.
      return new ActivityNotificationsBinding((LinearLayout) rootView, notifClose, notifEmpty,
          notifMarkAll, notifProgress, notifRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
