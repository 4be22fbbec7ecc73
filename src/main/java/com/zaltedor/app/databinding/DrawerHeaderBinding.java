/*
 * Wraps the drawer header layout, a LinearLayout root with three TextViews, and exposes them as
 * typed final fields. Both inflate overloads inflate the layout and pass it to bind. bind checks
 * the three IDs in a fixed order and builds the object only if all are present; otherwise it
 * throws, naming the first absent ID.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for drawer_header.xml. Provides typed access to its views. */
public final class DrawerHeaderBinding {
  /**
   * The root given to bind, cast to LinearLayout, and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView drawerUserName;

  @NonNull
  public final TextView drawerUserSub;

  @NonNull
  public final TextView drawerVersion;

  private DrawerHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView drawerUserName,
      @NonNull TextView drawerUserSub, @NonNull TextView drawerVersion) {
    this.rootView = rootView;
    this.drawerUserName = drawerUserName;
    this.drawerUserSub = drawerUserSub;
    this.drawerVersion = drawerVersion;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated header detached, with no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    // Precondition: parent must be non-null here, or addView throws NullPointerException. The
    // inflater was told not to attach, so this is the only place the header is added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // drawerUserName is checked first, so when several IDs are absent it is the one reported.
      id = R.id.drawerUserName;
      TextView drawerUserName = ViewBindings.findChildViewById(rootView, id);
      if (drawerUserName == null) {
        break missingId;
      }

      id = R.id.drawerUserSub;
      TextView drawerUserSub = ViewBindings.findChildViewById(rootView, id);
      if (drawerUserSub == null) {
        break missingId;
      }

      id = R.id.drawerVersion;
      TextView drawerVersion = ViewBindings.findChildViewById(rootView, id);
      if (drawerVersion == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException after
      // the lookups.
      return new DrawerHeaderBinding((LinearLayout) rootView, drawerUserName, drawerUserSub,
          drawerVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message includes the resource name of whichever ID id held when the break happened.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
