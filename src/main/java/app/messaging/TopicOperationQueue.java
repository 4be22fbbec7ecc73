/*
 * Serves two separate roles chosen by constructor, with its Object fields cast at each use. Built
 * from SharedPreferences and an Executor, it is a string queue. load splits the stored value on
 * the separator into the deque, peek and remove lock on that deque, and a successful remove may
 * submit a follow-up task to the executor. Built from an ApiManager, a client and a key, it
 * handles sign-in callbacks. onResult posts a DeferredTask to the manager's handler, and
 * onSignInFailed passes a message to the client and fails the connection registered under the key.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class TopicOperationQueue implements signin.SignInCallback {

    public final Object preferences;

    public final Object queueKey;

    public Object separator;

    public Object queue;
    public boolean isSyncing;
    public Object executor;

    public TopicOperationQueue(Context context, Transport transport) {
        // This leaves queue and separator null. Only the SharedPreferences constructor, which load
        // uses, creates them, so peek and remove need an instance made that way.
        this.preferences = context.getApplicationContext();
        this.queueKey = transport;
        this.executor = common.Defaults.INSTANCE;
    }

    public static TopicOperationQueue load(SharedPreferences store, Executor executor) {
        TopicOperationQueue topicQueue = new TopicOperationQueue(store, executor);
        synchronized ((ArrayDeque) topicQueue.queue) {
            ((ArrayDeque) topicQueue.queue).clear();

            // A missing key yields an empty string. A string without the separator also loads
            // nothing, not even a single item.
            String queueAsString = ((SharedPreferences) topicQueue.preferences).getString(
                    (String) topicQueue.queueKey, "");

            if (!TextUtils.isEmpty(queueAsString)
                    && queueAsString.contains((String) topicQueue.separator)) {

                // Limit -1 keeps trailing empty strings, which the loop then skips: "a,,b," gives
                // a and b.
                String[] elements =
                        queueAsString.split((String) topicQueue.separator, -1);

                if (elements.length == 0) {
                    Log.e(
                            "FirebaseMessaging",
                            "Corrupted queue. Please check the queue contents and item separator "
                                    + "provided");
                }

                for (String item : elements) {
                    if (!TextUtils.isEmpty(item)) {
                        ((ArrayDeque) topicQueue.queue).add(item);
                    }
                }
            }
        }
        return topicQueue;
    }

    @Override
    public final void onResult(connectivity.ConnectionStatus topicOperation) {
        apiclient.ApiManager manager = (apiclient.ApiManager) this.executor;
        manager.handler.post(new tasks.DeferredTask(this, topicOperation, 9));
    }

    public final String peek() {
        synchronized ((ArrayDeque) this.queue) {
            // Returns null when the queue is empty, and leaves the head in place.
            return (String) ((ArrayDeque) this.queue).peek();
        }
    }

    public final boolean remove(String item) {
        synchronized ((ArrayDeque) this.queue) {
            boolean isRemoved = ((ArrayDeque) this.queue).remove(item);

            // ArrayDeque.remove drops only the first equal item. The follow-up task is submitted
            // only when something was removed and isSyncing is false, while still holding the
            // deque lock.
            if (isRemoved && !isSyncing) {
                ((Executor) this.executor).execute(new com.google.firebase.messaging.d0_2(1, this));
            }

            return isRemoved;
        }
    }

    public TopicOperationQueue(SharedPreferences preferences, Executor executor) {
        this.queue = new ArrayDeque<>();
        this.isSyncing = false;
        this.preferences = preferences;
        this.queueKey = "topic_operation_queue";
        this.separator = ",";
        this.executor = executor;
    }

    public TopicOperationQueue(apiclient.ApiManager manager, com.google.android.gms.common.internal.a_2 client,
            apiclient.ApiKey key) {
        this.executor = manager;
        this.separator = null;
        this.queue = null;
        this.isSyncing = false;
        this.preferences = client;
        this.queueKey = key;
    }

    public final void onSignInFailed(connectivity.ConnectionStatus error) {
        apiclient.ApiManager manager = (apiclient.ApiManager) this.executor;
        apiclient.ApiKey key = (apiclient.ApiKey) this.queueKey;
        apiclient.ClientConnection connection = (apiclient.ClientConnection) manager.connections.get(key);

        // If no connection is registered for the key, the failure is dropped.
        if (connection != null) {
            verify.Verify.checkHandlerThread(connection.manager.handler);
            com.google.android.gms.common.internal.a_2 client = connection.client;
            String name = client.getClass().getName();
            String s = String.valueOf(error);
            // 25 is the length of the fixed text: 19 for "onSignInFailed for " and 6 for " with ".
            StringBuilder sb = new StringBuilder(s.length() + name.length() + 25);
            client.c(sb.append("onSignInFailed for ").append(name).append(" with ").append(s).toString());
            connection.fail(error, null);
        }
    }
}
