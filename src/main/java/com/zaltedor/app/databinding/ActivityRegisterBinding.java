/*
 * Holds typed references to the views of the activity_register layout, whose root is a
 * LinearLayout. The children are an ImageView, four EditTexts, a TextView, a ProgressBar and a
 * Button. inflate builds the tree and hands its root to bind, which can also be called on a tree
 * that already exists. bind resolves each child id in turn and either returns the binding or
 * throws, naming the first missing id.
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
import androidx.viewbinding.ViewBinding;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the received view to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView regClose;

  @NonNull
  public final EditText regDisplay;

  @NonNull
  public final EditText regEmail;

  @NonNull
  public final TextView regGoLogin;

  @NonNull
  public final EditText regPassword;

  @NonNull
  public final ProgressBar regProgress;

  @NonNull
  public final Button regSubmit;

  @NonNull
  public final EditText regUsername;

  /**
   * Private, so instances are created only by bind after every lookup has succeeded.
   */
  private ActivityRegisterBinding(@NonNull LinearLayout rootView, @NonNull ImageView regClose,
      @NonNull EditText regDisplay, @NonNull EditText regEmail, @NonNull TextView regGoLogin,
      @NonNull EditText regPassword, @NonNull ProgressBar regProgress, @NonNull Button regSubmit,
      @NonNull EditText regUsername) {
    this.rootView = rootView;
    this.regClose = regClose;
    this.regDisplay = regDisplay;
    this.regEmail = regEmail;
    this.regGoLogin = regGoLogin;
    this.regPassword = regPassword;
    this.regProgress = regProgress;
    this.regSubmit = regSubmit;
    this.regUsername = regUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root stays detached.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the layout root itself; attaching happens
    // below, and bind receives the same root either way.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // parent must be non-null when attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // id tracks the lookup in progress, so the exception after a break names the right view. For
      // example, if regClose and regDisplay exist but regEmail does not, the message names
      // R.id.regEmail.
      id = R.id.regClose;
      ImageView regClose = ViewBindings.findChildViewById(rootView, id);
      if (regClose == null) {
        break missingId;
      }

      id = R.id.regDisplay;
      EditText regDisplay = ViewBindings.findChildViewById(rootView, id);
      if (regDisplay == null) {
        break missingId;
      }

      id = R.id.regEmail;
      EditText regEmail = ViewBindings.findChildViewById(rootView, id);
      if (regEmail == null) {
        break missingId;
      }

      id = R.id.regGoLogin;
      TextView regGoLogin = ViewBindings.findChildViewById(rootView, id);
      if (regGoLogin == null) {
        break missingId;
      }

      id = R.id.regPassword;
      EditText regPassword = ViewBindings.findChildViewById(rootView, id);
      if (regPassword == null) {
        break missingId;
      }

      id = R.id.regProgress;
      ProgressBar regProgress = ViewBindings.findChildViewById(rootView, id);
      if (regProgress == null) {
        break missingId;
      }

      id = R.id.regSubmit;
      Button regSubmit = ViewBindings.findChildViewById(rootView, id);
      if (regSubmit == null) {
        break missingId;
      }

      id = R.id.regUsername;
      EditText regUsername = ViewBindings.findChildViewById(rootView, id);
      if (regUsername == null) {
        break missingId;
      }

      // This is reached only when all eight children were found, which is why the constructor's
      // non-null parameters always hold.
      return new ActivityRegisterBinding((LinearLayout) rootView, regClose, regDisplay, regEmail,
          regGoLogin, regPassword, regProgress, regSubmit, regUsername);
    }
    // getResourceName converts the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
