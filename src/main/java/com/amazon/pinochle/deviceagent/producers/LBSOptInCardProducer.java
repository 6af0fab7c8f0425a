package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;

import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.ActionFactory;
import com.amazon.device.context.card.ui.ActionLink;
import com.amazon.device.context.card.ui.Template9;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.location.LBSSettingChangeListener;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;

import java.util.concurrent.ExecutorService;

/**
 * Produces the card that asks the customer to turn on location services, or location reporting,
 * or to register the device first. Its link sends the ENABLE_LBS broadcast that LBSSettingManager
 * acts on. When it may be shown is the LBSOptInDisplayManager's decision.
 */
public class LBSOptInCardProducer extends CardProducer implements LBSSettingChangeListener {

    static final String PRODUCER_ID = "com.amazon.pinochle.deviceagent.LBSOptionProducer";

    static final String CARD_TYPE = "lbs-optin";

    private static final String CARD_ID = "LBS";

    private static final String ACTION_ENABLE_LBS = "com.amazon.pinochle.deviceagent.action.ENABLE_LBS";

    private final ExecutorService mExecutorService;

    private final LBSOptInDisplayManager mDisplayManager;

    private final LBSSettingManager mLBSSettingManager;

    private final UserAccountManager mUserAccountManager;

    LBSOptInCardProducer(Context context, ExecutorService executorService, LBSOptInDisplayManager displayManager,
            LBSSettingManager lbsSettingManager, UserAccountManager userAccountManager) {
        super(context);
        mExecutorService = executorService;
        mDisplayManager = displayManager;
        mLBSSettingManager = lbsSettingManager;
        mUserAccountManager = userAccountManager;
        mLBSSettingManager.registerListener(this);
    }

    /**
     * Called when the display manager's alarm says the card may be shown again.
     */
    public void displayOptinCard() {
        refresh();
    }

    @Override
    public void refresh() {
        // The display manager is never called while this producer's monitor is held.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mDisplayManager.canDisplayOptinCard(mUserAccountManager.isUserRegistered(), false)) {
                    setStatus(Status.DATA);
                    mDisplayManager.onOptinCardDisplayed();
                } else {
                    setStatus(Status.EMPTY);
                }
            }
        });
    }

    @Override
    public void onMoreCards() {
        refresh();
    }

    @Override
    public void onCardDismissed(String cardType, String cardId) {
        mDisplayManager.onOptinCardDismissed(cardType);
        setStatus(Status.EMPTY);
    }

    @Override
    public void onLBSSettingChanged() {
        if (!mLBSSettingManager.isLocationServicesEnabled() || !mLBSSettingManager.isLocationReportingEnabled()) {
            mDisplayManager.onLBSSettingChanged();
        }
        refresh();
    }

    @Override
    public Card[] getCards() {
        final Status status = mStatus;
        final boolean registered = mUserAccountManager.isUserRegistered();
        if (status != Status.DATA && !(status == Status.EMPTY_CARDS_SHOW_LBS
                && mDisplayManager.canDisplayOptinCard(registered, true))) {
            return new Card[0];
        }
        final Template9.Builder builder;
        if (!registered) {
            builder = new Template9.Builder(mContext.getString(R.string.lbs_title_unregistered),
                    mContext.getString(R.string.lbs_desc_unregistered))
                    .withActionLink(new ActionLink(mContext.getString(R.string.lbs_action_unregistered),
                            ActionFactory.makeAndroidAction("android.settings.ADD_ACCOUNT_SETTINGS", null)));
        } else if (!mLBSSettingManager.isLocationServicesEnabled()) {
            builder = new Template9.Builder(mContext.getString(R.string.lbs_title), mContext.getString(R.string.lbs_desc))
                    .withActionLink(new ActionLink(mContext.getString(R.string.lbs_link_text),
                            ActionFactory.makeAndroidBroadcastAction(ACTION_ENABLE_LBS, mContext.getPackageName())));
        } else {
            builder = new Template9.Builder(mContext.getString(R.string.els_title), mContext.getString(R.string.els_desc))
                    .withActionLink(new ActionLink(mContext.getString(R.string.els_link_text),
                            ActionFactory.makeAndroidBroadcastAction(ACTION_ENABLE_LBS, mContext.getPackageName())));
        }
        return buildCards(CARD_TYPE, CARD_ID + System.currentTimeMillis(), Long.MAX_VALUE, new CardBuilder(),
                builder.withMoreInfoAvailable(false));
    }

    @Override
    public String getProducerId() {
        return PRODUCER_ID;
    }
}
