/*
 * Wraps the activity_maintenance layout in a holder with final fields for its two TextViews and
 * two Buttons under a LinearLayout root. inflate builds the tree, and bind fetches the four
 * children by id. It throws on the first one that is missing, so a returned binding never holds a
 * null field.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMaintenanceBinding {
  /**
   * Returned by getRoot. It is cast from the view given to bind after all four lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maintBody;

  @NonNull
  public final Button maintRetry;

  @NonNull
  public final TextView maintTitle;

  @NonNull
  public final Button maintUpdate;

  private ActivityMaintenanceBinding(@NonNull LinearLayout rootView, @NonNull TextView maintBody,
      @NonNull Button maintRetry, @NonNull TextView maintTitle, @NonNull Button maintUpdate) {
    this.rootView = rootView;
    this.maintBody = maintBody;
    this.maintRetry = maintRetry;
    this.maintTitle = maintTitle;
    this.maintUpdate = maintUpdate;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params because attachToRoot is false. Attachment
    // happens through attachToParent, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaintenanceBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Order matters only for the error. With both maintBody and maintUpdate missing, the break
      // happens at maintBody and only that id is reported.
      id = R.id.maintBody;
      TextView maintBody = ViewBindings.findChildViewById(rootView, id);
      if (maintBody == null) {
        break missingId;
      }

      id = R.id.maintRetry;
      Button maintRetry = ViewBindings.findChildViewById(rootView, id);
      if (maintRetry == null) {
        break missingId;
      }

      id = R.id.maintTitle;
      TextView maintTitle = ViewBindings.findChildViewById(rootView, id);
      if (maintTitle == null) {
        break missingId;
      }

      id = R.id.maintUpdate;
      Button maintUpdate = ViewBindings.findChildViewById(rootView, id);
      if (maintUpdate == null) {
        break missingId;
      }

      return new ActivityMaintenanceBinding((LinearLayout) rootView, maintBody, maintRetry,
          maintTitle, maintUpdate);
    }
    // Reached only through a break. The name comes back as package:type/entry, for example
    // package:id/maintRetry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
