/*
 * Gives the equalizer screen typed access to its eleven views. inflate turns the layout into a
 * view tree and passes its root to bind, which looks up each child by ID in a fixed order and
 * builds the holder only once all are found. A missing child stops the lookups and throws
 * NullPointerException naming that ID, so the public fields are never null once an instance
 * exists.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityEqualizerBinding {
  private final LinearLayout rootView;

  public final LinearLayout eqBands;

  public final SeekBar eqBassBoost;

  public final TextView eqBassBoostValue;

  public final ImageView eqClose;

  public final TextView eqHint;

  public final SeekBar eqLoudness;

  public final TextView eqLoudnessValue;

  /**
   * Typed as android.widget.Switch, so the view at this ID must be a Switch or a subclass;
   * otherwise the cast in bind fails.
   */
  public final Switch eqMasterSwitch;

  public final LinearLayout eqPresets;

  public final SeekBar eqVirtualizer;

  public final TextView eqVirtualizerValue;

  /**
   * Private, so the only instances come from bind after all eleven lookups have succeeded.
   */
  private ActivityEqualizerBinding(LinearLayout rootView, LinearLayout eqBands,
      SeekBar eqBassBoost, TextView eqBassBoostValue, ImageView eqClose,
      TextView eqHint, SeekBar eqLoudness, TextView eqLoudnessValue,
      Switch eqMasterSwitch, LinearLayout eqPresets, SeekBar eqVirtualizer,
      TextView eqVirtualizerValue) {
    this.rootView = rootView;
    this.eqBands = eqBands;
    this.eqBassBoost = eqBassBoost;
    this.eqBassBoostValue = eqBassBoostValue;
    this.eqClose = eqClose;
    this.eqHint = eqHint;
    this.eqLoudness = eqLoudness;
    this.eqLoudnessValue = eqLoudnessValue;
    this.eqMasterSwitch = eqMasterSwitch;
    this.eqPresets = eqPresets;
    this.eqVirtualizer = eqVirtualizer;
    this.eqVirtualizerValue = eqVirtualizerValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityEqualizerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, as in the one-argument overload; with
   * true it is dereferenced by addView.
   */
  public static ActivityEqualizerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityEqualizerBinding bind(View rootView) {
    // Leaving the block early reports the first missing view's ID.
    int id;
    // IDs are checked alphabetically; if eqHint is absent, id still holds R.id.eqHint at the break
    // and the six lookups after it never run.
    missingId: {
      id = R.id.eqBands;
      // The found view is cast to the local's declared type, so a view of another class at this ID
      // throws ClassCastException instead of taking the missing-ID path.
      LinearLayout eqBands = ViewBindings.findChildViewById(rootView, id);
      if (eqBands == null) {
        break missingId;
      }

      id = R.id.eqBassBoost;
      SeekBar eqBassBoost = ViewBindings.findChildViewById(rootView, id);
      if (eqBassBoost == null) {
        break missingId;
      }

      id = R.id.eqBassBoostValue;
      TextView eqBassBoostValue = ViewBindings.findChildViewById(rootView, id);
      if (eqBassBoostValue == null) {
        break missingId;
      }

      id = R.id.eqClose;
      ImageView eqClose = ViewBindings.findChildViewById(rootView, id);
      if (eqClose == null) {
        break missingId;
      }

      id = R.id.eqHint;
      TextView eqHint = ViewBindings.findChildViewById(rootView, id);
      if (eqHint == null) {
        break missingId;
      }

      id = R.id.eqLoudness;
      SeekBar eqLoudness = ViewBindings.findChildViewById(rootView, id);
      if (eqLoudness == null) {
        break missingId;
      }

      id = R.id.eqLoudnessValue;
      TextView eqLoudnessValue = ViewBindings.findChildViewById(rootView, id);
      if (eqLoudnessValue == null) {
        break missingId;
      }

      id = R.id.eqMasterSwitch;
      Switch eqMasterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (eqMasterSwitch == null) {
        break missingId;
      }

      id = R.id.eqPresets;
      LinearLayout eqPresets = ViewBindings.findChildViewById(rootView, id);
      if (eqPresets == null) {
        break missingId;
      }

      id = R.id.eqVirtualizer;
      SeekBar eqVirtualizer = ViewBindings.findChildViewById(rootView, id);
      if (eqVirtualizer == null) {
        break missingId;
      }

      id = R.id.eqVirtualizerValue;
      TextView eqVirtualizerValue = ViewBindings.findChildViewById(rootView, id);
      if (eqVirtualizerValue == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a LinearLayout.
      return new ActivityEqualizerBinding((LinearLayout) rootView, eqBands, eqBassBoost,
          eqBassBoostValue, eqClose, eqHint, eqLoudness, eqLoudnessValue, eqMasterSwitch, eqPresets,
          eqVirtualizer, eqVirtualizerValue);
    }
    // Runs only after a break, with id set to the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of either inflate overload see this exception too, since both end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
