package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;

import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.ActionFactory;
import com.amazon.device.context.card.ui.Template1;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.EmailMessage;
import com.amazon.pinochle.deviceagent.producers.datasource.MissedMessages;
import com.amazon.pinochle.deviceagent.producers.datasource.VipEmailDataSource;
import com.amazon.pinochle.deviceagent.session.ParentalControlsManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;


/**
 * Produces the card of unread mail from the customer's VIP senders.
 */
public class EmailCardProducer extends CardProducer implements DataSource.DataSourceListener {

    static final String PRODUCER_ID = "com.android.email";

    static final String CARD_TYPE = "unreadEmail";

    private static final long EXPIRY_TIME_MS = 24L * 60 * 60 * 1000;

    private final int mMaxDisplayableMessages;

    private final VipEmailDataSource mVipEmailDataSource;

    private final ParentalControlsManager mParentalControlsManager;

    private volatile MissedMessages<EmailMessage> mMissedMessages;

    EmailCardProducer(Context context, int maxDisplayableMessages, VipEmailDataSource vipEmailDataSource,
            SequenceNumberManager sequenceNumberManager, ParentalControlsManager parentalControlsManager) {
        super(context);
        mMaxDisplayableMessages = maxDisplayableMessages;
        mVipEmailDataSource = vipEmailDataSource;
        mParentalControlsManager = parentalControlsManager;
        mVipEmailDataSource.registerListener(this);
    }

    @Override
    public void onDataSourceUpdated(String dataSourceName) {
        refresh();
    }

    @Override
    public void refresh() {
        final Status status;
        if (mParentalControlsManager.isPackageDisabled(ParentalControlsManager.Application.EMAIL)) {
            status = Status.PARENTAL_CONTROLS_BLOCKED;
        } else if (!mVipEmailDataSource.hasEmailAccount()) {
            status = Status.NO_EMAIL_ACCOUNT;
        } else if (!mVipEmailDataSource.hasVips()) {
            status = Status.NO_VIP;
        } else {
            mMissedMessages = mVipEmailDataSource.getMissedMessages(mMaxDisplayableMessages);
            status = mMissedMessages.getMissedMessages().isEmpty() ? Status.EMPTY : Status.DATA;
        }
        setStatus(status);
    }

    @Override
    public void onMoreCards() {
        refresh();
    }

    @Override
    public Card[] getCards() {
        final MissedMessages<EmailMessage> missedMessages = mMissedMessages;
        if (mStatus != Status.DATA || missedMessages == null) {
            return new Card[0];
        }
        final String badge = missedMessages.hasMoreMessages() ? mContext.getString(
                R.string.email_more_than_x_messages_badge_text, missedMessages.getMoreMessagesCount()) : null;
        final Template1.Builder builder = new Template1.Builder(mContext.getString(R.string.email_card_settings_name),
                null, null, null, badge, ActionFactory.makeAndroidPackageAction(PRODUCER_ID))
                .withMoreTitle(mContext.getString(R.string.email_more_title))
                .withMoreDescription(mContext.getString(R.string.email_more_description));
        for (EmailMessage message : missedMessages.getMissedMessages()) {
            final String subject = message.getSubject() == null || message.getSubject().isEmpty()
                    ? mContext.getString(R.string.no_subject) : message.getSubject();
            builder.withItem(message.getSenderMetadata().getDisplayName(), subject,
                    message.getSenderMetadata().getAvatarUri());
        }
        return buildCards(CARD_TYPE, CARD_TYPE, System.currentTimeMillis() + EXPIRY_TIME_MS, new CardBuilder(), builder);
    }

    @Override
    public String getProducerId() {
        return PRODUCER_ID;
    }
}
