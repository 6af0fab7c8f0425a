package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;

import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.ActionFactory;
import com.amazon.device.context.card.ui.Template1;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.MissedMessages;
import com.amazon.pinochle.deviceagent.producers.datasource.SmsMessage;
import com.amazon.pinochle.deviceagent.producers.datasource.UnreadSmsMessageDataSource;
import com.amazon.pinochle.deviceagent.utils.PDAConstants;


/**
 * Produces the card of unread text messages.
 */
public class SmsCardProducer extends CardProducer implements DataSource.DataSourceListener {

    static final String PRODUCER_ID = "com.amazon.scrod";

    static final String CARD_TYPE = "unread";

    private static final long EXPIRY_TIME_MS = 24L * 60 * 60 * 1000;

    private final int mMaxDisplayableMessages;

    private final UnreadSmsMessageDataSource mUnreadSmsMessageDataSource;

    private volatile MissedMessages<SmsMessage> mMissedMessages;

    SmsCardProducer(Context context, int maxDisplayableMessages, UnreadSmsMessageDataSource unreadSmsMessageDataSource) {
        super(context);
        mMaxDisplayableMessages = maxDisplayableMessages;
        mUnreadSmsMessageDataSource = unreadSmsMessageDataSource;
        mUnreadSmsMessageDataSource.registerListener(this);
    }

    @Override
    public void onDataSourceUpdated(String dataSourceName) {
        refresh();
    }

    @Override
    public void refresh() {
        mMissedMessages = mUnreadSmsMessageDataSource.getMissedMessages(mMaxDisplayableMessages);
        setStatus(mMissedMessages.getMissedMessages().isEmpty() ? Status.EMPTY : Status.DATA);
    }

    @Override
    public void onMoreCards() {
        refresh();
    }

    @Override
    public Card[] getCards() {
        final MissedMessages<SmsMessage> missedMessages = mMissedMessages;
        if (mStatus != Status.DATA || missedMessages == null) {
            return new Card[0];
        }
        final String more = missedMessages.hasMoreMessages() ? mContext.getResources().getQuantityString(
                R.plurals.talkbackMoreSms, missedMessages.getMoreMessagesCount(), missedMessages.getMoreMessagesCount())
                : null;
        final Template1.Builder builder = new Template1.Builder(mContext.getString(R.string.sms_card_settings_name),
                null, null, null, more, ActionFactory.makeAndroidAction("android.intent.action.VIEW",
                        PDAConstants.ThreadsColumns.CONVERSATIONS_CONTENT_URI + "/"
                                + missedMessages.getMissedMessages().get(0).getThreadId()))
                .withMoreTitle(mContext.getString(R.string.messaging_more_title))
                .withMoreDescription(mContext.getString(R.string.messaging_more_description));
        for (SmsMessage message : missedMessages.getMissedMessages()) {
            final String sender = message.getSenderMetadata() != null ? message.getSenderMetadata().getDisplayName()
                    : message.getPhoneNumber();
            builder.withItem(sender, message.getMessageBody(), message.getImageInMessage());
        }
        return buildCards(CARD_TYPE, CARD_TYPE, System.currentTimeMillis() + EXPIRY_TIME_MS, new CardBuilder(), builder);
    }

    @Override
    public String getProducerId() {
        return PRODUCER_ID;
    }
}
