/*
 * A Runnable that reports one int code and one long timestamp to the analytics EventCollector
 * reached from the dispatcher's listener. It stamps the report with the event time of the period
 * tracker's current entry. Kind 0 sends event 1018, and kind 1 sends 1021.
 */
package app.messaging;

import common.BuildConfig;
import engine.ListenerAdapter;
import tasks.Dispatcher;

public final class ReportTask implements Runnable {
    public final int kind;
    public final Dispatcher listener;
    public final int code;
    public final long timestamp;

    /**
     * The two constructors differ only in parameter order: (long, int) sets kind 1, and (int,
     * long) sets kind 0.
     */
    public ReportTask(Dispatcher listener, long timestamp, int code) {
        this.kind = 1;
        this.listener = listener;
        this.timestamp = timestamp;
        this.code = code;
    }

    public ReportTask(Dispatcher listener, int code, long timestamp) {
        this.kind = 0;
        this.listener = listener;
        this.code = code;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        int k = this.kind;
        int c = this.code;
        long ts = this.timestamp;

        Dispatcher l = this.listener;

        switch (k) {
            case 0:
                EventListener f = (EventListener) l.listener;
                int sdk = BuildConfig.SDK_INT;
                analytics.EventCollector r = (analytics.EventCollector) ((ListenerAdapter) f).owner.analytics;
                analytics.EventTime b = r.eventTimeFor(r.periodTracker.current);
                // EventCall receives the code before the timestamp here and after it below, so
                // each kind reaches a different constructor.
                r.send(b, 1018, new analytics.EventCall(b, c, ts));
                break;

            default:
                EventListener fl = (EventListener) l.listener;
                int sdkInt = BuildConfig.SDK_INT;
                analytics.EventCollector rl = (analytics.EventCollector) ((ListenerAdapter) fl).owner.analytics;
                analytics.EventTime bl = rl.eventTimeFor(rl.periodTracker.current);
                rl.send(bl, 1021, new analytics.EventCall(bl, ts, c));
                break;
        }
    }
}
