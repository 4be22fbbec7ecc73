/*
 * Inflates or wraps the settings screen layout and exposes twenty-seven of its child views, plus
 * the root, as final typed fields. Both inflate overloads end in bind. bind looks every required
 * ID up beneath the given root in a fixed order, then either builds the object through the private
 * constructor or throws at the first view it cannot find. The object holds only these references,
 * set once, so a caller can keep reading them for as long as it keeps the binding.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for activity_settings.xml. Provides typed access to its views. */
public final class ActivitySettingsBinding {
  /**
   * Holds the same object that was passed to bind, after the cast to LinearLayout, so getRoot can
   * return it with that type rather than as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCheckUpdate;

  @NonNull
  public final Button btnClearCache;

  @NonNull
  public final Button btnClearStreamCache;

  @NonNull
  public final Button btnOpenAbout;

  @NonNull
  public final Button btnOpenEqualizer;

  @NonNull
  public final Button btnRateApp;

  @NonNull
  public final TextView qualityHint;

  @NonNull
  public final TextView qualityInfo;

  @NonNull
  public final RadioButton rbQualityAuto;

  @NonNull
  public final RadioButton rbQualityHigh;

  @NonNull
  public final RadioButton rbQualityLow;

  @NonNull
  public final RadioButton rbThemeAuto;

  @NonNull
  public final RadioButton rbThemeDark;

  @NonNull
  public final RadioButton rbThemeLight;

  @NonNull
  public final RadioGroup rgQuality;

  @NonNull
  public final RadioGroup rgTheme;

  @NonNull
  public final LinearLayout rowAutoQueue;

  @NonNull
  public final LinearLayout rowEqualizer;

  @NonNull
  public final LinearLayout rowFade;

  @NonNull
  public final LinearLayout rowStreamCache;

  @NonNull
  public final ImageView setClose;

  @NonNull
  public final Switch swAutoQueue;

  @NonNull
  public final Switch swEqualizer;

  @NonNull
  public final Switch swFade;

  @NonNull
  public final Switch swStreamCache;

  @NonNull
  public final TextView tvStreamCacheSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked each
   * argument against null.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnCheckUpdate,
      @NonNull Button btnClearCache, @NonNull Button btnClearStreamCache, @NonNull Button btnOpenAbout,
      @NonNull Button btnOpenEqualizer, @NonNull Button btnRateApp, @NonNull TextView qualityHint,
      @NonNull TextView qualityInfo, @NonNull RadioButton rbQualityAuto,
      @NonNull RadioButton rbQualityHigh, @NonNull RadioButton rbQualityLow,
      @NonNull RadioButton rbThemeAuto, @NonNull RadioButton rbThemeDark,
      @NonNull RadioButton rbThemeLight, @NonNull RadioGroup rgQuality, @NonNull RadioGroup rgTheme,
      @NonNull LinearLayout rowAutoQueue, @NonNull LinearLayout rowEqualizer,
      @NonNull LinearLayout rowFade, @NonNull LinearLayout rowStreamCache,
      @NonNull ImageView setClose, @NonNull Switch swAutoQueue, @NonNull Switch swEqualizer,
      @NonNull Switch swFade, @NonNull Switch swStreamCache, @NonNull TextView tvStreamCacheSize,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnClearCache = btnClearCache;
    this.btnClearStreamCache = btnClearStreamCache;
    this.btnOpenAbout = btnOpenAbout;
    this.btnOpenEqualizer = btnOpenEqualizer;
    this.btnRateApp = btnRateApp;
    this.qualityHint = qualityHint;
    this.qualityInfo = qualityInfo;
    this.rbQualityAuto = rbQualityAuto;
    this.rbQualityHigh = rbQualityHigh;
    this.rbQualityLow = rbQualityLow;
    this.rbThemeAuto = rbThemeAuto;
    this.rbThemeDark = rbThemeDark;
    this.rbThemeLight = rbThemeLight;
    this.rgQuality = rgQuality;
    this.rgTheme = rgTheme;
    this.rowAutoQueue = rowAutoQueue;
    this.rowEqualizer = rowEqualizer;
    this.rowFade = rowFade;
    this.rowStreamCache = rowStreamCache;
    this.setClose = setClose;
    this.swAutoQueue = swAutoQueue;
    this.swEqualizer = swEqualizer;
    this.swFade = swFade;
    this.swStreamCache = swStreamCache;
    this.tvStreamCacheSize = tvStreamCacheSize;
    this.tvVersion = tvVersion;
  }

  /**
   * For a binding made by inflate, this is the view just inflated; it is inside parent only if
   * attachToParent was true.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build the root's layout parameters
    // against, and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root's layout parameters can be generated for that container, but
    // always passes false for attach. With true, the inflater would return parent instead of the
    // layout's own root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs on the fresh view, so a layout edit that drops or renames any required ID fails
    // here, at inflation time, rather than later when a field is used.
    return bind(root);
  }

  /**
   * Also accepts a root inflated elsewhere. That root must be a LinearLayout, because the final
   * cast otherwise throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the block is left by break it still holds the ID whose
    // lookup returned null.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path
    // below. Finishing all lookups returns from inside the block.
    missingId: {
      // The lookup order only decides which ID is reported when several are missing; it has no
      // effect on the object that is built.
      id = R.id.btnCheckUpdate;
      // ViewBindings.findChildViewById searches the views under rootView and returns null instead
      // of throwing when the ID is absent; every null check below depends on that.
      Button btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      Button btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.btnClearStreamCache;
      Button btnClearStreamCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearStreamCache == null) {
        break missingId;
      }

      id = R.id.btnOpenAbout;
      Button btnOpenAbout = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first miss. If the first three buttons are found but btnOpenAbout is
      // not, id equals R.id.btnOpenAbout here, and the remaining twenty-three views are never
      // searched.
      if (btnOpenAbout == null) {
        break missingId;
      }

      id = R.id.btnOpenEqualizer;
      Button btnOpenEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenEqualizer == null) {
        break missingId;
      }

      id = R.id.btnRateApp;
      Button btnRateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnRateApp == null) {
        break missingId;
      }

      id = R.id.qualityHint;
      TextView qualityHint = ViewBindings.findChildViewById(rootView, id);
      if (qualityHint == null) {
        break missingId;
      }

      id = R.id.qualityInfo;
      TextView qualityInfo = ViewBindings.findChildViewById(rootView, id);
      if (qualityInfo == null) {
        break missingId;
      }

      id = R.id.rbQualityAuto;
      RadioButton rbQualityAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbQualityAuto == null) {
        break missingId;
      }

      id = R.id.rbQualityHigh;
      RadioButton rbQualityHigh = ViewBindings.findChildViewById(rootView, id);
      if (rbQualityHigh == null) {
        break missingId;
      }

      id = R.id.rbQualityLow;
      RadioButton rbQualityLow = ViewBindings.findChildViewById(rootView, id);
      if (rbQualityLow == null) {
        break missingId;
      }

      id = R.id.rbThemeAuto;
      RadioButton rbThemeAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeAuto == null) {
        break missingId;
      }

      id = R.id.rbThemeDark;
      RadioButton rbThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeDark == null) {
        break missingId;
      }

      id = R.id.rbThemeLight;
      RadioButton rbThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeLight == null) {
        break missingId;
      }

      id = R.id.rgQuality;
      RadioGroup rgQuality = ViewBindings.findChildViewById(rootView, id);
      if (rgQuality == null) {
        break missingId;
      }

      id = R.id.rgTheme;
      RadioGroup rgTheme = ViewBindings.findChildViewById(rootView, id);
      if (rgTheme == null) {
        break missingId;
      }

      id = R.id.rowAutoQueue;
      LinearLayout rowAutoQueue = ViewBindings.findChildViewById(rootView, id);
      if (rowAutoQueue == null) {
        break missingId;
      }

      id = R.id.rowEqualizer;
      LinearLayout rowEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (rowEqualizer == null) {
        break missingId;
      }

      id = R.id.rowFade;
      LinearLayout rowFade = ViewBindings.findChildViewById(rootView, id);
      if (rowFade == null) {
        break missingId;
      }

      id = R.id.rowStreamCache;
      LinearLayout rowStreamCache = ViewBindings.findChildViewById(rootView, id);
      if (rowStreamCache == null) {
        break missingId;
      }

      id = R.id.setClose;
      ImageView setClose = ViewBindings.findChildViewById(rootView, id);
      if (setClose == null) {
        break missingId;
      }

      id = R.id.swAutoQueue;
      Switch swAutoQueue = ViewBindings.findChildViewById(rootView, id);
      if (swAutoQueue == null) {
        break missingId;
      }

      id = R.id.swEqualizer;
      Switch swEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (swEqualizer == null) {
        break missingId;
      }

      id = R.id.swFade;
      Switch swFade = ViewBindings.findChildViewById(rootView, id);
      if (swFade == null) {
        break missingId;
      }

      id = R.id.swStreamCache;
      Switch swStreamCache = ViewBindings.findChildViewById(rootView, id);
      if (swStreamCache == null) {
        break missingId;
      }

      id = R.id.tvStreamCacheSize;
      TextView tvStreamCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvStreamCacheSize == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Swapping two views of the
      // same type, such as two Switches or two RadioButtons, would still compile but would put
      // each view in the wrong field.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnCheckUpdate, btnClearCache,
          btnClearStreamCache, btnOpenAbout, btnOpenEqualizer, btnRateApp, qualityHint, qualityInfo,
          rbQualityAuto, rbQualityHigh, rbQualityLow, rbThemeAuto, rbThemeDark, rbThemeLight,
          rgQuality, rgTheme, rowAutoQueue, rowEqualizer, rowFade, rowStreamCache, setClose,
          swAutoQueue, swEqualizer, swFade, swStreamCache, tvStreamCacheSize, tvVersion);
    }
    // Turns the numeric ID into its resource name for the message, for example
    // "com.zaltedor.app:id/tvVersion".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind are not forced to catch
    // it. The message carries the resource name built above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
