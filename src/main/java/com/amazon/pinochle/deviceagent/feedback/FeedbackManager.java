package com.amazon.pinochle.deviceagent.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.context.FeedbackFactory;
import com.amazon.device.context.FeedbackWrapper;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardsDAO;
import com.amazon.pinochle.deviceagent.cloud.UploadFeedbackRequest;
import com.amazon.pinochle.deviceagent.cloud.UploadHiddenCardsRequest;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.NetworkStatusListener;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.LowPriorityBackgroundExecutorService;
import com.amazon.pinochle.model.common.CardMetadataFeedback;
import com.amazon.pinochle.model.common.DismissalFeedback;
import com.amazon.pinochle.model.common.Feedback;
import com.amazon.pinochle.model.common.HiddenCardInfo;
import com.amazon.pinochle.model.common.SessionFeedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Feedback Manager is responsible for sending feedback/metrics to the cloud.
 * The feedback is stored until it is successfully uploaded
 * to the cloud. If user generated feedback (dismissals) is found in the
 * queue, immediately request to upload feeback.
 * 
 * Otherwise, all other feedback is uploaded when:
 * - Connected to WiFi
 * - There are at least {@link #MIN_NON_URGENT_BATCH_SIZE} feedback to upload
 */
public class FeedbackManager implements NetworkStatusListener {
	
	/**
	 * Single shared instance, created lazily by getSingletonInstance under the class lock.
	 */
	static FeedbackManager sInstance;
	
	// Min # of pending feedbacks to exist before feedback will be sent over WiFi if user has not generated feedback
	static final int MIN_NON_URGENT_BATCH_SIZE = 10;
	/**
	 * Passed to FormatUtils.partition as the size of each upload batch, so each request carries a
	 * bounded number of feedback items.
	 */
	static final int MAX_BATCH_SIZE = 25;
	
	/**
	 * Keeps the read, upload and delete steps of one upload from interleaving with another
	 * executor task. This stops the same persisted feedback from being uploaded twice.
	 */
	private final Object mFeedbackQueueLock;
	private final ExecutorService mExecutorService;

	private final CloudRequestDataDAO mCloudRequestDataDAO;
	private final NetworkManager mNetworkManager;
	private final SequenceNumberManager mSequenceNumberManager;
	private final UserAccountManager mUserAccountManager;
	private final Context mContext;
	
	/**
	 * Get the singelton instance
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static FeedbackManager getSingletonInstance(Context context) {
		// Only the first call's context is used. Later calls return the existing instance and
		// ignore the argument, so a null context is rejected only while no instance exists yet.
		if ( sInstance == null ) {
			if ( context == null ) {
				throw new IllegalArgumentException("Cannot instantiate FeedbackManager with null context.");
			}
			
			// The application context is passed rather than the caller's context, because this
			// instance lives for the whole process.
			sInstance = new FeedbackManager(
					context.getApplicationContext(),
					new LowPriorityBackgroundExecutorService(Runtime.getRuntime().availableProcessors() / 2),
					PinochleDeviceAgentApplication.getNetworkManager(context.getApplicationContext()), 
					PinochleDeviceAgentApplication.getSequenceNumberManager(context.getApplicationContext()),
					CloudRequestDataDAO.getSingletonInstance(context),
					CardsDAO.getSingletonInstance(context),
					new FeedbackFactory(),
					UserAccountManager.getInstance());
		}
		return sInstance;
	}
	
	/**
	 * Package-private constructor
	 * 
	 * @param context
	 * @param networkManager
	 */
	FeedbackManager(Context context, 
			ExecutorService executorService,
			NetworkManager networkManager, 
			SequenceNumberManager sequenceNumberManager,
			CloudRequestDataDAO cloudRequestDataDAO,
			CardsDAO cardsDAO,
			FeedbackFactory feedbackFactory,
			UserAccountManager userAccountManager) {
		mContext = context;
		mExecutorService = executorService;
		mSequenceNumberManager = sequenceNumberManager;
		mNetworkManager = networkManager;
		mCloudRequestDataDAO = cloudRequestDataDAO;
		mCardsDAO = cardsDAO;
		mUserAccountManager = userAccountManager;
		mFeedbackFactory = feedbackFactory;
		
		// Feedback and hidden cards use separate locks so a slow upload of one does not hold up
		// the other.
		mFeedbackQueueLock = new Object();
		mHiddenQueueLock = new Object();
	}

	/**
	 * Queue feedback to be sent to the server
	 * 
	 * @param feedbackWrappers
	 */
	public void queueFeedback(final FeedbackWrapper... feedbackWrappers) {
		// do not save feedback if not registered
		if(!mUserAccountManager.isUserRegistered()) {
			// Feedback from an unregistered device is dropped, not deferred. Nothing is persisted
			// for later upload.
			LogUtils.warn(this, "Not queueing the feedback as the device is not registered.");
			return;
		}
		if(feedbackWrappers == null || feedbackWrappers.length == 0) {
			LogUtils.warn(this, "Cannot queue null or zero-length feedback.");
			return;
		}
		
		// The DAO writes and network requests run on the executor, so the caller never waits on
		// storage or the network.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				
				// Auto-add metadata feedback where needed
				final List<Feedback> feedbackList = processAddMetadataFeedbacks(feedbackWrappers);
				// Feedback is persisted before the upload attempt. A failed upload leaves it in
				// storage to be retried on the next queue call or network change.
				mCloudRequestDataDAO.addCardFeedbacks(feedbackList);
				FeedbackManager.this.sendFeedbackToServer();
			}
		});
	}
	
	private final CardsDAO mCardsDAO;
	private final FeedbackFactory mFeedbackFactory;
	private final Object mHiddenQueueLock;
	
	/**
	 * Queue the list of hidden card info to be uploaded to the cloud.
	 * 
	 * @param hiddenCardInfos
	 */
	public void queueHiddenCardInfo(final HiddenCardInfo... hiddenCardInfos) {
		if (!mUserAccountManager.isUserRegistered()) {
			LogUtils.warn(this, "Not queueing the hiddencard info as the device is not registered.");
			return ;
		}
		if (hiddenCardInfos == null || hiddenCardInfos.length == 0) {
			LogUtils.warn(FeedbackManager.class, "Cannot queue null or zero-length feedback.");
			return;
		}
		
		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				final List<HiddenCardInfo> cardInfoList = Arrays.asList(hiddenCardInfos);
				mCloudRequestDataDAO.addHiddenCardInfos(cardInfoList);
				// Uploads everything pending in storage, including infos left over from earlier
				// failed attempts, not only the ones passed in.
				sendHiddenCardListToServer();
			}
			
		});
	}
	
	/**
	 * Queues the feedback to be sent to the cloud whenever possible (synchronized)
	 * 
	 * @return When request is issued, the result of the request will be returned.
	 */
	boolean sendFeedbackToServer() {
		synchronized(mFeedbackQueueLock) {
			List<Feedback> pendingFeedbacks = mCloudRequestDataDAO.readFeedbacks();
			
			if (pendingFeedbacks == null) {
				LogUtils.warn(FeedbackManager.class, "Retrieved null feedbacks from cloud request data DAO. Not uploading feedback.");
				return false;
			}

			if (pendingFeedbacks.size() == 0) {
				LogUtils.debug(this, "No feedbacks to upload.");
				return false;
			}
			
			// A dismissal anywhere in the queue bypasses both the WiFi and the batch-size
			// conditions.
			boolean containsUserInitiatedFeedback = containsUserInitiatedFeedback(pendingFeedbacks);
			
			// Example: 9 pending impressions on WiFi stay queued and the 10th triggers an upload.
			// A single pending dismissal is sent at once, even off WiFi.
			if (!containsUserInitiatedFeedback && (!mNetworkManager.isConnectedToWiFi() || pendingFeedbacks.size() < MIN_NON_URGENT_BATCH_SIZE)) {
				LogUtils.debug(this, "Did not make request to upload feedback data. " + 
						"containsUserInitiatedFeedback=" + containsUserInitiatedFeedback + 
						"; connectedToWiFi=" + mNetworkManager.isConnectedToWiFi() + 
						"; numPendingFeedbacks=" + pendingFeedbacks.size());
				return false;
			}

			List<List<Feedback>> feedbackPartitions = FormatUtils.partition(pendingFeedbacks, MAX_BATCH_SIZE);
			if ( feedbackPartitions == null ) {
				LogUtils.warn(this, "Failed to partition feedbackToUpload into valid partitions to upload.");
				return false;
			}
			
			final int numPartitions = feedbackPartitions.size();
			int numSuccessfulRequests = 0;
			LogUtils.info(this, "Uploading " + numPartitions + " partitions of feedback to the server.");

			// Iterate over each partition of the feedback. if any returns a failure, continue to next parititon.
			for ( List<Feedback> feedbackPartition : feedbackPartitions ) {
				// Each partition is uploaded and deleted on its own. A failed partition stays
				// persisted and is retried with whatever is pending next time, while partitions
				// that succeeded are not resent.
				boolean requestSuccess = makeFeedbackRequest(feedbackPartition);
				if ( requestSuccess) {
					LogUtils.info(this, "Request to upload feedback was successful.");
					mCloudRequestDataDAO.deleteFeedbacks(feedbackPartition);
					numSuccessfulRequests++;
				} else {
					LogUtils.info(FeedbackManager.class, "Request to upload feedback failed. Not clearing persisted feedback.");
				}
			}
			// True only if every partition succeeded. A partial success returns false even though
			// some feedback was already deleted.
			return numSuccessfulRequests == numPartitions;
		} // End of synchronized block
	}
	
	/**
	 * Upload the hidden card ids present in the queue to the cloud.
	 * 
	 * @return boolean Upload was successful or not
	 */
	boolean sendHiddenCardListToServer() {
		boolean success = false;
		synchronized(mHiddenQueueLock) {
			
			// read pending hidden card infos to upload from the db
			final List<HiddenCardInfo> hiddenCardInfosToUpload = mCloudRequestDataDAO.readHiddenCardInfos();
			// Both null and empty skip the request and return false, and nothing is deleted.
			if (hiddenCardInfosToUpload == null) {
				LogUtils.warn(this, "Received null hidden card infos from DAO. Not uploading hidden card infos.");
			} else if (hiddenCardInfosToUpload.isEmpty()) {
				LogUtils.debug(this, "No queued hidden card info to upload.");
			} else {
				
				// Make upload hidden cards request to the cloud
				success = makeHiddenCardsRequest(hiddenCardInfosToUpload);
				if ( success ) {
					LogUtils.info(FeedbackManager.class, "Request to upload hidden cards was successful.");
					
					// Remove the hidden card info from persistent storage
					mCloudRequestDataDAO.deleteHiddenCardInfos(hiddenCardInfosToUpload);
				} else {
					LogUtils.info(FeedbackManager.class, "Request to upload hidden cards failed. Not clearing queued hidden cards.");
				}
			}
			return success;
			
		}
	}
	
	/**
	 * Notification of a change in the network status.
	 * 
	 */
	@Override
	public void onNetworkStatusChanged() {
		// The callback only hands work to the executor, so it returns without waiting on database
		// reads or network requests.
		mExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.debug(FeedbackManager.class, "Notified of a network status change.");
				
				// Request to send feedback. Feedback will not actually be sent if pre-conditions are not met.
				sendFeedbackToServer();
				sendHiddenCardListToServer();
			}
		});
	}
	
	/**
	 * Makes the request to the cloud to upload a batch of feedback.
	 * 
	 */
	boolean makeFeedbackRequest(List<Feedback> feedback) {
		
		UploadFeedbackRequest uploadFeedbackRequest = new UploadFeedbackRequest(mContext, feedback);
		boolean success = false;
		try {
			// Any exception, including a failed cast or interruption while waiting, counts as
			// failure, so the caller keeps the feedback persisted.
			success = uploadFeedbackRequest.makeRequest().get();
		} catch ( Exception e ) {
			LogUtils.error(FeedbackManager.class, "Request to upload feedback threw an Exception: " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Makes the request to the cloud to upload the hidden card infos.
	 * 
	 * @param hiddenCardInfos
	 * @return
	 */
	boolean makeHiddenCardsRequest(List<HiddenCardInfo> hiddenCardInfos) {
		final UploadHiddenCardsRequest uploadHiddenCardsRequest = new UploadHiddenCardsRequest(mContext, hiddenCardInfos);
		boolean success = false;
		
		try {
			long sequenceNumberReturnedFromServer = uploadHiddenCardsRequest.makeRequest().get();
			// The server result -1 means failure. Any other value is stored as the new
			// hidden-cards sequence number.
			success = sequenceNumberReturnedFromServer != UploadHiddenCardsRequest.REQUEST_FAILED;
			if ( success ) {
				mSequenceNumberManager.setSequenceNumber(SequenceNumberManager.SequenceNumberKey.HIDDEN_CARDS, sequenceNumberReturnedFromServer);
			}
			LogUtils.info(FeedbackManager.class, "After making request to server to upload hidden cards, sequence number = " + sequenceNumberReturnedFromServer + ".");
		} catch ( Exception e ) {
			LogUtils.error(FeedbackManager.class, "Request to upload hidden cards threw an Exception: " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Only DismissalFeedback counts as user-initiated. Null entries are skipped, and a null list
	 * yields false.
	 */
	boolean containsUserInitiatedFeedback(List<Feedback> feedback) {
		if ( feedback != null ) {
			for ( Feedback feedbackItem : feedback ) {
				if ( feedbackItem != null ) {
					if ( feedbackItem instanceof DismissalFeedback ) {
						return true;
					}
				}
			}
		} else {
			LogUtils.warn(this, "Cannot determine if null list contains user-initiated feedback.");
		}
		return false;
	}

	/**
	 * Generate a new list of {@code Feedback} objects from the input feedback wrapper objects. In addition 
	 * to adding all of the input feedback into the output list, this method also checks to see if it should
	 * also queue CardMetdata feedback objects.
	 * 
	 * A single {@code CardMetadataFeedback} object is queued for the card referenced in a new {@code Feedback}
	 * object, unless {@link CloudRequestDataDAO#alreadyPersistedMetadata} shows that Card metadata has already
	 * been queued for Feedback with that request ID. This method calls 
	 * {@link CloudRequestDataDAO#markMetadataPersisted} for each request id whose metadata it adds.
	 * 
	 * @param feedbackWrappers
	 * @return A list of {@code Feedback} objects in the same order as the elements in the input list, with all
	 * of the {@code CardMetadataFeedback} objects inserted right after their feedback, or null for null input.
	 */
	public List<Feedback> processAddMetadataFeedbacks(FeedbackWrapper... feedbackWrappers) {
		// queueFeedback already rejects null and empty input, so this branch is reached only by
		// other callers.
		if (feedbackWrappers == null) {
			LogUtils.warn(this, "Cannot add metadata feedbacks to null input list.");
			return null;
		} else {
			List<Feedback> outputFeedbackList = new ArrayList<Feedback>();
			// Request IDs that got metadata in this call. Two feedbacks for the same request in
			// one batch then yield one metadata item, whatever the DAO reports in between.
			final Set<String> alreadyAddedMetadata = new HashSet<String>();
			
			for(final FeedbackWrapper feedbackWrapper : feedbackWrappers) {
				// A wrapper whose feedback object is null contributes nothing to the output.
				final Feedback feedback = feedbackWrapper.getFeedbackObject();
				if ( feedback != null ) {
					final String requestId = feedback.getRequestId();
					final String cardSource = mCardsDAO.getSourceForRequestId(requestId);
					// Requests unknown to CardsDAO are reported with origin "DEVICE".
					if ( cardSource == null ) {
						feedback.setCardOrigin("DEVICE"); // Write Card source to json request
					} else {
						feedback.setCardOrigin(cardSource); // Write Card source to json request
					}
					
					// The feedback is added before its metadata, so metadata always directly
					// follows the feedback it belongs to.
					outputFeedbackList.add(feedback);

					// Queue card metadata only if this is NOT a Session or CardMetadata type feedback, and does not belong to a request id whose
					// metadata has already been persisted to the db.
					final boolean feedbackIdAlreadyPersisted = alreadyAddedMetadata.contains(feedback.getRequestId()) || mCloudRequestDataDAO.alreadyPersistedMetadata(feedback.getRequestId());
					// Session and metadata feedback never get metadata of their own. For metadata
					// feedback this avoids producing metadata about metadata.
					final boolean validFeedbackTypeForProcessingMetadata = !(feedback instanceof SessionFeedback) && !(feedback instanceof CardMetadataFeedback);
					if ( !feedbackIdAlreadyPersisted && validFeedbackTypeForProcessingMetadata ) {
						final String cardJson = feedbackWrapper.getCard();
						// With no card JSON, no metadata is made and the request ID is not marked.
						// A later feedback for the same request that carries a card can still add
						// metadata.
						if ( !TextUtils.isEmpty(cardJson) ) {
							// If we found a Card, then we also need to queue a CardMetadataFeedback object for the feedback. Otherwise, there's nothing we can do.
							final Feedback metadataFeedback = mFeedbackFactory.newCardMetadataFeedback(feedback, cardJson);
							if ( metadataFeedback != null ) {
								outputFeedbackList.add(metadataFeedback);
								alreadyAddedMetadata.add(feedback.getRequestId());
								// The request is marked only after metadata was actually created.
								// If creation fails, a later feedback for that request can try
								// again.
								mCloudRequestDataDAO.markMetadataPersisted(feedback.getRequestId());
							} else {
								LogUtils.warn(this, "Failed to generate card metadata feedback for feedback of type [" + feedback.getClass().getSimpleName() + "].");
							}
						}
					}
				}
			}
			return outputFeedbackList;
		}
	}    
}
