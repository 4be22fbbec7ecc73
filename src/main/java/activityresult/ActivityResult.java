/*
 * Holds the result code and optional Intent returned by a launched Activity. Both are copied
 * through a Parcel so the registry can keep a raw result in a Bundle until a callback takes it.
 */
package activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result code and optional result data returned by a launched Activity.
 */
public final class ActivityResult implements Parcelable {

    public static final Parcelable.Creator<ActivityResult> CREATOR = new android.support.v4.media.a_2(5);

    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, @Nullable Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public ActivityResult(@NonNull Parcel in) {
        resultCode = in.readInt();
        // A flag of 0 means writeToParcel wrote no Intent, so nothing more is read. With 1, the
        // Intent follows and is rebuilt from the same Parcel; the reads must match the write order
        // exactly.
        data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }

    @NonNull
    @Override
    public String toString() {
        String codeName;
        // Known codes print by name, so RESULT_OK gives resultCode=RESULT_OK; any other code, such
        // as 5, prints as its number.
        switch (resultCode) {
            case Activity.RESULT_OK:
                codeName = "RESULT_OK";
                break;
            case Activity.RESULT_CANCELED:
                codeName = "RESULT_CANCELED";
                break;
            default:
                codeName = String.valueOf(resultCode);
                break;
        }
        return "ActivityResult{"
                + "resultCode=" + codeName
                + ", data=" + data
                + '}';
    }
}
