/*
 * Reads primitive values from a wrapped stream through a DataInputStream. Shorts, ints and longs
 * are decoded in whatever byte order the public byteOrder field holds at the time of each call,
 * and floats and doubles are built on those. The read methods and skipFully add their byte counts
 * to position, which lets the seekable subclass work out how far to skip. On this object mark,
 * reset and skipBytes throw, and readLine logs and returns null.
 */
package app.exif;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteOrderedDataInput extends InputStream implements DataInput {
	/**
	 * These alias the two ByteOrder instances, and the decoders compare byteOrder to them with ==.
	 * That works because ByteOrder has only these two values.
	 */
	public static final ByteOrder LITTLE_ENDIAN_ORDER = ByteOrder.LITTLE_ENDIAN;
	public static final ByteOrder BIG_ENDIAN_ORDER = ByteOrder.BIG_ENDIAN;

	public final DataInputStream stream;
	/**
	 * This is read on every multi-byte read, so changing it affects only later reads; null or any
	 * other value makes those reads throw IOException.
	 */
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int position;
	public byte[] skipBuffer;

	/**
	 * skip may return 0 before the end, so the loop then reads up to 8192 bytes into the lazily
	 * made skipBuffer, throwing EOFException only if that read hits the end. Example: len 10000
	 * with skip returning 0 reads 8192, then 1808. Position is advanced only once the whole skip
	 * has succeeded.
	 */
	public final void skipFully(int len) throws IOException {
		int total = 0;
		int skipped;
		for (; total < len; total += skipped) {
			DataInputStream stream = this.stream;
			skipped = (int) stream.skip(len - total);
			if (skipped <= 0) {
				if (skipBuffer == null) {
					skipBuffer = new byte[8192];
				}
				int cnt = Math.min(8192, len - total);
				if ((skipped = stream.read(skipBuffer, 0, cnt)) == -1) {
					throw new EOFException("Reached EOF while skipping " + len + " bytes.");
				}
			}
		}
		this.position += total;
	}

	public ByteOrderedDataInput(final byte[] data) {
		this(new ByteArrayInputStream(data), ByteOrder.BIG_ENDIAN);
	}

	public ByteOrderedDataInput(InputStream in) {
		this(in, ByteOrder.BIG_ENDIAN);
	}

	public ByteOrderedDataInput(final InputStream in, final ByteOrder byteOrder) {
		this.stream = new DataInputStream(in);

		// Marks the start with a zero read limit; SeekableByteOrderedInput re-marks it with
		// Integer.MAX_VALUE so its reset can come back here.
		this.stream.mark(0);
		this.position = 0;

		this.byteOrder = byteOrder;
	}

	@Override
	public final int available() throws IOException {
		return stream.available();
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		int cnt = stream.read(b, off, len);
		position += cnt;
		return cnt;
	}

	@Override
	public final void readFully(byte[] b, int off, int len) throws IOException {
		position += len;
		stream.readFully(b, off, len);
	}

	@Override
	public final void mark(int readLimit) {
		throw new UnsupportedOperationException("Mark is currently unsupported");
	}

	@Override
	public final int read() throws IOException {
		position++;
		return stream.read();
	}

	// DataInput methods
	// None of these methods are synchronized.

	@Override
	public final boolean readBoolean() throws IOException {
		position++;
		return stream.readBoolean();
	}

	@Override
	public final byte readByte() throws IOException {
		position++;
		int ch = stream.read();
		// read signals the end with -1 rather than throwing, so this check turns it into the
		// EOFException that DataInput requires.
		if (ch < 0) {
			throw new EOFException();
		}
		return (byte) ch;
	}

	@Override
	public final char readChar() throws IOException {
		// DataInputStream always decodes big-endian, so chars, like booleans and UTF strings,
		// ignore byteOrder.
		position += 2;
		return stream.readChar();
	}

	@Override
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public final void readFully(byte[] b) throws IOException {
		position += b.length;
		stream.readFully(b);
	}

	@Override
	public final int readInt() throws IOException {
		position += 4;
		final DataInputStream in = stream;
		int n1 = in.read();
		int n2 = in.read();
		int n3 = in.read();
		int n4 = in.read();
		// Each read gives 0..255, or -1 at the end, so the OR is negative exactly when any byte is
		// missing.
		if ((n1 | n2 | n3 | n4) < 0) {
			throw new EOFException();
		}
		ByteOrder byteOrder = this.byteOrder;
		// Example: bytes 01 02 03 04 give 0x04030201 little-endian and 0x01020304 big-endian.
		if (byteOrder == LITTLE_ENDIAN_ORDER) {
			return ((n4 << 24) + (n3 << 16) + (n2 << 8) + n1);
		}
		if (byteOrder == BIG_ENDIAN_ORDER) {
			return ((n1 << 24) + (n2 << 16) + (n3 << 8) + n4);
		}
		throw new IOException("Invalid byte order: " + byteOrder);
	}

	@Override
	public final String readLine() {
		Log.d("ExifInterface", "Currently unsupported");
		return null;
	}

	@Override
	public final long readLong() throws IOException {
		position += 8;
		final InputStream in = stream;
		// These are held as long so the shifts by 32 to 56 happen in 64 bits; an int shift by 56
		// would shift by only 24.
		long n1 = in.read();
		long n2 = in.read();
		long n3 = in.read();
		long n4 = in.read();
		long n5 = in.read();
		long n6 = in.read();
		long n7 = in.read();
		long n8 = in.read();
		if ((n1 | n2 | n3 | n4 | n5 | n6 | n7 | n8) < 0) {
			throw new EOFException();
		}
		ByteOrder byteOrder = this.byteOrder;
		if (byteOrder == LITTLE_ENDIAN_ORDER) {
			return ((n8 << 56) + (n7 << 48) + (n6 << 40) + (n5 << 32) + (n4 << 24) + (n3 << 16)
					+ (n2 << 8) + n1);
		}
		if (byteOrder == BIG_ENDIAN_ORDER) {
			return ((n1 << 56) + (n2 << 48) + (n3 << 40) + (n4 << 32) + (n5 << 24) + (n6 << 16)
					+ (n7 << 8) + n8);
		}
		throw new IOException("Invalid byte order: " + byteOrder);
	}

	@Override
	public final short readShort() throws IOException {
		position += 2;
		final InputStream in = stream;
		int n1 = in.read();
		int n2 = in.read();
		if ((n1 | n2) < 0) {
			throw new EOFException();
		}
		ByteOrder byteOrder = this.byteOrder;
		if (byteOrder == LITTLE_ENDIAN_ORDER) {
			// The cast keeps the sign: bytes FF 7F give 0x7FFF (32767) little-endian and 0xFF7F
			// (-129) big-endian.
			return (short) ((n2 << 8) + n1);
		}
		if (byteOrder == BIG_ENDIAN_ORDER) {
			return (short) ((n1 << 8) + n2);
		}
		throw new IOException("Invalid byte order: " + byteOrder);
	}

	@Override
	public final String readUTF() throws IOException {
		position += 2;
		final String s = stream.readUTF();
		// Modified UTF-8 takes 1 byte for U+0001..U+007F, 2 for U+0000 and up to U+07FF, else 3.
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			position += (c >= 1 && c <= 0x7F) ? 1 : (c <= 0x7FF ? 2 : 3);
		}
		return s;
	}

	@Override
	public final int readUnsignedByte() throws IOException {
		position++;
		return stream.readUnsignedByte();
	}

	@Override
	public final int readUnsignedShort() throws IOException {
		position += 2;
		final InputStream in = stream;
		int n1 = in.read();
		int n2 = in.read();
		if ((n1 | n2) < 0) {
			throw new EOFException();
		}
		ByteOrder byteOrder = this.byteOrder;
		if (byteOrder == LITTLE_ENDIAN_ORDER) {
			// There is no cast here, so results span 0..65535; bytes FF 7F read big-endian give
			// 65407.
			return ((n2 << 8) + n1);
		}
		if (byteOrder == BIG_ENDIAN_ORDER) {
			return ((n1 << 8) + n2);
		}
		throw new IOException("Invalid byte order: " + byteOrder);
	}

	@Override
	public final void reset() {
		throw new UnsupportedOperationException("Reset is currently unsupported");
	}

	@Override
	public final int skipBytes(int n) {
		throw new UnsupportedOperationException("skipBytes is currently unsupported");
	}
}
