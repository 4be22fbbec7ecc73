/*
 * Holds typed references to the views of the activity_radio_player layout, whose root is a
 * ConstraintLayout. The children include a CardView with a station ImageView, two plain Views,
 * several TextViews, five ImageButtons, three MaterialButtons and three LinearLayouts. inflate
 * builds the tree and passes its root to bind, which can also be called on an existing tree. bind
 * resolves twenty-one child ids in a fixed order and stops at the first one that is absent. One
 * field, rpRoot, is not a child at all: it is the root view itself, so it and getRoot return the
 * same object.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zaltedor.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityRadioPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as rpRoot, and bind casts it to ConstraintLayout,
   * which throws ClassCastException if the root is of another type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView rpArtCard;

  @NonNull
  public final ImageButton rpBrowseStations;

  @NonNull
  public final ImageButton rpClose;

  @NonNull
  public final TextView rpHeaderTitle;

  /**
   * Declared as a plain View, so only View methods are available on it unless the caller casts it.
   */
  @NonNull
  public final View rpHueBackground;

  /**
   * Also a plain View. bind checks for it separately, so the layout must contain both hue views.
   */
  @NonNull
  public final View rpHueOverlay;

  @NonNull
  public final LinearLayout rpInfo;

  @NonNull
  public final ImageButton rpNext;

  @NonNull
  public final TextView rpNowPlaying;

  @NonNull
  public final ImageButton rpPlay;

  @NonNull
  public final ImageButton rpPrev;

  @NonNull
  public final TextView rpQualityBadge;

  /**
   * Set from the root itself, not from a child lookup. Changing this field's type means the root
   * tag of the layout must match, or the cast in bind fails.
   */
  @NonNull
  public final ConstraintLayout rpRoot;

  @NonNull
  public final ImageView rpStationArt;

  @NonNull
  public final TextView rpStationLanguage;

  @NonNull
  public final TextView rpStationName;

  @NonNull
  public final MaterialButton rpStationNext;

  @NonNull
  public final MaterialButton rpStationPrev;

  @NonNull
  public final MaterialButton rpStationStop;

  @NonNull
  public final LinearLayout rpTopBar;

  @NonNull
  public final LinearLayout rpTransport;

  /**
   * Private, so instances come only from bind. There, every argument is a non-null lookup result
   * except rpRoot, which is the root cast directly.
   */
  private ActivityRadioPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView rpArtCard, @NonNull ImageButton rpBrowseStations,
      @NonNull ImageButton rpClose, @NonNull TextView rpHeaderTitle,
      @NonNull View rpHueBackground, @NonNull View rpHueOverlay, @NonNull LinearLayout rpInfo,
      @NonNull ImageButton rpNext, @NonNull TextView rpNowPlaying, @NonNull ImageButton rpPlay,
      @NonNull ImageButton rpPrev, @NonNull TextView rpQualityBadge,
      @NonNull ConstraintLayout rpRoot, @NonNull ImageView rpStationArt,
      @NonNull TextView rpStationLanguage, @NonNull TextView rpStationName,
      @NonNull MaterialButton rpStationNext, @NonNull MaterialButton rpStationPrev,
      @NonNull MaterialButton rpStationStop, @NonNull LinearLayout rpTopBar,
      @NonNull LinearLayout rpTransport) {
    this.rootView = rootView;
    this.rpArtCard = rpArtCard;
    this.rpBrowseStations = rpBrowseStations;
    this.rpClose = rpClose;
    this.rpHeaderTitle = rpHeaderTitle;
    this.rpHueBackground = rpHueBackground;
    this.rpHueOverlay = rpHueOverlay;
    this.rpInfo = rpInfo;
    this.rpNext = rpNext;
    this.rpNowPlaying = rpNowPlaying;
    this.rpPlay = rpPlay;
    this.rpPrev = rpPrev;
    this.rpQualityBadge = rpQualityBadge;
    this.rpRoot = rpRoot;
    this.rpStationArt = rpStationArt;
    this.rpStationLanguage = rpStationLanguage;
    this.rpStationName = rpStationName;
    this.rpStationNext = rpStationNext;
    this.rpStationPrev = rpStationPrev;
    this.rpStationStop = rpStationStop;
    this.rpTopBar = rpTopBar;
    this.rpTransport = rpTransport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root ends up detached.
   */
  @NonNull
  public static ActivityRadioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRadioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout's own root, not the parent;
    // bind needs that root.
    View root = inflater.inflate(R.layout.activity_radio_player, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order matches the field order. The exception reports only the first missing id, so
   * a layout missing several views shows them one at a time.
   */
  @NonNull
  public static ActivityRadioPlayerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // id is updated before each lookup so that, after a break, it names the view that was not
      // found. For example, if only rpHueOverlay is absent, the exception names R.id.rpHueOverlay.
      id = R.id.rpArtCard;
      CardView rpArtCard = ViewBindings.findChildViewById(rootView, id);
      if (rpArtCard == null) {
        break missingId;
      }

      id = R.id.rpBrowseStations;
      ImageButton rpBrowseStations = ViewBindings.findChildViewById(rootView, id);
      if (rpBrowseStations == null) {
        break missingId;
      }

      id = R.id.rpClose;
      ImageButton rpClose = ViewBindings.findChildViewById(rootView, id);
      if (rpClose == null) {
        break missingId;
      }

      id = R.id.rpHeaderTitle;
      TextView rpHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (rpHeaderTitle == null) {
        break missingId;
      }

      id = R.id.rpHueBackground;
      View rpHueBackground = ViewBindings.findChildViewById(rootView, id);
      if (rpHueBackground == null) {
        break missingId;
      }

      id = R.id.rpHueOverlay;
      View rpHueOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rpHueOverlay == null) {
        break missingId;
      }

      id = R.id.rpInfo;
      LinearLayout rpInfo = ViewBindings.findChildViewById(rootView, id);
      if (rpInfo == null) {
        break missingId;
      }

      id = R.id.rpNext;
      ImageButton rpNext = ViewBindings.findChildViewById(rootView, id);
      if (rpNext == null) {
        break missingId;
      }

      id = R.id.rpNowPlaying;
      TextView rpNowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (rpNowPlaying == null) {
        break missingId;
      }

      id = R.id.rpPlay;
      ImageButton rpPlay = ViewBindings.findChildViewById(rootView, id);
      if (rpPlay == null) {
        break missingId;
      }

      id = R.id.rpPrev;
      ImageButton rpPrev = ViewBindings.findChildViewById(rootView, id);
      if (rpPrev == null) {
        break missingId;
      }

      id = R.id.rpQualityBadge;
      TextView rpQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (rpQualityBadge == null) {
        break missingId;
      }

      // No lookup and no change to id, because the root is taken as rpRoot. A failing cast here
      // throws ClassCastException before any later lookup runs.
      ConstraintLayout rpRoot = (ConstraintLayout) rootView;

      id = R.id.rpStationArt;
      ImageView rpStationArt = ViewBindings.findChildViewById(rootView, id);
      if (rpStationArt == null) {
        break missingId;
      }

      id = R.id.rpStationLanguage;
      TextView rpStationLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rpStationLanguage == null) {
        break missingId;
      }

      id = R.id.rpStationName;
      TextView rpStationName = ViewBindings.findChildViewById(rootView, id);
      if (rpStationName == null) {
        break missingId;
      }

      id = R.id.rpStationNext;
      MaterialButton rpStationNext = ViewBindings.findChildViewById(rootView, id);
      if (rpStationNext == null) {
        break missingId;
      }

      id = R.id.rpStationPrev;
      MaterialButton rpStationPrev = ViewBindings.findChildViewById(rootView, id);
      if (rpStationPrev == null) {
        break missingId;
      }

      id = R.id.rpStationStop;
      MaterialButton rpStationStop = ViewBindings.findChildViewById(rootView, id);
      if (rpStationStop == null) {
        break missingId;
      }

      id = R.id.rpTopBar;
      LinearLayout rpTopBar = ViewBindings.findChildViewById(rootView, id);
      if (rpTopBar == null) {
        break missingId;
      }

      id = R.id.rpTransport;
      LinearLayout rpTransport = ViewBindings.findChildViewById(rootView, id);
      if (rpTransport == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field, so the root field and rpRoot
      // hold the same reference.
      return new ActivityRadioPlayerBinding((ConstraintLayout) rootView, rpArtCard,
          rpBrowseStations, rpClose, rpHeaderTitle, rpHueBackground, rpHueOverlay, rpInfo, rpNext,
          rpNowPlaying, rpPlay, rpPrev, rpQualityBadge, rpRoot, rpStationArt, rpStationLanguage,
          rpStationName, rpStationNext, rpStationPrev, rpStationStop, rpTopBar, rpTransport);
    }
    // getResourceName gives the id's package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
