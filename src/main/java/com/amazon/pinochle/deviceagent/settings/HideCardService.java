/*
 * Hides one card on request by copying the intent's "card_producer" and "card_type" extras into a
 * HiddenCardInfo marked HIDDEN and passing it to the shared CardReconciler. A missing intent,
 * missing extras or a null producer or type stops the work with a warning log. As an
 * IntentService, requests run one at a time off the main thread.
 */
package com.amazon.pinochle.deviceagent.settings;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.feedback.HiddenStatus;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.HiddenCardInfo;

/**
 * Service that hides cards in response to a request.
 */
public class HideCardService extends IntentService {
    private static final String TAG = HideCardService.class.getSimpleName();

    /**
     * Default constructor used by Android system.
     */
    public HideCardService() {
        super(HideCardService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            LogUtils.warn(this, "Cannot process null intent.");
        } else {
            final Bundle extras = intent.getExtras();

            if (extras == null) {
                LogUtils.warn(this, "Cannot process intent with null extras.");
            } else {
                // Both lookups default to null, so an absent key falls into the warning branch
                // below and no record is built.
                final String producer = extras.getString("card_producer", null);
                final String type = extras.getString("card_type", null);

                if (producer == null || type == null) {
                    LogUtils.warn(this, "Cannot process intent with null producer [" + producer + "] or null type [" + type + "].");
                } else {
                    final HiddenCardInfo cardInfo = new HiddenCardInfo();
                    cardInfo.setCardProducer(producer);
                    cardInfo.setCardType(type);
                    // This sets HIDDEN, not the HIDDEN_SETTINGS status that the card settings
                    // screen sets.
                    cardInfo.setHiddenStatus(HiddenStatus.HIDDEN.toString());
                    final CardReconciler cardReconciler = CardReconciler.getSingletonInstance(this.getApplicationContext());
                    cardReconciler.hideCard(cardInfo);
                }
            }
        }
    }
}
