/*
 * Wraps the activity_login layout in a holder of final typed fields for its six required children:
 * a close image, a text link, two EditText inputs, a progress bar and a submit button. inflate
 * builds the tree from the layout, and bind resolves each child by id, in field order, against the
 * given root. If any child is absent, bind throws before constructing the holder, so callers never
 * receive a partly filled binding.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding {
  /**
   * Root LinearLayout returned by getRoot. It is the same view bind received, not the result of a
   * lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView loginClose;

  @NonNull
  public final TextView loginGoRegister;

  @NonNull
  public final EditText loginIdentifier;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final Button loginSubmit;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView loginClose,
      @NonNull TextView loginGoRegister, @NonNull EditText loginIdentifier,
      @NonNull EditText loginPassword, @NonNull ProgressBar loginProgress,
      @NonNull Button loginSubmit) {
    this.rootView = rootView;
    this.loginClose = loginClose;
    this.loginGoRegister = loginGoRegister;
    this.loginIdentifier = loginIdentifier;
    this.loginPassword = loginPassword;
    this.loginProgress = loginProgress;
    this.loginSubmit = loginSubmit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a non-null parent only provides layout params and the flag
    // below decides attachment. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Each step overwrites id before its lookup, so at a break id names exactly the first absent
      // view. For example, a layout that lacks loginPassword but has the three views before it
      // throws with package:id/loginPassword in the message.
      id = R.id.loginClose;
      ImageView loginClose = ViewBindings.findChildViewById(rootView, id);
      if (loginClose == null) {
        break missingId;
      }

      id = R.id.loginGoRegister;
      TextView loginGoRegister = ViewBindings.findChildViewById(rootView, id);
      if (loginGoRegister == null) {
        break missingId;
      }

      id = R.id.loginIdentifier;
      EditText loginIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (loginIdentifier == null) {
        break missingId;
      }

      id = R.id.loginPassword;
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.loginSubmit;
      Button loginSubmit = ViewBindings.findChildViewById(rootView, id);
      if (loginSubmit == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, loginClose, loginGoRegister,
          loginIdentifier, loginPassword, loginProgress, loginSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
