package com.amazon.pinochle.deviceagent.producers.datasource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager.SequenceNumberKey;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.PDAConstants.TextBasedSmsColumns;
import com.amazon.pinochle.deviceagent.utils.PDAConstants.ThreadsColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unread SMS and MMS messages from the telephony store, after the unread SMS checkpoint.
 */
public class UnreadSmsMessageDataSource extends ObservableDataSource implements DataSource.DataSourceListener {

    private static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");

    private static final String UNREAD_AFTER_CHECKPOINT = TextBasedSmsColumns.READ + " = ? AND "
            + TextBasedSmsColumns._ID + " > ?";

    private final PersonalMetadataDataSource mPersonalMetadataDataSource;

    private final SequenceNumberManager mSequenceNumberManager;

    public UnreadSmsMessageDataSource(Context context, PersonalMetadataDataSource personalMetadataDataSource,
            Handler backgroundHandler, SequenceNumberManager sequenceNumberManager) {
        super(UnreadSmsMessageDataSource.class.getSimpleName(), context, backgroundHandler,
                ThreadsColumns.MMSSMS_CONTENT_URI);
        mPersonalMetadataDataSource = personalMetadataDataSource;
        mSequenceNumberManager = sequenceNumberManager;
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
     * @return the newest unread messages, at most max of them, and how many more there are.
     */
    public MissedMessages<SmsMessage> getMissedMessages(int max) {
        final long checkpoint = mSequenceNumberManager.getSequenceNumber(SequenceNumberKey.UNREAD_SMS_CHECKPOINT);
        final String[] selectionArgs = {"0", String.valueOf(checkpoint)};
        final List<SmsMessage> messages = new ArrayList<SmsMessage>();

        Cursor sms = query(TextBasedSmsColumns.CONTENT_URI, new String[] {TextBasedSmsColumns._ID,
                TextBasedSmsColumns.DATE, TextBasedSmsColumns.BODY, TextBasedSmsColumns.ADDRESS,
                TextBasedSmsColumns.THREAD_ID}, UNREAD_AFTER_CHECKPOINT, selectionArgs);
        if (sms != null) {
            try {
                while (sms.moveToNext()) {
                    final String address = sms.getString(3);
                    messages.add(new SmsMessage(sms.getString(0), sms.getLong(1), sms.getString(2), null, address,
                            sms.getString(4), mPersonalMetadataDataSource.fetchByPhoneNumber(address)));
                }
            } finally {
                sms.close();
            }
        }

        Cursor mms = query(MMS_CONTENT_URI, new String[] {ThreadsColumns.MMS_ID, ThreadsColumns.DATE,
                TextBasedSmsColumns.THREAD_ID}, UNREAD_AFTER_CHECKPOINT, selectionArgs);
        if (mms != null) {
            try {
                while (mms.moveToNext()) {
                    messages.add(readMms(mms.getString(0), mms.getLong(1), mms.getString(2)));
                }
            } finally {
                mms.close();
            }
        }

        // SmsMessage orders the newest first.
        Collections.sort(messages);
        final List<SmsMessage> displayed = new ArrayList<SmsMessage>(messages.subList(0, Math.min(max, messages.size())));
        return new MissedMessages<SmsMessage>(displayed, messages.size() - displayed.size(), checkpoint);
    }

    /**
     * Reads the text and the first image of an MMS from its parts. MMS dates are in seconds.
     */
    private SmsMessage readMms(String mmsId, long dateSeconds, String threadId) {
        String text = null;
        String imagePath = null;
        Cursor parts = query(ThreadsColumns.MULTIPART_MMS_URI, new String[] {ThreadsColumns.MMS_TYPE,
                ThreadsColumns.MMS_TEXT, ThreadsColumns.MMS_DATA}, "mid = ?", new String[] {mmsId});
        if (parts != null) {
            try {
                while (parts.moveToNext()) {
                    final String type = parts.getString(0);
                    if (ThreadsColumns.PLAIN_TEXT_TYPE.equals(type) && text == null) {
                        text = parts.getString(1);
                    } else if (type != null && type.startsWith(ThreadsColumns.IMAGE_TYPE_PREFIX) && imagePath == null) {
                        imagePath = parts.getString(2);
                    }
                }
            } finally {
                parts.close();
            }
        }
        final PersonalMetadata sender = mPersonalMetadataDataSource.fetchByMmsId(mmsId);
        return new SmsMessage(mmsId, dateSeconds * 1000L, text, imagePath, sender.getDisplayName(), threadId, sender);
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        try {
            return mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        } catch (RuntimeException e) {
            LogUtils.warn(this, "Cannot query " + uri, e);
            return null;
        }
    }
}
