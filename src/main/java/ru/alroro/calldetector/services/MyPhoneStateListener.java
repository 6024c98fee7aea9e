/*
 * Logs each call-state change under its own tag, including the number on ringing, and takes no
 * other action.
 */
package ru.alroro.calldetector.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyPhoneStateListener extends PhoneStateListener {
    private final String TAG = "PhoneStateListener_tag";

    @Override
    public void onCallStateChanged(int state, String phone) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "IDLE");break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "OFFHOOK");break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "RINGING " + phone);break;
        }


    }
}
