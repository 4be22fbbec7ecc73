package com.zaltedor.app;

/**
 * Runnable that calls a static WebAppInterface handler chosen by
 * {@code mode}, passing the bound instance and int value.
 */
public final class WebAppRunnable implements Runnable {
    public final int mode;
    public final WebAppInterface target;
    public final int value;

    public WebAppRunnable(WebAppInterface target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Every mode other than 0 and 1 runs the create-playlist dialog handler. value is passed
        // through unchanged in all cases.
        switch (mode) {
            case 0: WebAppInterface.runShowPlaylistPickerForAlbum(target, value); return;
            case 1: WebAppInterface.runShowPlaylistPicker(target, value); return;
            default: WebAppInterface.runShowCreatePlaylistDialog(target, value); return;
        }
    }
}
