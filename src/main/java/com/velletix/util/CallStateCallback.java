package com.velletix.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Turns the phone's call state changes into the start and the end of incoming and outgoing calls.
 */
public abstract class CallStateCallback extends PhoneStateListener {

	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	private boolean incoming;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == lastState)
			return;
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			incoming = true;
			onIncomingCall();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Off hook after ringing answers the incoming call; straight from idle it dials out.
			if (lastState == TelephonyManager.CALL_STATE_IDLE) {
				incoming = false;
				onOutgoingCall();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (lastState == TelephonyManager.CALL_STATE_RINGING)
				onMissedCall();
			else if (incoming)
				onIncomingCallEnded();
			else
				onOutgoingCallEnded();
			break;
		}
		lastState = state;
	}

	public abstract void onIncomingCall();

	public abstract void onOutgoingCall();

	public abstract void onIncomingCallEnded();

	public abstract void onOutgoingCallEnded();

	public abstract void onMissedCall();
}
