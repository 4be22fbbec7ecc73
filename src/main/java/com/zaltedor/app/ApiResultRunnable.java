/*
 * Defers one of ten callbacks as a Runnable. The constructor stores a target, a value and a type
 * code, and run switches on the type to call a static method on an activity or on WebAppInterface.
 * Both the target and the value are cast to the types that method takes. Only these casts check
 * that the type, target and value belong together, so a mismatch shows up as a ClassCastException
 * when run executes, not when the object is built.
 */
package com.zaltedor.app;

import java.util.List;

import com.google.common.util.concurrent.ListenableFuture;
import org.json.JSONArray;

public final class ApiResultRunnable implements Runnable {

    public final int type;
    public final Object target;
    public final Object value;

    /**
     * The arguments arrive as target, value, type, which is a different order from the fields.
     */
    public ApiResultRunnable(Object target, Object value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            // Types 0, 2, 6 and 8 all carry a ListenableFuture value, each for a different activity.
            case 0:
                FullPlayerActivity.onControllerReady((FullPlayerActivity) target, (ListenableFuture) value);
                return;
            case 1:
                FullPlayerActivity.showAddResultToast((FullPlayerActivity) target, (AppApi.ApiResult) value);
                return;
            case 2:
                LocalMusicActivity.onControllerConnected((LocalMusicActivity) target, (ListenableFuture) value);
                return;
            case 3:
                LocalMusicActivity.onTracksLoaded((LocalMusicActivity) target, (List) value);
                return;
            case 4:
                MainActivity.showToast((MainActivity) target, (String) value);
                return;
            case 5:
                MainActivity.addTrackToQueue((MainActivity) target, (Track) value);
                return;
            case 6:
                MainActivity.onControllerReady((MainActivity) target, (ListenableFuture) value);
                return;
            case 7:
                RadioPlayerActivity.onStationLoaded((RadioPlayerActivity) target, (RadioStation) value);
                return;
            case 8:
                RadioPlayerActivity.onControllerReady((RadioPlayerActivity) target, (ListenableFuture) value);
                return;
            // Every type above 8, and any negative type, reaches this branch, which needs a
            // WebAppInterface target and a JSONArray value.
            default:
                WebAppInterface.runShowCreatePlaylistDialogForAlbum((WebAppInterface) target, (JSONArray) value);
                return;
        }
    }
}
