package activityresult;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import c2.r_2;

import j1.b0_2;
import j1.e0_2;
import j1.w_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import m0.p2_2;
import m0.y_2;

import v2.s_2;

import x.n_2;

/**
 * The same four fields back several uses: a queue of values ordered by timestamp, a
 * transport-stream timestamp search, a window-insets listener, a layout state read from XML
 * and a vertex mesh.
 */
public final class TimestampedQueue implements c2.i_2, y_2 {

    public Object timestamps;
    public Object values;
    /**
     * In the queue, size counts stored values and head indexes the oldest. The other constructors
     * give both fields other meanings.
     */
    public int size;
    public int head;

    public TimestampedQueue() {
        this(10, 3);
    }

    @Override
    public final void a() {
        w_2 buffer = (w_2) this.values;
        byte[] empty = e0_2.f;
        buffer.E(empty.length, empty);
    }

    /**
     * Adds the given value.
     * <p>
     * If the timestamp is not larger than all previous timestamps, then all values are removed first
     * and the value is added to an empty queue.
     *
     * @param timestamp The timestamp associated with the buffer.
     * @param value The value to add.
     */
    public final synchronized void add(long timestamp, Object value) {
        if (size > 0) {
            // If the timestamp is not newer than the last one, clear the queue and restart.
            int lastPos = (head + size - 1) % ((Object[]) values).length;
            // Equal timestamps also clear, so stored timestamps always increase strictly from
            // head.
            if (timestamp <= ((long[]) timestamps)[lastPos]) {
                clear();
            }
        }
        grow();
        // With capacity 10, head 8 and size 3, the newest value is at index 0 and the new one goes
        // to (8 + 3) % 10 = 1. grow() runs first so this slot is free.
        int tail = (head + size) % ((Object[]) values).length;
        ((long[]) timestamps)[tail] = timestamp;
        ((Object[]) values)[tail] = value;
        size++;
    }

    /**
     * Resets the queue to its initial size.
     */
    public final synchronized void clear() {
        // Only values are nulled, to release them. Old timestamps are ignored once size is 0. The
        // capacity stays as grown.
        head = 0;
        size = 0;
        Arrays.fill((Object[]) values, null);
    }

    /**
     * Doubles capacity only when full and unrolls the ring so the oldest entry lands at index 0.
     * With capacity 4 and head 2, slots 2 and 3 move to 0 and 1, and slots 0 and 1 move to 2 and
     * 3. Not synchronized; add holds the lock.
     */
    public final void grow() {
        int capacity = ((Object[]) values).length;
        if (size < capacity) {
            return;
        }
        int newCapacity = capacity * 2;
        long[] newTimestamps = new long[newCapacity];
        Object[] newValues = new Object[newCapacity];
        int length = capacity - head;
        System.arraycopy((long[]) timestamps, head, newTimestamps, 0, length);
        System.arraycopy((Object[]) values, head, newValues, 0, length);
        if (head > 0) {
            System.arraycopy((long[]) timestamps, 0, newTimestamps, length, head);
            System.arraycopy((Object[]) values, 0, newValues, length, head);
        }
        timestamps = newTimestamps;
        values = newValues;
        head = 0;
    }

    @Nullable
    public final Object poll(long timestamp, boolean onlyOlder) {
        Object value = null;
        long previousTimeDiff = Long.MAX_VALUE;
        while (size > 0) {
            long timeDiff = timestamp - ((long[]) timestamps)[head];
            if (timeDiff < 0 && (onlyOlder || -timeDiff >= previousTimeDiff)) {
                break;
            }
            previousTimeDiff = timeDiff;
            value = removeFirst();
        }
        return value;
    }

    /**
     * Removes and returns the oldest value. Returns {@code null} if the queue is empty.
     *
     * @return The oldest value, or null, if no values are set.
     */
    @Nullable
    public final synchronized Object poll() {
        return size == 0 ? null : removeFirst();
    }

    /**
     * Polls the last value whose timestamp is equals to or less than the specified {@code timestamp}.
     * Returns {@code null} if no such item is in the container.
     *
     * @param timestamp The maximum timestamp of the polled item.
     * @return The last value with timestamp equal to or less than the specified timestamp, or {@code
     *     null} if no such item is in the container.
     */
    @Nullable
    public final synchronized Object pollUpTo(long timestamp) {
        return poll(timestamp, /* onlyOlder= */ true);
    }

    public final Object removeFirst() {
        h7.a_2.m(size > 0);
        Object[] valueArray = (Object[]) values;
        Object value = valueArray[head];
        // Nulls the slot so the queue stops referencing the removed value. Requires size > 0.
        valueArray[head] = null;
        head = (head + 1) % valueArray.length;
        size--;
        return value;
    }

    /**
     * Returns the number of elements currently in the container.
     *
     * @return The current size of the container.
     */
    public final synchronized int getSize() {
        return size;
    }

    @Override
    public final p2_2 s(View view, p2_2 insets) {
        // Top inset of the system bars (type mask 7)
        int top = insets.a.f(7).b;
        // The height becomes head plus the top inset and the top padding becomes size plus the
        // inset. A negative head leaves the height unchanged.
        if (head >= 0) {
            ((View) timestamps).getLayoutParams().height = head + top;
            View sized = (View) timestamps;
            sized.setLayoutParams(sized.getLayoutParams());
        }
        View padded = (View) timestamps;
        padded.setPadding(padded.getPaddingLeft(), size + top, ((View) timestamps).getPaddingRight(),
                ((View) timestamps).getPaddingBottom());
        return insets;
    }

