/*
 * Keeps one shared instance that maps each action string to the receiver registered for it with
 * LocalBroadcastManager. setListener wraps a listener in a receiver and registers it under that
 * action, and removeListener unregisters it. sendBroadcast hands an intent to
 * LocalBroadcastManager, which delivers it to whichever receiver currently matches its action.
 */
package com.solbenix.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Local broadcasts by action: the service's replies reach the screen that registered for the
 * action. One listener per action; a new listener replaces the old one.
 */
public class LocalMessenger {

    public interface OnReceiveBroadcastListener {
        void onReceiveBroadcast(Intent intent);
    }

    private static LocalMessenger instance;

    /**
     * Maps each action to its single receiver, so removeListener can find the receiver to
     * unregister.
     */
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized LocalMessenger getInstance() {
        if (instance == null) {
            instance = new LocalMessenger();
        }
        return instance;
    }

    public synchronized void setListener(Context context, String action, final OnReceiveBroadcastListener listener) {
        // Unregisters any earlier receiver for the action first, so a second setListener never
        // leaves two listeners being called.
        removeListener(context, action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // LocalBroadcastManager calls this on the main thread.
                listener.onReceiveBroadcast(intent);
            }
        };
        receivers.put(action, receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public synchronized void removeListener(Context context, String action) {
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Not synchronized: it only hands the intent on, and the manager matches it by action to the
     * registered receivers.
     */
    public void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
