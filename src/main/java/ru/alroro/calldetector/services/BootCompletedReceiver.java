/*
 * Starts FloatService once the device finishes booting; any other broadcast, or one with no
 * action, is only logged.
 */
package ru.alroro.calldetector.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Сервис автозагрузки детектора после рестарта устройства
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    private final String TAG = "CompletedReceiver_tag";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check comes first, so an intent with no action never reaches equals.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.d(TAG, "ACTION_BOOT_COMPLETED");
            Intent intentFloatService = new Intent(context, FloatService.class);
            context.startService(intentFloatService);
        }
        else
            Log.d(TAG, "intent = null");
    }

    /**
     * Only logs, then returns what the base class gives for the service.
     */
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        Log.d(TAG, "peekService");
        return super.peekService(myContext, service);
    }
}
