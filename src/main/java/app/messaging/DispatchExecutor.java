/*
 * An Executor that routes each command by kind. Kind 0 posts it to the target as a
 * LooperTaskHandler, and kind 1 hands it to BuildConfig.postOrRun with a PlaybackSession's
 * handler. Any other kind does the same with a PlayerHolder's handler. A target of the wrong class
 * for its kind fails with ClassCastException when execute runs, not at construction.
 */
package app.messaging;

import common.BuildConfig;
import common.LooperTaskHandler;
import common.TaskHandler;
import player.PlaybackSession;
import player.PlayerHolder;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    public final int kind;
    public final Object target;

    public DispatchExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute(Runnable command) {
        int k = this.kind;
        Object t = this.target;

        switch (k) {
            case 0:
                ((LooperTaskHandler) ((TaskHandler) t)).post(command);
                break;
            case 1:
                PlaybackSession h = (PlaybackSession) t;
                BuildConfig.postOrRun(h.handler, command);
                break;
            default:
                PlayerHolder p = (PlayerHolder) t;
                BuildConfig.postOrRun(p.handler, command);
                break;
        }
    }
}
