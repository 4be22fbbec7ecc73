/*
 * Runs one of six track actions for FullPlayerActivity as a Runnable, passing the stored activity
 * and Track to the static method selected by type.
 */
package com.zaltedor.app;

public final class FullPlayerTrackRunnable implements Runnable {

    public final int type;
    public final FullPlayerActivity activity;
    /**
     * Captured at construction, so the action works on this track even if the player has moved to
     * another one by the time run executes.
     */
    public final Track track;

    public FullPlayerTrackRunnable(FullPlayerActivity activity, Track track, int type) {
        this.type = type;
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                FullPlayerActivity.checkAndToggleFav(activity, track);
                return;
            case 1:
                FullPlayerActivity.checkFavoriteStatus(activity, track);
                return;
            case 2:
                FullPlayerActivity.shareMergedTrack(activity, track);
                return;
            case 3:
                FullPlayerActivity.shareTrackNow(activity, track);
                return;
            case 4:
                FullPlayerActivity.loadPlaylistsForDialog(activity, track);
                return;
            // Type 5 and any value outside 0 to 4 go to fetchMergedTrackAndShare.
            default:
                FullPlayerActivity.fetchMergedTrackAndShare(activity, track);
                return;
        }
    }
}
