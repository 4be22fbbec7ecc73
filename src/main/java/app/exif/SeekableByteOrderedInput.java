/*
 * Adds seeking over a stream marked at its start with Integer.MAX_VALUE as the read limit; streams
 * that cannot mark are rejected.
 */
package app.exif;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedInput extends ByteOrderedDataInput {

    public SeekableByteOrderedInput(byte[] data) {
        super(data);
        stream.mark(Integer.MAX_VALUE);
    }

    public SeekableByteOrderedInput(InputStream in) {
        super(in);

        if (!in.markSupported()) {
            throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream " +
                    "with stream that does not support mark/reset");
        }

        stream.mark(Integer.MAX_VALUE);
    }

    /**
     * A forward target skips the difference, while an earlier one resets to the mark, zeroes
     * position and skips from there. Example: at 100, seekTo(40) skips 40 and seekTo(150) skips
     * 50.
     */
    public final void seekTo(long to) throws IOException {
        long diff = to;
        if (position > to) {
            position = 0;
            stream.reset();

        } else {
            diff -= position;
        }

        skipFully((int) diff);
    }
}
