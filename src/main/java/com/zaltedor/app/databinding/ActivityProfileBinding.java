/*
 * Wraps the activity_profile layout in a holder of final typed fields for seven required children
 * under a LinearLayout root: three Buttons, a close image, an EditText and two TextViews. inflate
 * builds the tree, and bind looks each child up by id in field order against that root. The first
 * absent child aborts binding with an exception naming its id, so a binding with null fields is
 * never returned.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityProfileBinding {
  /**
   * Returned by getRoot. It is the view given to bind, cast to LinearLayout after every lookup
   * succeeds.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button profChangePw;

  @NonNull
  public final ImageView profClose;

  @NonNull
  public final EditText profDisplay;

  @NonNull
  public final TextView profEmail;

  @NonNull
  public final Button profLogout;

  @NonNull
  public final Button profSave;

  @NonNull
  public final TextView profUsername;

  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull Button profChangePw,
      @NonNull ImageView profClose, @NonNull EditText profDisplay, @NonNull TextView profEmail,
      @NonNull Button profLogout, @NonNull Button profSave, @NonNull TextView profUsername) {
    this.rootView = rootView;
    this.profChangePw = profChangePw;
    this.profClose = profClose;
    this.profDisplay = profDisplay;
    this.profEmail = profEmail;
    this.profLogout = profLogout;
    this.profSave = profSave;
    this.profUsername = profUsername;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root is inflated on its own and the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent gives only layout params. The attachToParent flag then
    // calls addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Example: a layout missing only profSave finds the first five views, then breaks with id
      // set to R.id.profSave. The message ends with package:id/profSave.
      id = R.id.profChangePw;
      Button profChangePw = ViewBindings.findChildViewById(rootView, id);
      if (profChangePw == null) {
        break missingId;
      }

      id = R.id.profClose;
      ImageView profClose = ViewBindings.findChildViewById(rootView, id);
      if (profClose == null) {
        break missingId;
      }

      id = R.id.profDisplay;
      EditText profDisplay = ViewBindings.findChildViewById(rootView, id);
      if (profDisplay == null) {
        break missingId;
      }

      id = R.id.profEmail;
      TextView profEmail = ViewBindings.findChildViewById(rootView, id);
      if (profEmail == null) {
        break missingId;
      }

      id = R.id.profLogout;
      Button profLogout = ViewBindings.findChildViewById(rootView, id);
      if (profLogout == null) {
        break missingId;
      }

      id = R.id.profSave;
      Button profSave = ViewBindings.findChildViewById(rootView, id);
      if (profSave == null) {
        break missingId;
      }

      id = R.id.profUsername;
      TextView profUsername = ViewBindings.findChildViewById(rootView, id);
      if (profUsername == null) {
        break missingId;
      }

      return new ActivityProfileBinding((LinearLayout) rootView, profChangePw, profClose,
          profDisplay, profEmail, profLogout, profSave, profUsername);
    }
    // Turns the int id left by the break into its package:type/entry name for the message. The
    // success path returns inside the block and never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
