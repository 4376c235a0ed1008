/*
 * Name-based publish and subscribe on top of LocalBroadcastManager, reached through a lazily built
 * shared instance. postNotification sends an Intent whose action is the name; registerReceiver
 * keeps one BroadcastReceiver per name, registered once, that forwards each delivery to all its
 * listeners; unregisterReceiver drops a listener and removes the receiver when none remain.
 * setContext must be called before any post or registration, since each passes the stored context
 * to LocalBroadcastManager.
 */
package com.garderio.qmlkit.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QMLNotificationCenter {

    private final String TAG = "GNotificationCenter";

    private Context context;
    public void setContext(Context context) {
        this.context = context;
    }

    public static QMLNotificationCenter defaultCenter() {
        return QMLNotificationCenter.SingletonClassInstance.instance;
    }

    /**
     * Holder class: the JVM creates the instance the first time defaultCenter reads it, without
     * explicit locking.
     */
    private static class SingletonClassInstance {
        private static final QMLNotificationCenter instance = new QMLNotificationCenter();
    }

    /**
     * Public, so other instances can exist, each with a receiver map separate from
     * defaultCenter's.
     */
    public QMLNotificationCenter() {

    }

    public void postNotification( @NonNull String name, @Nullable Bundle extras) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent it = new Intent(name);
        if (extras != null) {
            it.putExtras(extras);
        }
        // Delivery stays inside this app's process, and LocalBroadcastManager runs matching
        // receivers later on the main thread.
        lbm.sendBroadcast(it);
        Log.i(TAG,"Notification postNotification: "+name);
    }

    public void postNotification(String name) {
        postNotification(name,null);
    }

    public interface ReceiverInterface {
        void onReceiveNotification(Context context, String name, Intent intent);
    }

    /**
     * Maps each name to its single Receiver; an entry exists exactly while that receiver is
     * registered with LocalBroadcastManager.
     */
    HashMap<String, Receiver> receivers = new HashMap<>();

    public void registerReceiver(String name, ReceiverInterface receiverInterface) {
        Receiver iReceiver = receivers.get(name);
        if (iReceiver == null) {
            iReceiver = new Receiver();
            iReceiver.name = name;
            receivers.put(name,iReceiver);

            IntentFilter intFilter = new IntentFilter();
            intFilter.addAction(name);
            LocalBroadcastManager.getInstance(context).registerReceiver(iReceiver,intFilter);
            Log.i(TAG,"Notification registerReceiver: "+name);
        }
        // Adding the same listener twice for one name is ignored, so it is called once per
        // delivery.
        iReceiver.addTarget(receiverInterface);

    }

    public void unregisterReceiver(String name, ReceiverInterface receiverInterface) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Receiver iReceiver = receivers.get(name);
        if (iReceiver != null) {
            iReceiver.removeTarget(receiverInterface);
            Log.i(TAG,"Notification removetarget: "+name);
            // Removing the last listener also unregisters the receiver, so a later
            // registerReceiver for this name creates and registers a fresh one.
            if (!iReceiver.hasTarget()) {
                receivers.remove(name);
                lbm.unregisterReceiver(iReceiver);
                Log.i(TAG,"Notification unregisterReceiver: "+name);
            }
        }

    }

    private class Receiver extends BroadcastReceiver {
        List<ReceiverInterface> targets = new ArrayList<>();
        String name = "";

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG,"Notification BroadcastReceiver onReceive: "+name+targets.size());
            // Listeners run in registration order; the list is walked directly, so adding or
            // removing listeners for this name inside a callback would end the loop with
            // ConcurrentModificationException.
            for (ReceiverInterface ri : targets) {
                Log.i(TAG,"Notification for onReceive: "+ri.getClass());
                ri.onReceiveNotification(context,name,intent);
            }
        }

        public void addTarget(ReceiverInterface receiverInterface) {
            if (!targets.contains(receiverInterface)) {
                targets.add(receiverInterface);
            }
        }

        public void removeTarget(ReceiverInterface receiverInterface){
            if (targets.contains(receiverInterface)) {
                targets.remove(receiverInterface);
            }
        }

        public boolean hasTarget() {
            return targets.size() > 0;
        }
    }
}
