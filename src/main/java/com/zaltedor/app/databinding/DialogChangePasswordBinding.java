/*
 * Wraps the change-password dialog layout, whose root is a LinearLayout, and exposes its two
 * EditText fields as typed fields. Both inflate overloads inflate the layout and hand the result
 * to bind. bind confirms both IDs exist, then builds the object, or throws naming the first one
 * that is absent.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for dialog_change_password.xml. Provides typed access to its views. */
public final class DialogChangePasswordBinding {
  /**
   * Kept after bind's cast so getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dpCurrent;

  @NonNull
  public final EditText dpNew;

  private DialogChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull EditText dpCurrent,
      @NonNull EditText dpNew) {
    this.rootView = rootView;
    this.dpCurrent = dpCurrent;
    this.dpNew = dpNew;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. Only the addView call below does, when
    // attachToParent is true, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // dpCurrent is checked first, so when both fields are absent the message names dpCurrent.
      id = R.id.dpCurrent;
      EditText dpCurrent = ViewBindings.findChildViewById(rootView, id);
      if (dpCurrent == null) {
        break missingId;
      }

      id = R.id.dpNew;
      EditText dpNew = ViewBindings.findChildViewById(rootView, id);
      if (dpNew == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when both
      // lookups succeeded.
      return new DialogChangePasswordBinding((LinearLayout) rootView, dpCurrent, dpNew);
    }
    // For example "com.zaltedor.app:id/dpNew" when only the second field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
