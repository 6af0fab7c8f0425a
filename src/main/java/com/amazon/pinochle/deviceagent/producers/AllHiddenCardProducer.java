/*
 * Builds a single card, which cannot be dismissed, whose one action link opens this app's
 * SettingsActivity. getCards joins the metadata from getBaseCardBuilder with the Template9 from
 * getTemplate, whose link comes from createAction. Any validation failure becomes an empty array.
 * The only state is the context, used for strings and the package name.
 */
package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;

import com.amazon.device.context.ValidationException;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.ActionLink;
import com.amazon.device.context.card.ui.AndroidIntentAction;
import com.amazon.device.context.card.ui.Template9;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.settings.SettingsActivity;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Produces a non-dismissable "all hidden" card whose action link opens the settings screen.
 */
public class AllHiddenCardProducer {

    private static final String TAG = AllHiddenCardProducer.class.getSimpleName();

    /**
     * Only a prefix: getBaseCardBuilder appends the current time in milliseconds, so a build at
     * time 1000 gets ID "LBS1000".
     */
    private static final String CARD_ID = "LBS";
    private static final String PRODUCER_ID = "com.amazon.pinochle.deviceagent.AllHiddenProducer";
    private static final String CARD_TYPE = "all-hidden";
    private static final String INSTANCE_ID = "1";

    private final Context mContext;

    public AllHiddenCardProducer(Context context) {
        mContext = context;
    }

    public Card[] getCards() {
        Card card = null;
        try {
            // getTemplate runs before build and either may throw, so any failure leaves card null.
            card = this.getBaseCardBuilder()
                    .withTemplates(this.getTemplate())
                    .build();
        } catch (ValidationException e) {
            LogUtils.error(this, "Could not create OptIn card", e);
        }

        // An empty array rather than null lets callers iterate without a check.
        return (card == null ? new Card[] {} : new Card[]{card});
    }

    private CardBuilder getBaseCardBuilder() {
        // The ID suffix reads the clock a second time, so it can be a millisecond past createTime.
        // The device ID is a new random UUID on every build.
        long createTime = System.currentTimeMillis();
        return new CardBuilder()
                // Card ID is made unique per build by appending the current time.
                .withCardId(CARD_ID + System.currentTimeMillis())
                .withProducer(PRODUCER_ID)
                .withInstanceId(INSTANCE_ID)
                .withDeviceId(UUID.randomUUID().toString())
                .withCreateTime(createTime)
                // Card never expires on its own
                .withExpiry(Long.MAX_VALUE)
                .withTags("@rp")
                .withType(CARD_TYPE)
                .withDataLocale(Locale.getDefault().toString());
    }

    private Template9 getTemplate()
            throws ValidationException {

        // The strings are read on each call, so every new card uses the context's current
        // resources.
        final String message = mContext.getString(R.string.all_hidden_title);

        final String warning = mContext.getString(R.string.all_hidden_desc);

        final String ctaTextRevert = mContext.getString(R.string.all_hidden_action);

        return new Template9.Builder(message, warning)
                .withActionLink(new ActionLink(ctaTextRevert, createAction()))
                .withMoreInfoAvailable(false)
                .withIsDismissable(false)
                .build();
    }

    /**
     * Create the Action object containing an intent that launches the settings Activity
     * when the associated button is clicked.
     *
     * @return an action to launch an intent to show the settings page
     */
    private Action createAction() {
        final AndroidIntentAction androidIntentAction = new AndroidIntentAction();
        // The component names this app's own package, so the intent targets SettingsActivity
        // explicitly.
        androidIntentAction.setComponent(mContext.getPackageName(), SettingsActivity.class.getName());
        return androidIntentAction;
    }
}
