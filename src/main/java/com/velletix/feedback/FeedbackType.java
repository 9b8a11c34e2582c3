package com.velletix.feedback;

public enum FeedbackType {
	/** Each call to FeedbackRequest.shouldShow() counts one event. */
	INCREMENTAL
}
