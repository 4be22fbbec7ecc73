/*
 * Binds the item_radio_station layout, whose root is a CardView holding one SquareImageView found
 * by the radioCardImage ID. inflate builds the layout and hands the root to bind. bind returns a
 * holder for the root and the image. When the image view is absent it throws, and the message
 * carries the resource name of that ID.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zaltedor.app.R;
import com.zaltedor.app.SquareImageView;

import androidx.viewbinding.ViewBindings;

public final class ItemRadioStationBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SquareImageView radioCardImage;

  private ItemRadioStationBinding(@NonNull CardView rootView,
      @NonNull SquareImageView radioCardImage) {
    this.rootView = rootView;
    this.radioCardImage = radioCardImage;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadioStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadioStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the root itself, which bind needs. The root is
    // added to the parent only on request, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_radio_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadioStationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so the exception below can name it if the view is missing.
      id = R.id.radioCardImage;
      SquareImageView radioCardImage = ViewBindings.findChildViewById(rootView, id);
      if (radioCardImage == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a CardView.
      return new ItemRadioStationBinding((CardView) rootView, radioCardImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
