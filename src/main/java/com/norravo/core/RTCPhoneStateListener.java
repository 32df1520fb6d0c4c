/*
 * Forwards telephony call-state changes to a registered callback after logging them. The switch
 * has only a default branch, so every state takes the same path. setOnPhoneStateListener must be
 * called before events arrive, because the callback is invoked directly.
 */
package com.norravo.core;

import android.telephony.PhoneStateListener;

public class RTCPhoneStateListener extends PhoneStateListener {

    public interface HuOnPhoneStateListener {
        void onCallStateChanged(int state, String incomingNumber);
    }

    private HuOnPhoneStateListener callback = null;


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        switch(state){
            default:
                super.onCallStateChanged(state, incomingNumber);
                RTCUtils.printInfo("HuPhoneStateListener.onCallStateChanged() " + state + " : " + incomingNumber);
                callback.onCallStateChanged(state, incomingNumber);
        }
    }

    public void setOnPhoneStateListener(HuOnPhoneStateListener callback) {
        this.callback = callback;
    }
}
