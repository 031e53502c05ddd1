/*
 * Sorts C2DM broadcasts by action and extras into four hooks a subclass implements; intents with
 * any other action are ignored.
 */
package fr.fenvavio.anhds.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the C2DM broadcasts and hands each one to a callback: a REGISTRATION intent goes to
 * onError, onUnregistered or onRegistered after its extras, and a RECEIVE intent to onMessage.
 */
public abstract class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            // Checked in this order, so a REGISTRATION intent carrying both error and
            // registration_id reports only the error, and one with none of the three extras calls
            // no hook.
            if (intent.getStringExtra("error") != null) {
                onError(intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered();
            } else if (intent.getStringExtra("registration_id") != null) {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // The whole intent goes on, so the subclass reads the message payload from its extras.
            onMessage(context, intent);
        }
    }

    protected abstract void onUnregistered();

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(String errorId);

    protected abstract void onRegistered(String registrationId);
}
