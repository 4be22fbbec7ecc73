/*
 * Serves MediaDataSource's offset-based readAt from a SeekableByteOrderedInput. It keeps its own
 * position, so a read that starts where the last one ended needs no seek. getSize returns -1 for
 * an unknown size, and close does nothing.
 */
package app.exif;

import android.media.MediaDataSource;

import java.io.IOException;

public final class SeekableMediaSource extends MediaDataSource {

    public final SeekableByteOrderedInput source;
    public long position;

    public SeekableMediaSource(SeekableByteOrderedInput source) {
        this.source = source;
    }

    @Override
    public final int readAt(long desiredSeekPosition, byte[] buffer, int offset, int length) {
        if (length == 0) {
            return 0;
        }

        if (desiredSeekPosition < 0) {
            return -1;
        }

        try {
            if (position == desiredSeekPosition) {
                // It is already after seeked; no need to actually seek.

            } else if (position < 0 || desiredSeekPosition < position + source.stream.available()) {
                source.seekTo(desiredSeekPosition);
                position = desiredSeekPosition;

            } else {
                // Already at EOF:
                return -1;
            }

            int requestedBytes = length;

            if (length > source.stream.available()) {
                requestedBytes = source.stream.available();
            }

            int countReadBytes = source.read(buffer, offset, requestedBytes);
            if (countReadBytes >= 0) {
                position += countReadBytes;
                return countReadBytes;
            }

        } catch (IOException ignored) {
        }

        // Any IOException or negative count ends here, and position -1 forces a fresh seek on the
        // next call.
        position = -1;
        return -1;
    }

    @Override
    public final long getSize() {
        return -1;
    }

    @Override
    public final void close() {
    }
}
