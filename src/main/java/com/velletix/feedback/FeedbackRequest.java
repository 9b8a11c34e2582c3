package com.velletix.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when to ask the user to rate the app. What it counts is kept in its own preferences
 * file; the rules are set on each request.
 */
public class FeedbackRequest {

	private final SharedPreferences preferences;
	private long interval;
	private int limit = -1;
	private int threshold;
	private FeedbackType type;

	private FeedbackRequest(Context context) {
		preferences = context.getSharedPreferences("FeedbackRequest", Context.MODE_PRIVATE);
	}

	public static FeedbackRequest with(Context context) {
		return new FeedbackRequest(context);
	}

	/** The least time in milliseconds since the first counted event, or since the last prompt. */
	public FeedbackRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/** The most prompts ever; with none set there is no limit. */
	public FeedbackRequest setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/** The least events counted since the last prompt. */
	public FeedbackRequest setThreshold(int threshold) {
		this.threshold = threshold;
		return this;
	}

	public FeedbackRequest setType(FeedbackType type) {
		this.type = type;
		return this;
	}

	/**
	 * Counts an event and answers whether to prompt now. A prompt is recorded, and the events are
	 * counted anew from it.
	 */
	public boolean shouldShow() {
		if (preferences.getBoolean("rated", false))
			return false;
		long now = System.currentTimeMillis();
		long since = preferences.getLong("since", now);
		int events = preferences.getInt("events", 0);
		int shown = preferences.getInt("shown", 0);
		if (type == FeedbackType.INCREMENTAL)
			events++;
		boolean show = events >= threshold && now - since >= interval && (limit < 0 || shown < limit);
		if (show)
			preferences.edit().putLong("since", now).putInt("events", 0).putInt("shown", shown + 1).apply();
		else
			preferences.edit().putLong("since", since).putInt("events", events).apply();
		return show;
	}

	/** After this it never answers true again. */
	public void markRated() {
		preferences.edit().putBoolean("rated", true).apply();
	}
}
