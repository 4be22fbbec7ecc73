/*
 * Wraps the local-song row layout, whose root is a RelativeLayout, and exposes an ImageView, a
 * CardView and four TextViews as typed final fields. The inflate overloads inflate the row and
 * pass it to bind. bind looks up the six IDs in turn and builds the object only when every one is
 * found; otherwise it throws, naming the first missing ID. Unlike most of the other bindings,
 * getRoot and the stored root use RelativeLayout.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zaltedor.app.R;

import androidx.viewbinding.ViewBindings;

/** Binding for item_local_song.xml. Provides typed access to its views. */
public final class ItemLocalSongBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that type. A layout whose root is
   * changed to another container would make that cast fail.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView localArt;

  /**
   * The card and the image are bound as separate fields. Both are found by searching from the
   * root, so the image is reachable even when it is nested inside the card.
   */
  @NonNull
  public final CardView localArtCard;

  @NonNull
  public final TextView localDuration;

  @NonNull
  public final TextView localSongAlbum;

  @NonNull
  public final TextView localSongArtist;

  @NonNull
  public final TextView localSongTitle;

  private ItemLocalSongBinding(@NonNull RelativeLayout rootView, @NonNull ImageView localArt,
      @NonNull CardView localArtCard, @NonNull TextView localDuration,
      @NonNull TextView localSongAlbum, @NonNull TextView localSongArtist,
      @NonNull TextView localSongTitle) {
    this.rootView = rootView;
    this.localArt = localArt;
    this.localArtCard = localArtCard;
    this.localDuration = localDuration;
    this.localSongAlbum = localSongAlbum;
    this.localSongArtist = localSongArtist;
    this.localSongTitle = localSongTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false so the inflater returns the row itself. Adding it to parent happens
    // only through the addView call below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_local_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalSongBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is art, card, duration, album, artist, title. If, for example, only the
      // duration view is absent, id holds R.id.local_duration at the break, and album, artist and
      // title are not searched.
      id = R.id.local_art;
      ImageView localArt = ViewBindings.findChildViewById(rootView, id);
      if (localArt == null) {
        break missingId;
      }

      id = R.id.local_art_card;
      CardView localArtCard = ViewBindings.findChildViewById(rootView, id);
      if (localArtCard == null) {
        break missingId;
      }

      id = R.id.local_duration;
      TextView localDuration = ViewBindings.findChildViewById(rootView, id);
      if (localDuration == null) {
        break missingId;
      }

      id = R.id.local_song_album;
      TextView localSongAlbum = ViewBindings.findChildViewById(rootView, id);
      if (localSongAlbum == null) {
        break missingId;
      }

      id = R.id.local_song_artist;
      TextView localSongArtist = ViewBindings.findChildViewById(rootView, id);
      if (localSongArtist == null) {
        break missingId;
      }

      id = R.id.local_song_title;
      TextView localSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (localSongTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order. The last four are all TextViews, so
      // swapping any two would compile but would put each view in the wrong field.
      return new ItemLocalSongBinding((RelativeLayout) rootView, localArt, localArtCard,
          localDuration, localSongAlbum, localSongArtist, localSongTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind are not forced to catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