    @Override
    public final c2.h_2 t(r_2 input, long targetTimestamp) {
        // Reads at most size bytes from the current position, fewer near the end of input.
        long inputPosition = input.l();
        int bytesToSearch = (int) Math.min(size, input.c() - inputPosition);
        ((w_2) values).D(bytesToSearch);
        input.j(((w_2) values).a, 0, bytesToSearch);
        w_2 buffer = (w_2) values;
        int limit = buffer.c;
        long lastPacketEnd = -1L;
        long lastTimestampPosition = -1L;
        // -9223372036854775807 (Long.MIN_VALUE + 1) marks that no timestamp has been seen. The
        // same value from a packet means that packet has none.
        long lastTimestamp = -9223372036854775807L;
        // Walk 188-byte packets, each starting with the sync byte 0x47
        while (buffer.a() >= 188) {
            byte[] data = buffer.a;
            int start;
            // Skips to the next sync byte. A packet cut off by the end of the read data ends the
            // search.
            for (start = buffer.b; start < limit && data[start] != 71; start++) {}
            int end = start + 188;
            if (end > limit) {
                break;
            }
            long packetTimestamp = h7.a_2.I(start, head, buffer);
            if (packetTimestamp != -9223372036854775807L) {
                long timestamp = ((b0_2) timestamps).b(packetTimestamp);
                // Overshooting returns the previous timestamped packet's position. If none was
                // seen, it returns the overshooting timestamp with the start position.
                if (timestamp > targetTimestamp) {
                    return lastTimestamp == -9223372036854775807L ? new c2.h_2(-1, timestamp, inputPosition)
                            : new c2.h_2(0, -9223372036854775807L, inputPosition + lastTimestampPosition);
                }
                // Landing within 100000 below the target counts as a hit. For a target of 1000000,
                // a timestamp of 950000 returns this packet's start.
                if (100000L + timestamp > targetTimestamp) {
                    return new c2.h_2(0, -9223372036854775807L, inputPosition + start);
                }
                lastTimestamp = timestamp;
                // Positions are offsets into the read bytes; inputPosition is added when
                // returning.
                lastTimestampPosition = start;
            }
            buffer.G(end);
            lastPacketEnd = end;
        }
        // Nothing reached the target. This returns the last timestamp with the end of the last
        // whole packet, or c2.h_2.d if none was seen.
        return lastTimestamp != -9223372036854775807L ? new c2.h_2(-2, lastTimestamp, inputPosition + lastPacketEnd)
                : c2.h_2.d;
    }

    public TimestampedQueue(int capacity, int kind) {
        // Kind 6 stores an s_2 array in timestamps and leaves values null. Every other kind builds
        // two ring arrays of the given capacity. The no-argument constructor uses capacity 10 and
        // kind 3.
        if (kind != 6) {
            timestamps = new long[capacity];
            values = new Object[capacity];
            return;
        }
        timestamps = new s_2[capacity];
        size = 0;
    }

    /**
     * Four vertices give 12 positions and 8 texture coordinates, and 12 * 2 == 8 * 3. The products
     * are long so large lengths cannot overflow.
     */
    public TimestampedQueue(int id, float[] positions, float[] texCoords, int mode) {
        head = id;
        // Three position components for every two texture coordinates
        h7.a_2.d(positions.length * 2L == texCoords.length * 3L);
        this.timestamps = positions;
        this.values = texCoords;
        size = mode;
    }

    public TimestampedQueue(Context context, XmlResourceParser parser) {
        timestamps = new ArrayList<>();
        // size stays -1 and values null when no layout reference is given. head stays 0 without
        // the first attribute.
        size = -1;
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), x.r_2.h);
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == 0) {
                head = array.getResourceId(index, head);
            } else if (index == 1) {
                size = array.getResourceId(index, size);
                String resourceTypeName = context.getResources().getResourceTypeName(size);
                context.getResources().getResourceName(size);
                // Only a layout reference is inflated, and its root must be a ConstraintLayout or
                // the cast fails.
                if ("layout".equals(resourceTypeName)) {
                    n_2 constraintSet = new n_2();
                    values = constraintSet;
                    int layoutId = size;
                    constraintSet.b((ConstraintLayout) LayoutInflater.from(context).inflate(layoutId, null));
                }
            }
        }
        // The TypedArray must be recycled once all attributes are read.
        array.recycle();
    }

    public TimestampedQueue(TimestampedQueue source) {
        float[] positions = (float[]) source.timestamps;
        // head becomes the vertex count at three floats per vertex, so 36 floats give 12.
        head = positions.length / 3;
        // Direct buffers use native byte order at four bytes per float. flip leaves position 0 and
        // the limit at the float count, so reads start at the first float.
        this.timestamps = (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(positions.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(positions)).flip();
        float[] texCoords = (float[]) source.values;
        this.values = (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords)).flip();
        // Map the mesh mode to a GL draw mode: triangles (4), strip (5) or fan (6)
        int mode = source.size;
        int drawMode;
        // Any mode other than 1 or 2, including 0, draws triangles.
        if (mode != 1) {
            if (mode != 2) {
                size = 4;
                return;
            }
            drawMode = 6;
        } else {
            drawMode = 5;
        }
        size = drawMode;
    }

    public TimestampedQueue(int ignored) {}
}
