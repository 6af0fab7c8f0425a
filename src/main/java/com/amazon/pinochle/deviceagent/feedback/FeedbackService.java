/*
 * Receives feedback sent by other components in an intent, turns it into an array of
 * FeedbackWrapper and hands that to the FeedbackManager singleton for queueing and upload. Two
 * extras are accepted: "feedbacks_v2" already holds FeedbackWrapper objects, while the older
 * "feedbacks" holds CardFeedback objects that FeedbackFactory converts, each paired with its card.
 */
package com.amazon.pinochle.deviceagent.feedback;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import com.amazon.device.context.FeedbackFactory;
import com.amazon.device.context.FeedbackWrapper;
import com.amazon.pinochle.api.CardFeedback;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Service to receive new feedback from consumers.
 * 
 */
public class FeedbackService extends IntentService {
	
	public FeedbackService() {
		// IntentService uses this name for its worker thread, and onHandleIntent runs there, one
		// intent at a time.
		super(FeedbackService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			LogUtils.warn(this, "Cannot process null intent.");
			return;
		}
		
		// ensure the incoming feedbacks objects are of correct type
		FeedbackWrapper[] feedbackRequests = null;
		Parcelable[] requestedFeedbacks = intent.getParcelableArrayExtra("feedbacks_v2");

		// An absent or empty "feedbacks_v2" array falls through to the "feedbacks" key, so a
		// sender that uses only the older key is still handled.
		if(requestedFeedbacks != null && requestedFeedbacks.length > 0) {
			
			// New SDK
			feedbackRequests = new FeedbackWrapper[requestedFeedbacks.length];
			for ( int i = 0; i < requestedFeedbacks.length; i++ ) {
				feedbackRequests[i] = (FeedbackWrapper) requestedFeedbacks[i];
			}
		} else {
			
			// Old SDK
			try {
				requestedFeedbacks = intent.getParcelableArrayExtra("feedbacks");
			} catch ( Exception e ) {
				LogUtils.error(this, "Failed to de-serialize feedbacks object.", e);
				return;
			}
			
			final FeedbackFactory feedbackFactory = new FeedbackFactory();
			
			// Map the old feedback objects to new feedback wrappers
			if ( requestedFeedbacks != null && requestedFeedbacks.length > 0 ) {
				feedbackRequests = new FeedbackWrapper[requestedFeedbacks.length];
				for ( int i = 0; i < requestedFeedbacks.length; i++ ) {
					final CardFeedback cardFeedback = (CardFeedback) requestedFeedbacks[i];
					feedbackRequests[i] = new FeedbackWrapper(feedbackFactory.createFeedbackObjectFromLegacyObject(cardFeedback), cardFeedback.getCard());
				}
			}
		}
		
		// feedbackRequests stays null when neither key yields elements; queueFeedback then logs a
		// warning and queues nothing.
		FeedbackManager.getSingletonInstance(getApplicationContext()).queueFeedback(feedbackRequests);
	}
}
