// Replacement for the corelibrary's EventHandler (not served by any registry): a main-looper Handler
// that delivers each Message to the callbacks registered for its what.
package pers.cxd.corelibrary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class EventHandler extends Handler {

    public interface EventCallback {
        void handleEvent(Message msg);
    }

    private static EventHandler sDefault;

    public static synchronized EventHandler getDefault() {
        if (sDefault == null) {
            sDefault = new EventHandler();
        }
        return sDefault;
    }

    private final SparseArray<List<EventCallback>> mCallbacks = new SparseArray<>();

    private EventHandler() {
        super(Looper.getMainLooper());
    }

    public synchronized void registerEvent(int what, EventCallback callback) {
        List<EventCallback> callbacks = mCallbacks.get(what);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mCallbacks.put(what, callbacks);
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterAllEvent(EventCallback callback) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.valueAt(i).remove(callback);
        }
    }

    /**
     * Delivers at once when called on the main thread, otherwise goes through the queue.
     */
    public void sendEventOpted(Message msg) {
        if (Looper.myLooper() == getLooper()) {
            dispatchEvent(msg);
        } else {
            sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        dispatchEvent(msg);
    }

    private void dispatchEvent(Message msg) {
        List<EventCallback> callbacks;
        synchronized (this) {
            List<EventCallback> registered = mCallbacks.get(msg.what);
            if (registered == null) {
                return;
            }
            // a copy, so a callback may unregister while the event goes round
            callbacks = new ArrayList<>(registered);
        }
        for (EventCallback callback : callbacks) {
            callback.handleEvent(msg);
        }
    }
}
