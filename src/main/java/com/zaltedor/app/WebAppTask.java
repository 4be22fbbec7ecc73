package com.zaltedor.app;

/**
 * Runnable that calls a static WebAppInterface handler with a bound string
 * and int. The constructor's argument order selects the handler.
 */
public final class WebAppTask implements Runnable {
    public final int mode;
    public final String text;
    public final WebAppInterface target;
    public final int count;

    public WebAppTask(WebAppInterface target, String text, int count) {
        this.mode = 0;
        this.target = target;
        this.text = text;
        this.count = count;
    }

    /**
     * Same parameter types as the first constructor, with text and target swapped. This order
     * selects the favorite toggle, so swapping the two arguments at a call site changes which
     * handler runs.
     */
    public WebAppTask(String text, WebAppInterface target, int count) {
        this.mode = 1;
        this.text = text;
        this.target = target;
        this.count = count;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: WebAppInterface.runCreatePlaylistAndAddSong(target, text, count); return;
            default: WebAppInterface.runToggleFavorite(target, text, count); return;
        }
    }
}
