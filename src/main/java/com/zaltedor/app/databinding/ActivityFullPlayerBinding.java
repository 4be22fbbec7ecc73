/*
 * Gives the full player screen typed access to its twenty-four views: playback buttons, cover,
 * seek bar, time and title texts, and a radio control bar. inflate turns the layout into a view
 * tree and passes its root to bind, which checks each ID in turn and returns a holder only if
 * every one is present. The first missing view aborts the lookups with a NullPointerException that
 * names it, so every field of a built instance is non-null.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityFullPlayerBinding {
  /**
   * Held privately and exposed through getRoot; it is the same view bind received, cast to
   * LinearLayout.
   */
  private final LinearLayout rootView;

  public final TextView fpArtist;

  public final ImageButton fpClose;

  /**
   * Declared as ImageView rather than ImageButton like its neighbours, so bind accepts any
   * ImageView, an ImageButton included, at this ID.
   */
  public final ImageView fpCover;

  public final ImageButton fpDownload;

  public final ImageButton fpFav;

  public final ImageButton fpNext;

  public final ImageButton fpPlay;

  public final ImageButton fpPlaylist;

  public final ImageButton fpPrev;

  public final TextView fpQualityBadge;

  public final ImageButton fpQueue;

  /**
   * The one container among the fields; the layout must have a LinearLayout at this ID.
   */
  public final LinearLayout fpRadioBar;

  public final TextView fpRadioLabel;

  public final ImageButton fpRadioNext;

  public final ImageButton fpRadioPrev;

  public final ImageButton fpRadioStop;

  public final ImageButton fpRepeat;

  /**
   * The only SeekBar here; any other widget at this ID fails the cast in bind.
   */
  public final SeekBar fpSeek;

  public final ImageButton fpShare;

  public final ImageButton fpShuffle;

  public final TextView fpTimeLeft;

  public final TextView fpTimeRight;

  public final TextView fpTitle;

  public final TextView fpTrackOf;

  /**
   * Parameters are positional and many share the ImageButton type, so the call in bind must list
   * them in this exact order; swapping two would still compile but bind the wrong buttons.
   */
  private ActivityFullPlayerBinding(LinearLayout rootView, TextView fpArtist,
      ImageButton fpClose, ImageView fpCover, ImageButton fpDownload,
      ImageButton fpFav, ImageButton fpNext, ImageButton fpPlay,
      ImageButton fpPlaylist, ImageButton fpPrev, TextView fpQualityBadge,
      ImageButton fpQueue, LinearLayout fpRadioBar, TextView fpRadioLabel,
      ImageButton fpRadioNext, ImageButton fpRadioPrev, ImageButton fpRadioStop,
      ImageButton fpRepeat, SeekBar fpSeek, ImageButton fpShare,
      ImageButton fpShuffle, TextView fpTimeLeft, TextView fpTimeRight,
      TextView fpTitle, TextView fpTrackOf) {
    this.rootView = rootView;
    this.fpArtist = fpArtist;
    this.fpClose = fpClose;
    this.fpCover = fpCover;
    this.fpDownload = fpDownload;
    this.fpFav = fpFav;
    this.fpNext = fpNext;
    this.fpPlay = fpPlay;
    this.fpPlaylist = fpPlaylist;
    this.fpPrev = fpPrev;
    this.fpQualityBadge = fpQualityBadge;
    this.fpQueue = fpQueue;
    this.fpRadioBar = fpRadioBar;
    this.fpRadioLabel = fpRadioLabel;
    this.fpRadioNext = fpRadioNext;
    this.fpRadioPrev = fpRadioPrev;
    this.fpRadioStop = fpRadioStop;
    this.fpRepeat = fpRepeat;
    this.fpSeek = fpSeek;
    this.fpShare = fpShare;
    this.fpShuffle = fpShuffle;
    this.fpTimeLeft = fpTimeLeft;
    this.fpTimeRight = fpTimeRight;
    this.fpTitle = fpTitle;
    this.fpTrackOf = fpTrackOf;
  }

  /**
   * Returns the same object on every call; no new inflation happens here.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityFullPlayerBinding inflate(LayoutInflater inflater) {
    // Shorthand with no parent, so addView is skipped and the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityFullPlayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root rather than parent, which bind
    // needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_full_player, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFullPlayerBinding bind(View rootView) {
    // Leaving the block early reports the first missing view's ID.
    int id;
    // IDs are checked alphabetically, fpArtist through fpTrackOf; if fpQueue is absent, id holds
    // R.id.fpQueue at the break and the thirteen lookups after it are skipped.
    missingId: {
      id = R.id.fpArtist;
      TextView fpArtist = ViewBindings.findChildViewById(rootView, id);
      if (fpArtist == null) {
        break missingId;
      }

      id = R.id.fpClose;
      // The lookup result is cast to ImageButton here, so a plain ImageView at this ID throws
      // ClassCastException rather than being reported as missing.
      ImageButton fpClose = ViewBindings.findChildViewById(rootView, id);
      if (fpClose == null) {
        break missingId;
      }

      id = R.id.fpCover;
      ImageView fpCover = ViewBindings.findChildViewById(rootView, id);
      if (fpCover == null) {
        break missingId;
      }

      id = R.id.fpDownload;
      ImageButton fpDownload = ViewBindings.findChildViewById(rootView, id);
      if (fpDownload == null) {
        break missingId;
      }

      id = R.id.fpFav;
      ImageButton fpFav = ViewBindings.findChildViewById(rootView, id);
      if (fpFav == null) {
        break missingId;
      }

      id = R.id.fpNext;
      ImageButton fpNext = ViewBindings.findChildViewById(rootView, id);
      if (fpNext == null) {
        break missingId;
      }

      id = R.id.fpPlay;
      ImageButton fpPlay = ViewBindings.findChildViewById(rootView, id);
      if (fpPlay == null) {
        break missingId;
      }

      id = R.id.fpPlaylist;
      ImageButton fpPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (fpPlaylist == null) {
        break missingId;
      }

      id = R.id.fpPrev;
      ImageButton fpPrev = ViewBindings.findChildViewById(rootView, id);
      if (fpPrev == null) {
        break missingId;
      }

      id = R.id.fpQualityBadge;
      TextView fpQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (fpQualityBadge == null) {
        break missingId;
      }

      id = R.id.fpQueue;
      ImageButton fpQueue = ViewBindings.findChildViewById(rootView, id);
      if (fpQueue == null) {
        break missingId;
      }

      id = R.id.fpRadioBar;
      LinearLayout fpRadioBar = ViewBindings.findChildViewById(rootView, id);
      if (fpRadioBar == null) {
        break missingId;
      }

      id = R.id.fpRadioLabel;
      TextView fpRadioLabel = ViewBindings.findChildViewById(rootView, id);
      if (fpRadioLabel == null) {
        break missingId;
      }

      id = R.id.fpRadioNext;
      ImageButton fpRadioNext = ViewBindings.findChildViewById(rootView, id);
      if (fpRadioNext == null) {
        break missingId;
      }

      id = R.id.fpRadioPrev;
      ImageButton fpRadioPrev = ViewBindings.findChildViewById(rootView, id);
      if (fpRadioPrev == null) {
        break missingId;
      }

      id = R.id.fpRadioStop;
      ImageButton fpRadioStop = ViewBindings.findChildViewById(rootView, id);
      if (fpRadioStop == null) {
        break missingId;
      }

      id = R.id.fpRepeat;
      ImageButton fpRepeat = ViewBindings.findChildViewById(rootView, id);
      if (fpRepeat == null) {
        break missingId;
      }

      id = R.id.fpSeek;
      SeekBar fpSeek = ViewBindings.findChildViewById(rootView, id);
      if (fpSeek == null) {
        break missingId;
      }

      id = R.id.fpShare;
      ImageButton fpShare = ViewBindings.findChildViewById(rootView, id);
      if (fpShare == null) {
        break missingId;
      }

      id = R.id.fpShuffle;
      ImageButton fpShuffle = ViewBindings.findChildViewById(rootView, id);
      if (fpShuffle == null) {
        break missingId;
      }

      id = R.id.fpTimeLeft;
      TextView fpTimeLeft = ViewBindings.findChildViewById(rootView, id);
      if (fpTimeLeft == null) {
        break missingId;
      }

      id = R.id.fpTimeRight;
      TextView fpTimeRight = ViewBindings.findChildViewById(rootView, id);
      if (fpTimeRight == null) {
        break missingId;
      }

      id = R.id.fpTitle;
      TextView fpTitle = ViewBindings.findChildViewById(rootView, id);
      if (fpTitle == null) {
        break missingId;
      }

      id = R.id.fpTrackOf;
      TextView fpTrackOf = ViewBindings.findChildViewById(rootView, id);
      // The last lookup; passing it means every constructor argument is set.
      if (fpTrackOf == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups passed; the cast assumes the layout's root is a
      // LinearLayout.
      return new ActivityFullPlayerBinding((LinearLayout) rootView, fpArtist, fpClose, fpCover,
          fpDownload, fpFav, fpNext, fpPlay, fpPlaylist, fpPrev, fpQualityBadge, fpQueue, fpRadioBar,
          fpRadioLabel, fpRadioNext, fpRadioPrev, fpRadioStop, fpRepeat, fpSeek, fpShare, fpShuffle,
          fpTimeLeft, fpTimeRight, fpTitle, fpTrackOf);
    }
    // Only reached after a break; getResourceName turns the int ID into a name, such as one ending
    // in id/fpQueue.
    String missingId = rootView.getResources().getResourceName(id);
    // Both inflate overloads end in bind, so this exception also surfaces from them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
