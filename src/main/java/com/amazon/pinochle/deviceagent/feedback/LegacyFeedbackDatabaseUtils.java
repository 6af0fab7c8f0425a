/*
 * Reads every row of the older "CardFeedback" table and rebuilds each one as a CardFeedback
 * object. For rows other than session rows, the stored card data is converted from server JSON to
 * device JSON and read into a Card that gets the row's request id. The type string then picks the
 * CardFeedback factory method, and the row's card origin is copied onto the result. Rows whose
 * card cannot be read, or whose type matches none of the five names checked, are left out of the
 * list.
 */
package com.amazon.pinochle.deviceagent.feedback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.api.CardFeedback;
import com.amazon.pinochle.deviceagent.cloud.JsonTypesConverter;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils for reading feedback stored in the legacy database table when upgrading
 * an older application
 * 
 */
class LegacyFeedbackDatabaseUtils {
	
	/**
	 * Merely here for reference
	 * 
	 */
	static class CardFeedbackColumnsV1 {
		public static final String ID = "_id";
		public static final String REQUEST_ID = "request_id";
		public static final String FEEDBACK_TYPE = "feedback_type";
		public static final String TIMESTAMP = "timestamp";
		public static final String SESSION_ID = "session_id";
		public static final String DIRECTED_ID = "directed_id";
		public static final String CARD_ORIGIN = "card_origin";
		public static final String DURATION = "duration";
		public static final String SCORE = "score";
		public static final String POSITION = "position";
		public static final String CARD_DATA = "card_data";
		public static final String TAP_TARGET = "tap_target";
		public static final String EXIT_REASON = "exit_reason";
		public static final String START_SESSION_CARD_COUNT = "start_session_card_count";
		public static final String END_SESSION_CARD_COUNT = "end_session_card_count";
	}
	
	private MetricsManager mMetricsManager;
	
	public LegacyFeedbackDatabaseUtils(MetricsManager metricsManager) {
		mMetricsManager = metricsManager;
	}
	
	/**
	 * Locks on this instance, so calls on the same object run one at a time. Returns null only
	 * when the query gives a null cursor; otherwise it returns a list, which is empty when no row
	 * qualifies. Only the cursor is closed here, never db.
	 */
	public synchronized List<CardFeedback> readLegacyFeedbacks(SQLiteDatabase db, ExtTypesHelper extTypesHelper) {
		Cursor cursor = null;
		try {
			// The cursor reads columns by position, so the order of this projection sets the
			// indexes below: REQUEST_ID is 0 and END_SESSION_CARD_COUNT is 12. Adding or
			// reordering a column means moving every index after it. The null selection and
			// grouping arguments make the query return all rows.
			cursor = db.query("CardFeedback", 
					new String[] {
						CardFeedbackColumnsV1.REQUEST_ID,
						CardFeedbackColumnsV1.FEEDBACK_TYPE,
						CardFeedbackColumnsV1.TIMESTAMP,
						CardFeedbackColumnsV1.SESSION_ID,
						CardFeedbackColumnsV1.CARD_ORIGIN,
						CardFeedbackColumnsV1.DURATION,
						CardFeedbackColumnsV1.SCORE,
						CardFeedbackColumnsV1.POSITION,
						CardFeedbackColumnsV1.CARD_DATA,
						CardFeedbackColumnsV1.TAP_TARGET,
						CardFeedbackColumnsV1.EXIT_REASON,
						CardFeedbackColumnsV1.START_SESSION_CARD_COUNT, 
						CardFeedbackColumnsV1.END_SESSION_CARD_COUNT }, 
					null, null, null, null, null);
			
			if ( cursor == null ) {
				LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
				return null;
			}
			
			final JsonTypesConverter jsonTypesConverter = new JsonTypesConverter(mMetricsManager);
			
			final List<CardFeedback> serverFeedbackList = new ArrayList<CardFeedback>();

			while (cursor.moveToNext()) {
				
				CardFeedback serverFeedback = null;
				
				String requestId = cursor.getString(0);
				final String type = cursor.getString(1);
				// The boxed values are autoboxed from the primitives the cursor returns, so none
				// of them is null when passed to the factories.
				Long timestamp = cursor.getLong(2);			
				final String sessionId = cursor.getString(3);	
				String cardOrigin = cursor.getString(4);
				Long duration = cursor.getLong(5);
				Integer score = cursor.getInt(6);
				Integer position = cursor.getInt(7);
				String cardData = cursor.getString(8);
				String tapTarget = cursor.getString(9);
				String exitReason = cursor.getString(10);
				Integer startCardCount = cursor.getInt(11);
				Integer endCardCount = cursor.getInt(12);
				
				Card card = null;
				
				// Don't bother reading in the card data for session metrics
				if(!CardFeedback.FeedbackType.SESSION.name().equals(type)) {
					try {
						
						// convert the card data to device json card
						final String deviceJson = jsonTypesConverter.convertServerToDevice(cardData);
						
						// de-serialize the device json card into a Card object
						card = extTypesHelper.readCard(deviceJson);
						
					} catch ( ProcessingException e ) {
						LogUtils.debug(this, "Failed to read deserialize card data into Card object.", e);
						// A ProcessingException skips this row only; any other exception from the
						// conversion leaves the method, and the finally block still closes the
						// cursor.
						continue;
					}
					
					if ( card == null ) {
						LogUtils.warn(this, "Deserialized card data into a null Card. Skipping reporting feedback on this Card.");
						continue;
					}
					card.setRequestId(requestId);
				}

				// Generate proper down-level Feedback object based on feedback type
				if(CardFeedback.FeedbackType.DISMISSAL.name().equals(type)) {
					serverFeedback = CardFeedback.newDismissFeedback(card, timestamp, position, sessionId);
				} else if (CardFeedback.FeedbackType.CLICKTHROUGH.name().equals(type)) {
					serverFeedback = CardFeedback.newClickthroughsFeedback(card, timestamp, position, sessionId, tapTarget);
				} else if (CardFeedback.FeedbackType.IMPRESSION.name().equals(type)) {
					serverFeedback = CardFeedback.newImpressionsFeedback(card, timestamp, position, sessionId);
				} else if (CardFeedback.FeedbackType.SESSION.name().equals(type)) {
					serverFeedback = CardFeedback.newSessionFeedback(startCardCount, endCardCount, timestamp, sessionId, duration, exitReason);
				} else if (CardFeedback.FeedbackType.USEFULNESS.name().equals(type)) {
					serverFeedback = CardFeedback.newUsefulnessFeedback(card, timestamp, position, sessionId, score);
				}

				// A type string outside the five names leaves serverFeedback null, so that row is
				// dropped without a log. For example, a "SESSION" row uses columns 11, 12, 2, 3, 5
				// and 10, and its card data is never read.
				if (serverFeedback != null) {
					serverFeedback.setCardOrigin(cardOrigin);
					serverFeedbackList.add(serverFeedback);
				}
			}
			
			return serverFeedbackList;
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}
}
