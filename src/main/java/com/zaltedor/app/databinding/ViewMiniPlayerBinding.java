/*
 * Binds the view_mini_player layout for the mini player. inflate builds the layout and hands its
 * root to bind. bind finds ten child views by ID, in a fixed order, and returns them with the root
 * in a holder whose fields never change. The root CardView is exposed twice: as rootView through
 * getRoot and as miniPlayerCard, which bind takes from the root instead of looking it up. The
 * first lookup that fails ends binding with an exception naming that ID.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ViewMiniPlayerBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView miniArtist;

  @NonNull
  public final ImageButton miniClose;

  @NonNull
  public final ImageView miniCover;

  @NonNull
  public final ImageButton miniNext;

  @NonNull
  public final ImageButton miniPlayPause;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by finding a child.
   */
  @NonNull
  public final CardView miniPlayerCard;

  @NonNull
  public final LinearLayout miniPlayerRow;

  @NonNull
  public final ImageButton miniPrev;

  @NonNull
  public final SeekBar miniProgress;

  @NonNull
  public final TextView miniRadioBadge;

  @NonNull
  public final TextView miniTitle;

  private ViewMiniPlayerBinding(@NonNull CardView rootView, @NonNull TextView miniArtist,
      @NonNull ImageButton miniClose, @NonNull ImageView miniCover, @NonNull ImageButton miniNext,
      @NonNull ImageButton miniPlayPause, @NonNull CardView miniPlayerCard,
      @NonNull LinearLayout miniPlayerRow, @NonNull ImageButton miniPrev,
      @NonNull SeekBar miniProgress, @NonNull TextView miniRadioBadge,
      @NonNull TextView miniTitle) {
    this.rootView = rootView;
    this.miniArtist = miniArtist;
    this.miniClose = miniClose;
    this.miniCover = miniCover;
    this.miniNext = miniNext;
    this.miniPlayPause = miniPlayPause;
    this.miniPlayerCard = miniPlayerCard;
    this.miniPlayerRow = miniPlayerRow;
    this.miniPrev = miniPrev;
    this.miniProgress = miniProgress;
    this.miniRadioBadge = miniRadioBadge;
    this.miniTitle = miniTitle;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment is done separately so inflate
    // returns the root itself for bind, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMiniPlayerBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup. After a break out of the labelled block it still holds
    // the ID that was not found, and the exception below uses it.
    int id;
    missingId: {
      id = R.id.miniArtist;
      TextView miniArtist = ViewBindings.findChildViewById(rootView, id);
      if (miniArtist == null) {
        break missingId;
      }

      id = R.id.miniClose;
      ImageButton miniClose = ViewBindings.findChildViewById(rootView, id);
      if (miniClose == null) {
        break missingId;
      }

      id = R.id.miniCover;
      ImageView miniCover = ViewBindings.findChildViewById(rootView, id);
      if (miniCover == null) {
        break missingId;
      }

      id = R.id.miniNext;
      ImageButton miniNext = ViewBindings.findChildViewById(rootView, id);
      if (miniNext == null) {
        break missingId;
      }

      id = R.id.miniPlayPause;
      ImageButton miniPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayPause == null) {
        break missingId;
      }

      // No lookup happens for the card because it is the root view, so this step cannot take the
      // missing-ID path; a root that is not a CardView fails with ClassCastException instead.
      CardView miniPlayerCard = (CardView) rootView;

      id = R.id.miniPlayerRow;
      LinearLayout miniPlayerRow = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerRow == null) {
        break missingId;
      }

      id = R.id.miniPrev;
      ImageButton miniPrev = ViewBindings.findChildViewById(rootView, id);
      if (miniPrev == null) {
        break missingId;
      }

      id = R.id.miniProgress;
      SeekBar miniProgress = ViewBindings.findChildViewById(rootView, id);
      if (miniProgress == null) {
        break missingId;
      }

      id = R.id.miniRadioBadge;
      TextView miniRadioBadge = ViewBindings.findChildViewById(rootView, id);
      if (miniRadioBadge == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      // Reaching this line means all ten lookups succeeded, so every NonNull field in the holder
      // receives a real view.
      return new ViewMiniPlayerBinding((CardView) rootView, miniArtist, miniClose, miniCover,
          miniNext, miniPlayPause, miniPlayerCard, miniPlayerRow, miniPrev, miniProgress,
          miniRadioBadge, miniTitle);
    }
    // getResourceName turns the numeric ID of the first missing view into its full resource name
    // for the message. For example, a layout without the play button produces a message naming the
    // miniPlayPause ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
