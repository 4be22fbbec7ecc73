/*
 * Binds the views of the item_queue_track layout for one queue row. inflate creates the layout and
 * passes its root to bind, which looks up six child views by ID and wraps them, with the root
 * RelativeLayout, in a holder whose fields never change. If any view is missing, bind throws
 * rather than returning a partly filled holder, and the message names the first ID that was not
 * found.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

public final class ItemQueueTrackBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView queueArt;

  @NonNull
  public final CardView queueArtCard;

  @NonNull
  public final ImageButton queueMore;

  @NonNull
  public final TextView queueSongArtist;

  @NonNull
  public final TextView queueSongTitle;

  @NonNull
  public final TextView queueTrackNumber;

  private ItemQueueTrackBinding(@NonNull RelativeLayout rootView, @NonNull ImageView queueArt,
      @NonNull CardView queueArtCard, @NonNull ImageButton queueMore,
      @NonNull TextView queueSongArtist, @NonNull TextView queueSongTitle,
      @NonNull TextView queueTrackNumber) {
    this.rootView = rootView;
    this.queueArt = queueArt;
    this.queueArtCard = queueArtCard;
    this.queueMore = queueMore;
    this.queueSongArtist = queueSongArtist;
    this.queueSongTitle = queueSongTitle;
    this.queueTrackNumber = queueTrackNumber;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQueueTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQueueTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params are generated for the root, and attachment is
    // left to the next step so inflate returns the root itself for bind. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_queue_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQueueTrackBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break out of the labelled block
    // it names the view that was missing.
    int id;
    missingId: {
      id = R.id.queue_art;
      ImageView queueArt = ViewBindings.findChildViewById(rootView, id);
      if (queueArt == null) {
        break missingId;
      }

      id = R.id.queue_art_card;
      CardView queueArtCard = ViewBindings.findChildViewById(rootView, id);
      if (queueArtCard == null) {
        break missingId;
      }

      id = R.id.queue_more;
      ImageButton queueMore = ViewBindings.findChildViewById(rootView, id);
      if (queueMore == null) {
        break missingId;
      }

      id = R.id.queue_song_artist;
      TextView queueSongArtist = ViewBindings.findChildViewById(rootView, id);
      if (queueSongArtist == null) {
        break missingId;
      }

      id = R.id.queue_song_title;
      TextView queueSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (queueSongTitle == null) {
        break missingId;
      }

      id = R.id.queue_track_number;
      TextView queueTrackNumber = ViewBindings.findChildViewById(rootView, id);
      if (queueTrackNumber == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other root type
      // fails here with ClassCastException.
      return new ItemQueueTrackBinding((RelativeLayout) rootView, queueArt, queueArtCard, queueMore,
          queueSongArtist, queueSongTitle, queueTrackNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name of the missing ID rather than its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
