/*
 * Gives the about screen typed access to its two text views: inflate builds the layout and hands
 * the root to bind, which looks both up by ID and throws if either is missing, so the fields are
 * never null.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityAboutBinding {
  private final LinearLayout rootView;

  public final TextView versionText;

  public final TextView websiteLink;

  private ActivityAboutBinding(LinearLayout rootView, TextView versionText,
      TextView websiteLink) {
    this.rootView = rootView;
    this.versionText = versionText;
    this.websiteLink = websiteLink;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAboutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the layout's own root, which bind
    // needs, rather than the parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAboutBinding bind(View rootView) {
    // Leaving the block early reports the first missing view's ID.
    int id;
    missingId: {
      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.websiteLink;
      TextView websiteLink = ViewBindings.findChildViewById(rootView, id);
      if (websiteLink == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityAboutBinding((LinearLayout) rootView, versionText, websiteLink);
    }
    // Converts the numeric ID into its full resource name so the message names the view, for
    // example one ending in id/websiteLink.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
