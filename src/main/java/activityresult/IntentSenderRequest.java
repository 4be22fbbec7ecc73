/*
 * Carries an IntentSender with an optional fill-in Intent and a pair of flag ints, and writes all
 * four to a Parcel.
 */
package activityresult;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A parcelable request to launch an IntentSender with an optional fill-in Intent and flags.
 */
public final class IntentSenderRequest implements Parcelable {

    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new android.support.v4.media.a_2(6);

    public final IntentSender intentSender;
    public final Intent fillInIntent;
    public final int flagsMask;
    public final int flagsValues;

    public IntentSenderRequest(@NonNull IntentSender intentSender,
                               @Nullable Intent fillInIntent,
                               int flagsMask,
                               int flagsValues) {
        this.intentSender = intentSender;
        this.fillInIntent = fillInIntent;
        this.flagsMask = flagsMask;
        this.flagsValues = flagsValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order (sender, fill-in Intent, mask, then values) is the Parcel layout, so any
        // reader must take them in that sequence. writeParcelable also records a null fill-in
        // Intent, which the constructor allows.
        dest.writeParcelable(intentSender, flags);
        dest.writeParcelable(fillInIntent, flags);
        dest.writeInt(flagsMask);
        dest.writeInt(flagsValues);
    }
}
