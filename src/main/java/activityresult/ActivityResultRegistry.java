package activityresult;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps result keys to request codes and callbacks, and keeps results that arrive while no
 * callback is ready to receive them.
 */
public abstract class ActivityResultRegistry {

    private static final String LOG_TAG = "ActivityResultRegistry";

    /**
     * requestCodeToKey and keyToRequestCode are inverse maps. Every put or remove must touch both.
     */
    public final HashMap<Integer, String> requestCodeToKey = new HashMap<>();
    public final HashMap<String, Integer> keyToRequestCode = new HashMap<>();
    public final HashMap<String, g_2> keyToLifecycleContainers = new HashMap<>();
    /**
     * Keys whose launch still awaits a result. Only these get a result handed straight to their
     * callback.
     */
    public ArrayList<String> launchedKeys = new ArrayList<>();
    public final transient HashMap<String, f_2> keyToCallbacks = new HashMap<>();
    public final HashMap<String, Object> pendingResults = new HashMap<>();
    public final Bundle pendingResultData = new Bundle();

    /**
     * Assigns a random, unused request code to the given {@code key} unless it already has one.
     *
     * @param key The unique identifier for the individual activity result components.
     */
    public final void generateRequestCode(@NonNull String key) {
        // A key keeps its first code, so registering it again reuses the same request code.
        Integer existing = keyToRequestCode.get(key);
        if (existing != null) {
            return;
        }
        // Start with a random request code
        int requestCode = a8.e_2.j.d().nextInt(Integer.MAX_VALUE - 0xffff);

        // Codes start above 0xffff; draw again until one is free
        while (requestCodeToKey.containsKey(requestCode + 0x10000)) {
            requestCode = a8.e_2.j.d().nextInt(Integer.MAX_VALUE - 0xffff);
        }

        // Draws fall in 0 to Integer.MAX_VALUE - 0x10000, so adding 0x10000 gives codes from
        // 0x10000 up to Integer.MAX_VALUE without overflow. For example, a draw of 5 becomes
        // 65541.
        requestCodeToKey.put(requestCode + 0x10000, key);
        keyToRequestCode.put(key, requestCode + 0x10000);
    }

    /**
     * Register a new activity result callback and deliver any result that is already pending
     * for the key.
     *
     * @param key The unique identifier for this call.
     * @param contract The associated contract object that processes the Activity result data.
     * @param callback The callback for the result when it is available.
     *
     * @return the new launcher for this key.
     */
    @NonNull
    public final e_2 register(
            @NonNull final String key,
            @NonNull final ActivityResultContract contract,
            @NonNull final ActivityResultCallback callback) {
        // Registering a key again replaces its callback but keeps its request code.
        generateRequestCode(key);
        keyToCallbacks.put(key, new f_2(contract, callback));
        if (pendingResults.containsKey(key)) {
            final Object pendingResult = pendingResults.get(key);
            pendingResults.remove(key);
            callback.onActivityResult(pendingResult);
        }
        // A parsed pending result is delivered before a raw one, and the raw one is parsed by the
        // contract passed here.
        final ActivityResult pendingResult = (ActivityResult) pendingResultData.getParcelable(key);
        if (pendingResult != null) {
            pendingResultData.remove(key);
            callback.onActivityResult(contract.parseResult(pendingResult.resultCode,
                    pendingResult.data));
        }
        return new e_2(this, key, contract, 1);
    }

    /**
     * Starts the request for the given request code.
     *
     * @param rc The request code to hand to the underlying call to start the Activity or
     * send the IntentSender.
     * @param contract The specific contract which knows how to convert input types.
     * @param input The specific input to pass to the contract to create the intent.
     */
    public abstract void onLaunch(
            int rc,
            @NonNull ActivityResultContract contract,
            @Nullable
            Object input);

    /**
     * Delivers a result to the waiting callback, or keeps it until a callback is registered.
     *
     * @param rc The integer request code originally supplied to
     *            startActivityForResult(),
     *            allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity
     *            through its setResult().
     * @param data An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     *
     * @return {@code true} if the request code belongs to a registered key.
     */
    public final boolean onActivityResult(int rc, int resultCode, @Nullable Intent data) {
        // Request codes this registry never assigned return false and leave all state untouched.
        final String key = requestCodeToKey.get(rc);
        if (key == null) {
            return false;
        }
        f_2 callbackAndContract = keyToCallbacks.get(key);
        if (callbackAndContract != null) {
            ActivityResultCallback callback = callbackAndContract.a;
            // Direct delivery needs both a callback and a launched key. The key is then dropped,
            // so a second result for the same code is stored instead.
            if (callback != null && launchedKeys.contains(key)) {
                callback.onActivityResult(callbackAndContract.b.parseResult(resultCode, data));
                launchedKeys.remove(key);
                return true;
            }
        }
        // Remove any parsed pending result
        pendingResults.remove(key);
        // Save the raw data in a bundle
        final ActivityResult activityResult = new ActivityResult(resultCode, data);
        // A key holds at most one pending result. The parsed one was just dropped, and this raw
        // one replaces any earlier raw one. Returns true even when only stored.
        pendingResultData.putParcelable(key, activityResult);
        return true;
    }

    /**
     * Unregister the given {@code key} and associated callback.
     *
     * @param key The key used in {@link #register(String, ActivityResultContract, ActivityResultCallback)}.
     */
    public final void unregister(@NonNull String key) {
        // Save the request code for later
        if (!launchedKeys.contains(key)) {
            // A launched key keeps its request code mapping, so a result arriving after unregister
            // still matches the key and is stored as pending.
            final Integer rc = keyToRequestCode.remove(key);
            if (rc != null) {
                requestCodeToKey.remove(rc);
            }
        }
        keyToCallbacks.remove(key);
        // Pending results are discarded with a warning instead of being kept for a later
        // registration.
        if (pendingResults.containsKey(key)) {
            Log.w(LOG_TAG, "Dropping pending result for request " + key + ": "
                    + pendingResults.get(key));
            pendingResults.remove(key);
        }
        if (pendingResultData.containsKey(key)) {
            Log.w(LOG_TAG, "Dropping pending result for request " + key + ": "
                    + String.valueOf(pendingResultData.getParcelable(key)));
            pendingResultData.remove(key);
        }

        final g_2 lifecycleContainer = keyToLifecycleContainers.get(key);
        if (lifecycleContainer != null) {
            ArrayList<LifecycleEventObserver> observers =
                    (ArrayList<LifecycleEventObserver>) lifecycleContainer.b;
            for (LifecycleEventObserver observer : observers) {
                lifecycleContainer.a.b(observer);
            }
            // Cleared after the loop, since removing from the list while iterating it would throw
            // ConcurrentModificationException.
            observers.clear();
            keyToLifecycleContainers.remove(key);
        }
    }

}
