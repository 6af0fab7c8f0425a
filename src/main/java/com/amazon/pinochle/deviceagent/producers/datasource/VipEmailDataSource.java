/*
 * Reads the e-mail provider's VIP conversation view and turns its rows into EmailMessage objects
 * for a missed-messages summary. Changes reach it two ways: changes under the provider's notifier
 * URI arrive through onObservedContentChanged, and updates from the PersonalMetadataDataSource
 * arrive through onDataSourceUpdated. Both simply tell its own listeners to read again. hasVips
 * and getMissedMessages each run a fresh query through the shared query helper, which returns null
 * instead of throwing, and each closes its cursor before returning. readMessage looks up each
 * row's sender in the contact data source, so the summary shows a known name wherever there is
 * one.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager.SequenceNumberKey;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread conversations from the customer's VIP senders, as the e-mail app's provider lists them
 * in its VIP view. Only conversations after the VIP e-mail checkpoint count.
 */
public class VipEmailDataSource extends ObservableDataSource implements DataSource.DataSourceListener {

    /**
     * Every query reads this URI, which is built by appending the VIP view path to the provider's
     * base content URI.
     */
    private static final Uri VIP_CONVERSATIONS_URI = Uri.withAppendedPath(BaseEmailContent.CONTENT_URI,
            BaseEmailContent.UriPaths.CONVERSATION_VIEW_VIP);

    private final PersonalMetadataDataSource mPersonalMetadataDataSource;

    private final SequenceNumberManager mSequenceNumberManager;

    public VipEmailDataSource(Context context, PersonalMetadataDataSource personalMetadataDataSource,
            Handler backgroundHandler, SequenceNumberManager sequenceNumberManager) {
        // The superclass watches the notifier URI passed here, not the VIP view URI used for
        // queries; a change under it calls onObservedContentChanged.
        super(VipEmailDataSource.class.getSimpleName(), context, backgroundHandler, BaseEmailContent.CONTENT_NOTIFIER_URI);
        mPersonalMetadataDataSource = personalMetadataDataSource;
        mSequenceNumberManager = sequenceNumberManager;
        // Registration comes after both fields are set, so a callback that arrives at once finds
        // them ready. Contact updates trigger a new notification because sender names in the
        // messages come from that source.
        mPersonalMetadataDataSource.registerListener(this);
    }

    @Override
    protected void onObservedContentChanged(Uri contentUri) {
        notifyListeners();
    }

    @Override
    public void onDataSourceUpdated(String dataSourceName) {
        notifyListeners();
    }

    /**
     * @return whether the VIP view has any conversation, read or not; it has none while the
     *         customer has no VIP senders.
     */
    public boolean hasVips() {
        Cursor cursor = query(null, null);
        try {
            // A null cursor means the query failed, and it counts as having no VIPs.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return the newest unread VIP conversations, at most max of them, and how many more there are.
     */
    public MissedMessages<EmailMessage> getMissedMessages(int max) {
        // Only rows whose record id is above this checkpoint are read, so rows at or below it are
        // never reported again.
        final long checkpoint = mSequenceNumberManager.getSequenceNumber(SequenceNumberKey.VIP_EMAIL_CHECKPOINT);
        final List<EmailMessage> messages = new ArrayList<EmailMessage>();
        int total = 0;
        // Rows come back newest first, so stopping after max rows keeps the newest ones; the two
        // values are bound as strings to the two placeholders.
        Cursor cursor = query(BaseEmailContent.ConversationColumns.FLAG_READ + " = ? AND "
                + BaseEmailContent.RECORD_ID + " > ?",
                new String[] {String.valueOf(BaseEmailContent.BaseMessage.UNREAD), String.valueOf(checkpoint)});
        if (cursor != null) {
            try {
                // total counts every matching row, including the rows past max that are never
                // read.
                total = cursor.getCount();
                while (messages.size() < max && cursor.moveToNext()) {
                    messages.add(readMessage(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        // Example: 7 unread rows past the checkpoint with max 3 give 3 messages and 4 more. A max
        // of 0 or less gives no messages and all 7 as more. A failed query gives no messages and 0
        // more.
        return new MissedMessages<EmailMessage>(messages, total - messages.size(), checkpoint);
    }

    /**
     * Builds one message from the cursor's current row; the caller moves the cursor and closes it.
     */
    private EmailMessage readMessage(Cursor cursor) {
        final String senderEmail = cursor.getString(BaseEmailContent.BaseConversation.VIEW_SENDER_EMAIL_COLUMN);
        final String displayName = cursor.getString(BaseEmailContent.BaseConversation.VIEW_DISPLAY_NAME_COLUMN);
        PersonalMetadata sender = mPersonalMetadataDataSource.fetchByEmail(senderEmail, displayName);
        // When no contact matches, a plain PersonalMetadata takes its place, named by the display
        // name, or by the e-mail address when the display name is null.
        if (sender == null) {
            sender = new PersonalMetadata(displayName != null ? displayName : senderEmail, 0, null);
        }
        return new EmailMessage(cursor.getLong(BaseEmailContent.BaseConversation.VIEW_TIMESTAMP_COLUMN),
                cursor.getInt(BaseEmailContent.BaseConversation.VIEW_MESSAGE_COUNT_COLUMN),
                cursor.getLong(BaseEmailContent.BaseConversation.VIEW_MAILBOX_ID_COLUMN),
                cursor.getLong(BaseEmailContent.BaseConversation.VIEW_ACCOUNT_ID_COLUMN),
                cursor.getLong(BaseEmailContent.BaseConversation.VIEW_MESSAGE_ID_COLUMN),
                cursor.getString(BaseEmailContent.BaseConversation.VIEW_SUBJECT_COLUMN),
                cursor.getString(BaseEmailContent.BaseConversation.VIEW_SNIPPET_COLUMN),
                senderEmail, sender);
    }

    /**
     * Runs the VIP view query with the given filter, newest first, and returns the open cursor,
     * which the caller must close.
     */
    private Cursor query(String selection, String[] selectionArgs) {
        try {
            return mContext.getContentResolver().query(VIP_CONVERSATIONS_URI, BaseEmailContent.BaseConversation.VIEW_PROJECTION,
                    selection, selectionArgs, BaseEmailContent.ConversationColumns.TIMESTAMP + " DESC");
        } catch (RuntimeException e) {
            // Any RuntimeException from the resolver or the provider is logged and becomes null,
            // so callers treat a failed query as an empty result.
            LogUtils.warn(this, "Cannot query VIP conversations", e);
            return null;
        }
    }
}
