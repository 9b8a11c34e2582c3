/*
 * Shows a mobile signal icon and the network operator's name. Construction inflates the layout and
 * shows the uppercased operator name when the SIM is ready, or hides both views otherwise.
 * updateSignal then picks one of five bar icons from a raw signal value, using different
 * thresholds for GSM and CDMA phone types.
 */
package com.velletix.internal.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velletix.apps.lovepatternlock.pro.R;

public class SignalWidget extends FrameLayout {

	ImageView signalIcon;
	TextView operatorNameView;
	
	public SignalWidget(Context context,AttributeSet attrs) {
		super(context,attrs);
		inflateView(context);
	}
	
	private void inflateView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added to this frame at the end of the method.
		View child = inflater.inflate(R.layout.signal_view, null);
		signalIcon = child.findViewById(R.id.network_signal);
		operatorNameView = child.findViewById(R.id.operator_name);
		signalIcon.setImageResource(R.drawable.signal_1);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			setOperatorName(telephonyManager.getNetworkOperatorName());

		}else
		{
			// INVISIBLE keeps the space the views take in the layout.
			signalIcon.setVisibility(View.INVISIBLE);
			operatorNameView.setVisibility(View.INVISIBLE);
		}
		this.addView(child);
		
	}
	
	/**
	 * GSM: 99 hides the icon, otherwise 16+, 12+, 8+ and 5+ give five to two bars. For example, 10
	 * gives signal_3. CDMA: -75, -85, -95 and -100 are the thresholds, so -90 gives signal_3. The
	 * CDMA branch never changes visibility, and other phone types leave the icon unchanged.
	 */
	public void updateSignal(int signal,int networkType)
	{
		if(networkType == TelephonyManager.PHONE_TYPE_GSM)
		{
			if(signal == 99)
			{
				signalIcon.setVisibility(View.INVISIBLE);
			}else
			{
				signalIcon.setVisibility(View.VISIBLE);
				if(signal >= 16)
					signalIcon.setImageResource(R.drawable.signal_5);
				else if(signal >= 12)
					signalIcon.setImageResource(R.drawable.signal_4);
				else if(signal >= 8)
					signalIcon.setImageResource(R.drawable.signal_3);
				else if(signal >= 5)
					signalIcon.setImageResource(R.drawable.signal_2);
				else
					signalIcon.setImageResource(R.drawable.signal_1);
			}
		}else if(networkType == TelephonyManager.PHONE_TYPE_CDMA){
			if(signal >= -75)
				signalIcon.setImageResource(R.drawable.signal_5);
			else if(signal >= -85)
				signalIcon.setImageResource(R.drawable.signal_4);
			else if(signal >= -95)
				signalIcon.setImageResource(R.drawable.signal_3);
			else if(signal >= -100)
				signalIcon.setImageResource(R.drawable.signal_2);
			else
				signalIcon.setImageResource(R.drawable.signal_1);
		}
	}
	
	public void setOperatorName(String name)
	{
		// A null or empty name keeps the text already shown.
		if(!TextUtils.isEmpty(name))
			operatorNameView.setText(name.toUpperCase());
	}

}
