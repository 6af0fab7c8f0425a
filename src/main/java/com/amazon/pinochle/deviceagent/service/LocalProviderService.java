package com.amazon.pinochle.deviceagent.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardParser;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.cloud.JsonTypesConverter;
import com.amazon.pinochle.deviceagent.producers.CardProducerManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import org.json.JSONException;

/**
 * An {@code IntentService} which receives card updates from local providers and hands them to the
 * {@link CardReconciler}.
 */
public class LocalProviderService extends IntentService {
    // define log tag
    private static final String TAG = LocalProviderService.class.getSimpleName();

    /**
     * Creates an instance.
     */
    public LocalProviderService() {
        super(LocalProviderService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // All inputs arrive as extras. Without extras no action can be handled, so the intent is
        // dropped after a warning.
        final Bundle extras = intent.getExtras();

        if (extras == null) {
            LogUtils.warn(this, "No extras provided. Cannot process update.");
        } else {
            final String action = intent.getAction();
            final String sourceId = extras.getString("source_id", null);
            final String cardsString = extras.getString("cards", null);
            final String cardType = extras.getString("card_type", null);
            final String cardId = extras.getString("card_id", null);

            // This stays null for actions that carry only a card type and id, such as delete.
            final Card[] parsedCards;

            // Add/update, replace-all and dismiss carry card JSON and need both a source id and
            // the cards string. If either is missing, the whole update is dropped.
            if (shouldParseCards(action)) {
                if (sourceId == null || cardsString == null) {
                    LogUtils.warn(this, "Source ID or cardString is null. Cannot process update.");
                    return;
                }
                try {
                    /**
                     * CardString contains card data in JSON format. Parse that into local Card objects
                     */
                    final JsonTypesConverter converter = new JsonTypesConverter(
                            PinochleDeviceAgentApplication.getMetricsManager());
                    // Card JSON arrives in the server format and is converted to the device format
                    // before the cards are extracted.
                    final String updatedCard = converter.convertServerToDevice(cardsString);
                    parsedCards = CardParser.extractCards(updatedCard);
                } catch (final JSONException e) {
                    LogUtils.error(this, "Failed to parse card data for action " + intent.getAction()
                            + " from source " + sourceId + " into a valid JSON object.");
                    return;
                }
            } else {
                parsedCards = null;
            }

            // The action is matched again here. A null or unknown action falls through to the
            // warning branch.
            final CardReconciler cardReconciler = CardReconciler.getSingletonInstance(getApplicationContext());
            if (ContextCardPrivateConstants.Action.ADD_UPDATE_CARDS.toString().equals(action)) {
                logCardReceiveMetrics(parsedCards);
                cardReconciler.addCards(sourceId, parsedCards);
            } else if (ContextCardPrivateConstants.Action.DELETE_CARDS.toString().equals(action)) {
                // Delete uses only the source id, card type and card id from the extras. No card
                // JSON is parsed for it.
                cardReconciler.deleteCards(sourceId, cardType, cardId);
            } else if (ContextCardPrivateConstants.Action.REPLACE_ALL_CARDS.toString().equals(action)) {
                logCardReceiveMetrics(parsedCards);
                // Replace-all passes card type and id as well as the parsed cards. Only the source
                // id and cards string are required before this point.
                cardReconciler.replaceAllCards(sourceId, cardType, cardId, parsedCards);
            } else if (ContextCardPrivateConstants.Action.DISMISS_CARDS.toString().equals(action)) {
                // Local producers are told first, then the reconciler dismisses the cards, and
                // then other clients hear about it by broadcast.
                notifyLocalProducers(parsedCards);
                cardReconciler.dismissCards(parsedCards);
                notifyCardsDismissed(parsedCards);
            } else {
                LogUtils.warn(this, "Don't know how to handle action " + action + ".");
            }
        }
    }

    /**
     * Notify local producers that the cards have been dismissed.
     *
     * @param dismissedCards
     *            card(s) to be dismissed from local producers.
     */
    private void notifyLocalProducers(final Card... dismissedCards) {
        // A null array and null elements are skipped.
        if (dismissedCards != null) {
            for (final Card dismissedCard : dismissedCards) {
                if (dismissedCard != null) {
                    CardProducerManager.getInstance().onCardDismissed(dismissedCard.getProducer(),
                            dismissedCard.getType(), dismissedCard.getCardId());
                }
            }
        }
    }

    /**
     * When we get card actions, some of them are dealing with card data, some are not and instead just sent down the
     * card id and card type from which we can identify them. In case card data has to be processed, parse it, else
     * no need to parse at all.
     *
     * @param action
     *            The action that received.
     * @return boolean to tell the type of action received.
     */
    private boolean shouldParseCards(final String action) {
        // This must list exactly the actions that read parsedCards below. An action left out here
        // would reach them with null.
        return !TextUtils.isEmpty(action)
                && (action.equals(ContextCardPrivateConstants.Action.ADD_UPDATE_CARDS.toString())
                        || action.equals(ContextCardPrivateConstants.Action.REPLACE_ALL_CARDS.toString()) || action
                            .equals(ContextCardPrivateConstants.Action.DISMISS_CARDS.toString()));
    }

    /**
     * Logs the metrics for each of the card of given types received by the client
     * 
     * @param cards
     *            the incoming cards which needs to be logged
     */
    private void logCardReceiveMetrics(final Card... cards) {
        // Each card with a type is counted once under its own type and once under LocalCard_ALL.
        // For example, two "weather" cards add 2 to LocalCard_weather and 2 to LocalCard_ALL. A
        // card with an empty type is logged and not counted.
        for (final Card card : cards) {
            if (!TextUtils.isEmpty(card.getType())) {
                final String metricName = String.format("LocalCard_%s", card.getType());
                PinochleDeviceAgentApplication.getMetricsManager().incrementAndRecordCounter(TAG, metricName, 1);

                PinochleDeviceAgentApplication.getMetricsManager().incrementAndRecordCounter(TAG,
                        "LocalCard_ALL", 1);
            } else {
                LogUtils.error(this, "Invalid card type passed");
            }
        }
    }

    /**
     * Notifies all clients in the notification ecosystem of a card dismissal.
     * 
     * @param dismissedCards
     *            The card dismissed.
     */
    private void notifyCardsDismissed(final Card... dismissedCards) {
        // A null array and null elements are skipped.
        if (dismissedCards != null) {
            final ExtTypesHelper extTypesHelper = new ExtTypesHelper();

            for (final Card dismissedCard : dismissedCards) {
                if (dismissedCard != null) {
                    try {
                        // If one card fails to marshal, the failure is logged and the loop goes on
                        // with the remaining cards.
                        final String cardImpl = extTypesHelper.writeCardAsString(dismissedCard);
                        final Intent dismissIntent = new Intent("com.amazon.pinochle.api.ON_DISMISS_CARD");
                        // This lets the broadcast reach apps that are in the stopped state.
                        dismissIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        // The producer name is added as a category, so only receivers whose filter
                        // includes that producer match.
                        dismissIntent.addCategory(dismissedCard.getProducer());
                        dismissIntent.putExtra("cards", cardImpl);

                        sendBroadcast(dismissIntent, Manifest.permission.PINOCHLE_ACCESS);
                    } catch (final ProcessingException e) {
                        LogUtils.error(this, "Failed to marshal (" + dismissedCard.getProducer() + ", "
                                + dismissedCard.getType() + ", " + dismissedCard.getCardId() + ", "
                                + dismissedCard.getInstanceId() + ").", e);
                    }
                }
            }
        }
    }
}
