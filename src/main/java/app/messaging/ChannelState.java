/*
 * Bundles one channel's config and transport with a 16-slot long ring buffer, two
 * TimestampedQueues, and current and initial sessions. reset empties the ring buffer, restores
 * timeoutValue and cuts the ack queue down to its latest value. It then adopts the latest
 * dispatched Session as current when none is set, or otherwise drops the pending dispatch entries.
 */
package app.messaging;

import activityresult.TimestampedQueue;
import app.dispatch2.PendingTasks;
import checks.Checks;
import common.LongRingBuffer;
import session.Session;

public final class ChannelState {
    public long lastTimestamp;
    public long timeoutValue;

    public final ChannelConfig config;
    public final Transport transport;
    public final PendingTasks pendingTasks;
    public final LongRingBuffer ringBuffer;
    public final TimestampedQueue ackQueue;
    public final TimestampedQueue dispatchQueue;

    public ChannelState(ChannelConfig config, Transport transport) {
        this.config = config;
        this.transport = transport;
        pendingTasks = new PendingTasks();
        dispatchQueue = new TimestampedQueue();
        ackQueue = new TimestampedQueue();
        LongRingBuffer s = new LongRingBuffer();

        // 16 is already a power of two, so the round-up is skipped; with 20 it would give
        // highestOneBit(19) << 1 = 32. The mask of capacity - 1 depends on this.
        int i = 16;

        // Round the capacity up to a power of two.
        if (Integer.bitCount(i) != 1) {
            i = Integer.highestOneBit(i - 1) << 1;
        }

        s.head = 0;
        s.tail = -1;
        s.size = 0;
        s.elements = new long[i];
        s.mask = i - 1;

        ringBuffer = s;

        initialSession = Session.DEFAULT;
        timeoutValue = -9223372036854775807L;
    }

    /**
     * Keeps polling until one element is left, then returns that last one; getClass() throws
     * NullPointerException if it is null.
     */
    public static Object takeLatest(TimestampedQueue q) {
        boolean bl;

        synchronized (q) {
            bl = q.size > 0;
        }

        Checks.checkState(bl);

        while (q.getSize() > 1) {
            q.poll();
        }

        Object a = q.poll();
        a.getClass();

        return a;
    }

    public final void reset() {
        LongRingBuffer s = this.ringBuffer;
        s.head = 0;
        s.tail = -1;
        s.size = 0;
        this.timeoutValue = -9223372036854775807L;
        TimestampedQueue ackQ = this.ackQueue;
        boolean ackEmpty;

        synchronized (ackQ) {
            ackEmpty = ackQ.size > 0;
        }

        if (ackEmpty) {
            Object a = takeLatest(ackQ);
            // takeLatest has drained the queue, and its last value is added back with 0L as the
            // first argument.
            ackQ.add(0L, ((Long) a).longValue());
        }

        Session c = this.currentSession;
        TimestampedQueue dQ = this.dispatchQueue;

        if (c == null) {
            int size = dQ.getSize();

            if (size > 0) {
                Object a = takeLatest(dQ);
                this.currentSession = (Session) a;
            }
        } else {
            dQ.clear();
        }
    }

    public Session currentSession;
    public Session initialSession;
}
