package activityresult;

import androidx.annotation.NonNull;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

/**
 * Ties one registered key to a lifecycle. The callback is active only between start and stop, and
 * the key is unregistered on destroy.
 */
public final class ActivityResultLifecycleObserver implements s_2 {
    public final ActivityResultRegistry registry;
    @NonNull
    public final String key;
    @NonNull
    public final b_2 callback;
    @NonNull
    public final e.a_2 contract;

    public ActivityResultLifecycleObserver(ActivityResultRegistry registry, @NonNull String key, @NonNull b_2 callback, @NonNull e.a_2 contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void a(@NonNull u_2 source, @NonNull n_2 event) {
        // A result that arrived while stopped is delivered now. The parsed one goes first, then
        // the raw one run through the contract.
        if (n_2.ON_START.equals(event)) {
            registry.keyToCallbacks.put(key, new f_2(contract, callback));
            if (registry.pendingResults.containsKey(key)) {
                Object pendingResult = registry.pendingResults.get(key);
                registry.pendingResults.remove(key);
                callback.b(pendingResult);
            }
            final ActivityResult pendingResult = (ActivityResult) registry.pendingResultData.getParcelable(key);
            if (pendingResult != null) {
                registry.pendingResultData.remove(key);
                callback.b(contract.c(pendingResult.resultCode,
                        pendingResult.data));
            }
        } else if (n_2.ON_STOP.equals(event)) {
            // With no callback present, onActivityResult stores later results in pendingResultData
            // until the next start.
            registry.keyToCallbacks.remove(key);
        } else if (n_2.ON_DESTROY.equals(event)) {
            registry.unregister(key);
        }
    }
}
