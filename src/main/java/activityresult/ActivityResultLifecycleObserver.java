/*
 * Ties one result key to a lifecycle so its callback receives results only while the owner is
 * started. On start it stores the contract and callback in the registry, then delivers any parsed
 * result from pendingResults and any raw ActivityResult from pendingResultData, parsing the raw
 * one through the contract. Each entry is removed before its callback runs, so it is delivered
 * once. On stop the callback entry goes and later results wait as pending; on destroy the key is
 * unregistered.
 */
package activityresult;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    public final ActivityResultRegistry registry;
    @NonNull
    public final String key;
    @NonNull
    public final ActivityResultCallback callback;
    @NonNull
    public final ActivityResultContract contract;

    public ActivityResultLifecycleObserver(ActivityResultRegistry registry, @NonNull String key,
            @NonNull ActivityResultCallback callback, @NonNull ActivityResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (Lifecycle.Event.ON_START.equals(event)) {
            registry.keyToCallbacks.put(key, new f_2(contract, callback));
            if (registry.pendingResults.containsKey(key)) {
                Object pendingResult = registry.pendingResults.get(key);
                registry.pendingResults.remove(key);
                callback.onActivityResult(pendingResult);
            }
            final ActivityResult pendingResult = (ActivityResult) registry.pendingResultData.getParcelable(key);
            if (pendingResult != null) {
                registry.pendingResultData.remove(key);
                callback.onActivityResult(contract.parseResult(pendingResult.resultCode,
                        pendingResult.data));
            }
        } else if (Lifecycle.Event.ON_STOP.equals(event)) {
            // Only the callback entry is removed and the request code stays mapped, so a result
            // arriving now is kept for the next start.
            registry.keyToCallbacks.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY.equals(event)) {
            registry.unregister(key);
        }
    }
}
