/*
 * Draws the lock screen as a full-screen system window and removes it once the user draws the
 * saved pattern. onCreate stops at once unless locking is enabled and a pattern is stored.
 * Otherwise it inflates one of two layouts, loads a background, starts a clock that ticks each
 * second and shows custom text. It then adds the view through WindowManager. The nested
 * CallStateListener hides the overlay while the phone rings, shows it again when the line is idle,
 * and feeds signal and operator data to the signal widget. onDestroy removes the window, stops the
 * clock and the listener, and may start FeedbackService.
 */
package com.velletix.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velletix.feedback.FeedbackRequest;
import com.velletix.feedback.FeedbackType;
import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.util.BitmapDecoder;
import com.velletix.util.DisplaySize;
import com.velletix.util.Logger;
import com.velletix.internal.Cell;
import com.velletix.internal.ui.RecyclingBitmapDrawable;
import com.velletix.internal.ui.RecyclingImageView;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternEncoder;
import com.velletix.internal.widget.SignalWidget;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LockScreenService extends Service {

	private WindowManager	windowManager;
	private ViewGroup		rootView;
	SharedPreferences		preferences;
	CallStateListener		callListener;
	TelephonyManager		telephonyManager;
	/**
	 * Runs both the clock ticks and the delayed clearing of a wrong pattern on the thread that
	 * created the service.
	 */
	Handler					handler			= new Handler();
	Handler					postHandler		= new Handler();
	LockPatternView			patternView;
	/**
	 * Cleared when onCreate finds locking off or no pattern, and when a call goes off-hook.
	 * onDestroy runs the feedback check only while this is still true.
	 */
	boolean					running			= true;
	private RecyclingImageView backgroundView = null;
	WindowManager.LayoutParams layoutParams;
	SignalWidget			signalWidget;
	TextView				hourMinuteView;
	TextView				fullDateView;
	SimpleDateFormat		timeFormat;
	DateFormat				dateFormat;
	Date					currentTime;
	Runnable				clockUpdater;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The formatters are created on first use and then cached, so a change to "KEY_CLOCK_24H"
	 * takes effect only in a new service instance. At a quarter past nine in the evening, "H:mm"
	 * gives 21:15 and "h:mm a" gives 9:15 PM.
	 */
	private void updateClock() {
		currentTime = Calendar.getInstance().getTime();
		if (timeFormat == null) {
			if (preferences.getBoolean("KEY_CLOCK_24H", false))
				timeFormat = new SimpleDateFormat("H:mm");
			else
				timeFormat = new SimpleDateFormat("h:mm a");
		}
		hourMinuteView.setText(timeFormat.format(currentTime));

		if (dateFormat == null)
			dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		fullDateView.setText(dateFormat.format(currentTime));

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
		// A pattern saved as an empty string counts as none. In that case, or when locking is off,
		// stopSelf ends the service before any window is added, so rootView stays null for
		// onDestroy.
		if (preferences.getBoolean("check_box", false) == false
				|| TextUtils.isEmpty(preferences.getString("Pattern", ""))) {
			running = false;
			stopSelf();
			return;
		}

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);

		// "KEY_HIDE_STATUS_BAR", which defaults to true, selects activity_lock2, the only layout
		// whose signal widget is looked up. With the other layout signalWidget stays null, and the
		// listener's signal and operator updates do nothing.
		if (preferences.getBoolean("KEY_HIDE_STATUS_BAR", true)) {
			rootView = (ViewGroup) inflater.inflate(R.layout.activity_lock2, null);
			signalWidget = rootView.findViewById(R.id.signal_widget);
		} else
			rootView = (ViewGroup) inflater.inflate(R.layout.activity_lock, null);

		// set notification for this service in order to run in
		// background

		startForeground(10002, (new NotificationCompat.Builder(this)).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Locked").setOngoing(true).build());

		backgroundView = rootView.findViewById(R.id.layout_parent);

		patternView = rootView.findViewById(R.id.pattern);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternDetected(List<Cell> pattern) {

				// The drawn cells are encoded with the grid length and compared as strings with
				// the stored "Pattern". A match ends the service, and its onDestroy removes the
				// overlay.
				String drawnPattern = PatternEncoder.encode(pattern, patternView.getGridLength());

				String storedPattern = preferences.getString("Pattern", "");
				if (drawnPattern != null && drawnPattern.equals(storedPattern))
					stopSelf();
				else {
					// A wrong pattern stays on screen for one second and is then cleared, unless
					// it was already cleared in the meantime.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (patternView.hasPattern()) {
								patternView.clearPattern();
								patternView.invalidate();
							}
						}
					}, 1000);
				}

			}

			@Override
			public void onPatternCleared() {

			}
		});

		loadBackground();

		hourMinuteView = rootView.findViewById(R.id.hourMinute);
		fullDateView = rootView.findViewById(R.id.fullDate);

		if (preferences.getBoolean("KEY_SHOW_DATE_TIME", true)) {
			hourMinuteView.setTextColor(preferences.getInt("KEY_CLOCK_COLOR",
					Color.WHITE));
			fullDateView.setTextColor(preferences.getInt("KEY_DATE_COLOR", Color.WHITE));
			clockUpdater = new Runnable() {
				@Override
				public void run() {
					updateClock();
					long now = SystemClock.uptimeMillis();
					// Aligns the next tick to the next whole second of uptime. At now = 12345 ms
					// the tick is posted for 13000 ms. At exactly 13000 it is posted for 14000, so
					// a tick is never scheduled for the current instant.
					long next = now + (1000 - now % 1000);
					handler.postAtTime(clockUpdater, next);
				}
			};
			// The first run updates the clock at once and schedules the following ticks; onDestroy
			// removes whichever tick is pending.
			clockUpdater.run();
		} else {
			hourMinuteView.setVisibility(View.INVISIBLE);
			fullDateView.setVisibility(View.INVISIBLE);
		}

		TextView customTextView = rootView.findViewById(R.id.custom_text);
		if (preferences.getBoolean("enable_custom_text", true)) {
			// Falls back to the i_love_you string resource when no custom text is saved.
			String customText = preferences.getString("custom_text", getString(R.string.i_love_you));
			customTextView.setTextColor(preferences.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));
			customTextView.setText(customText);
		} else {
			customTextView.setVisibility(View.GONE);
		}
		patternView.setPracticeMode(true);

		// With the status bar hidden, FLAG_LAYOUT_IN_SCREEN and TYPE_SYSTEM_ERROR are used;
		// otherwise the window is a TYPE_SYSTEM_ALERT. Both are system window types, so adding the
		// window requires the overlay permission.
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		if (preferences.getBoolean("KEY_HIDE_STATUS_BAR", true)) {
			flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, type, flags,
				PixelFormat.RGBA_8888);
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// The view stays on screen until onDestroy removes it through the same WindowManager.
		windowManager.addView(rootView, layoutParams);

		// A single registration covers call state, signal strength and service state. onDestroy
		// unregisters it with LISTEN_NONE.
		callListener = new CallStateListener();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_SERVICE_STATE);

	}

	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Logger.log("onCallStateChanged " + state);
			// Ringing hides the overlay and idle shows it again. Off-hook only clears running, so
			// the feedback check is skipped when this service is later destroyed.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					if (rootView != null)
						rootView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				running = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (rootView != null)
					rootView.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if (signalWidget != null) {
				// CDMA reports dBm and GSM reports a 0–31 ASU value, with 99 for unknown. Each
				// value is passed with its phone type so the widget can scale it; any other phone
				// type leaves the widget unchanged.
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					int signal = signalStrength.getCdmaDbm();
					signalWidget.updateSignal(signal, TelephonyManager.PHONE_TYPE_CDMA);
				} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					int signal = signalStrength.getGsmSignalStrength();
					signalWidget.updateSignal(signal, TelephonyManager.PHONE_TYPE_GSM);
				}
			}
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			// The operator name is updated only while the SIM is ready.
			if (signalWidget != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
				signalWidget.setOperatorName(telephonyManager.getNetworkOperatorName());
		}
	}

	/**
	 * Picks the background in a fixed order. First comes the image file saved under "BACKGROUND".
	 * Next is a random "wall<n>" drawable from the package in "KEY_SELECTED_SKIN". Last is a
	 * random one of wall0 to wall7 from this app.
	 */
	private void loadBackground() {
		String path = preferences.getString("BACKGROUND", "");
		if (!TextUtils.isEmpty(path)) {
			Point size = DisplaySize.getRealDisplaySize(this);
			File file = new File(path);
			if (file.exists()) {
				try {
					Bitmap bitmap = BitmapDecoder.decodeFile(path, size.x, size.y);
					// A file that does not decode falls through to the wallpapers below.
					if (bitmap != null) {
						backgroundView.setImageDrawable(new RecyclingBitmapDrawable(getResources(),
								bitmap));
						return;
					}
				} catch (Exception e) {

					// An exception while decoding returns with no background set and skips both
					// wallpaper fallbacks.
					e.printStackTrace();
					return;
				}
			}
		}

		String pkg = preferences.getString("KEY_SELECTED_SKIN", getPackageName());
		if (!pkg.equals(getPackageName())) {
			// load from other app;
			try {
				Resources skinResources = getPackageManager().getResourcesForApplication(pkg);

				int i = 0;
				List<Integer> resourceIds = new ArrayList<>();
				// Probes wall0, wall1 and so on until getIdentifier returns 0, so the skin's
				// wallpapers must be numbered without gaps. With wall0 to wall4 present, five ids
				// are collected and one of them is picked at random.
				while (true) {
					int resourceId = skinResources.getIdentifier("wall" + i, "drawable", pkg);
					if (resourceId == 0)
						break;
					else
						resourceIds.add(resourceId);
					i++;
				}
				if (resourceIds.size() > 0) {
					int resourceId = resourceIds.get(new Random().nextInt(resourceIds.size()));
					Drawable drawable = ResourcesCompat.getDrawable(skinResources,
							resourceId, null);
					backgroundView.setImageDrawable(drawable);
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// When the skin package is not installed, the setting is reset to this app so
				// later loads skip the lookup. This load then falls through to the built-in
				// wallpapers.
				preferences.edit().putString("KEY_SELECTED_SKIN", getPackageName()).apply();
			}

		}
		// nextInt(8) yields 0 to 7, so wall0 through wall7 must all exist in this app's drawables.
		int index = new Random().nextInt(8);
		int resourceId = getResources().getIdentifier("wall" + index, "drawable", getPackageName());
		Logger.log("resourceId " + resourceId);
		Drawable drawable = ResourcesCompat.getDrawable(getResources(),
				resourceId, null);
		backgroundView.setImageDrawable(drawable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// rootView is null when onCreate stopped early. Any error from removeView is ignored.
		if (rootView != null) {
			try {
				windowManager.removeView(rootView);
				rootView = null;
			} catch (Exception e) {

			}
		}
		if (clockUpdater != null)
			handler.removeCallbacks(clockUpdater);

		// Counts only unlocks that kept running true. FeedbackRequest decides from its one-day
		// interval, threshold of 10 and incremental type whether FeedbackService is started.
		if (running
				&& FeedbackRequest
						.with(this)
						.setInterval(DateUtils.DAY_IN_MILLIS)
						.setThreshold(10)
						.setType(FeedbackType.INCREMENTAL)
						.shouldShow()) {
			startService(new Intent(this, FeedbackService.class));
		}
		// Removing the foreground state with true also removes the "Locked" notification.
		stopForeground(true);
		// callListener is null when onCreate stopped early, so nothing is unregistered in that
		// case.
		if (callListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}
}
