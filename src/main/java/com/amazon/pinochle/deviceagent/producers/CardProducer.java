package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;
import android.os.Build;

import com.amazon.device.context.ValidationException;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Template;
import com.amazon.pinochle.deviceagent.producers.datasource.CardChangeListener;
import com.amazon.pinochle.deviceagent.producers.datasource.UnreadSmsMessageDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.VipEmailDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.weather.WeatherDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.NewsDigestDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockDataSource;
import com.amazon.pinochle.deviceagent.session.ParentalControlsManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

/**
 * A {@code CardProducer} is responsible for initializing, populating and refreshing the state of a specific card.
 */
public abstract class CardProducer {
    /**
     * The states a {@code CardProducer} may be in.
     */
    public static enum Status {
        /**
         * There is no data that can be used to construct the card.
         */
        EMPTY,
        /**
         * There is data available that is needed to construct the card.
         */
        DATA,
        /**
         * There is no VIP set up on the device (meaning the email card shall not be displayed).
         */
        NO_VIP,
        /**
         * There is no email account set up on the device (meaning the email card shall not be displayed).
         */
        NO_EMAIL_ACCOUNT,
        /**
         * A parental control blocks the card from being displayed.
         */
        PARENTAL_CONTROLS_BLOCKED,

        /**
         * The card is disabled and not showable.
         */
        DISABLED,

        /**
         * There is no content and the [ LBS ] card should be displayed due to partial opt-in.
         */
        EMPTY_CARDS_SHOW_LBS
    }

    /**
     * The application context.
     */
    protected final Context mContext;
    /**
     * The current state of the card.
     */
    protected volatile Status mStatus;
    /**
     * The time when the next card state should be recorded.
     */
    volatile long mCardStateNextRecordTime;
    /**
     * The last card state that was replaced.
     */
    private volatile Map<String, String> mLastCardState;
    /**
     * The set of listeners registered on this card producer.
     */
    private final Set<CardChangeListener> mListeners;

    /**
     * Static factory for a new email card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param applicationContext               The application's context.
     * @param maxDisplayableMessages           The maximum number of messages to be displayed on the card.
     * @param vipEmailDataSource
     * @param sequenceNumberManager
     * @param parentalControlsManager
     * @return A new email card producer.
     */
    public static CardProducer newEmailCard(Context applicationContext, int maxDisplayableMessages,
                                            VipEmailDataSource vipEmailDataSource,
                                            SequenceNumberManager sequenceNumberManager,
                                            ParentalControlsManager parentalControlsManager) {
        // Each factory returns a new producer with no listeners registered; callers must register
        // their own.
        return new EmailCardProducer(applicationContext, maxDisplayableMessages,
                vipEmailDataSource, sequenceNumberManager, parentalControlsManager);
    }

    /**
     * Static factory for a new sms card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param applicationContext               The application's context.
     * @param maxDisplayableMessages           The maximum number of messages to be displayed on the card.
     * @param unreadSmsMessageDataSource
     * @return A new sms card producer.
     */
    public static CardProducer newSmsCard(Context applicationContext, int maxDisplayableMessages,
                                          UnreadSmsMessageDataSource unreadSmsMessageDataSource) {
        return new SmsCardProducer(applicationContext, maxDisplayableMessages, unreadSmsMessageDataSource);
    }

    /**
     * Static factory for a new stockList card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param applicationContext               The application's context.
     * @param stockDataSource
     * @param backgroundExecutor
     * @return A new stockList card producer.
     */
    public static CardProducer newStockListCard(Context applicationContext,
                                                StockDataSource stockDataSource, ExecutorService backgroundExecutor) {
        return new StockListCardProducer(applicationContext, stockDataSource, backgroundExecutor);
    }

    /**
     * Static factory for a new stockNews card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param applicationContext               The application's context.
     * @param stockDataSource
     * @param backgroundExecutor
     * @return A new stockNews card producer.
     */
    public static CardProducer newStockNewsCard(Context applicationContext,
                                                StockDataSource stockDataSource,
                                                ExecutorService backgroundExecutor) {
        return new StockNewsCardProducer(applicationContext, stockDataSource, backgroundExecutor);
    }

    /**
     * Static factory for a new weather card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param applicationContext       The application's context.
     * @param weatherDataSource        The data source used to asynchronously provide weather updates and display weather
     *                                 on the card.
     * @param sequenceNumberManager    sequence number checkpoint tracker
     * @param executorService
     * @return A new weather card producer.
     */
    public static WeatherCardProducer newWeatherCard(Context applicationContext,
                                                     WeatherDataSource weatherDataSource,
                                                     SequenceNumberManager sequenceNumberManager,
                                                     ExecutorService executorService) {
        // Returns the concrete type so callers can reach subclass methods such as onLocaleChanged.
        return new WeatherCardProducer(applicationContext, weatherDataSource, sequenceNumberManager, executorService);
    }

    /**
     * Static factory for a new news digest card producer. The application's context is used in order to
     * avoid leaks.
     *
     * @param appContext
     * @param newsDigestDataSource
     * @param sequenceNumberManager
     * @param backgroundExecutor
     * @return A new news digest card producer.
     */
    public static NewsDigestCardProducer newNewsDigestCard(Context appContext,
                                                           NewsDigestDataSource newsDigestDataSource,
                                                           SequenceNumberManager sequenceNumberManager,
                                                           ExecutorService backgroundExecutor) {
        return new NewsDigestCardProducer(appContext, newsDigestDataSource, sequenceNumberManager, backgroundExecutor);
    }

    /**
     * Constructs a new {@code CardProducer} for the specified {@code context} via the static factory
     * methods. Listeners are stored in a {@link CopyOnWriteArraySet} and must be deregistered explicitly when they
     * are no longer in scope.
     *
     * @param context The application's context.
     */
    CardProducer(final Context context) {
        // Package-private, so producers are created only in this package, through the static
        // factories or subclass constructors.
        mContext = context;
        mListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Notifies the set of listeners of a change in status for this card producer.
     */
    protected synchronized void notifyStatusChange() {
        // Only DATA counts as displayable. Every other status, including EMPTY_CARDS_SHOW_LBS,
        // makes listeners clear the producer's cards.
        switch (mStatus) {
            case DATA:
                notifyOnCardDisplayable();
                break;
            default:
                notifyOnCardNotDisplayable();
                break;
        }
    }

    /**
     * Sets the status of this card producer and notifies listeners of the change.
     *
     * @param newStatus The new status for the card producer.
     */
    protected final synchronized void setStatus(Status newStatus) {
        // Listeners are notified even if newStatus equals the current status, so a repeated DATA
        // pushes the cards again.
        LogUtils.info(this, "Setting new status [" + getProducerId() + "]: " + newStatus);
        // The write and the notification happen under the producer's lock, so listener callbacks
        // run while that lock is held.
        mStatus = newStatus;
        notifyStatusChange();
    }

    /**
     * Unsynchronized read; the volatile field still makes the latest status written by setStatus
     * visible.
     */
    Status getStatus() {
        return mStatus;
    }

    /**
     * Registers a listener for displayable state changes.
     */
    public void registerListener(CardChangeListener listener) {
        // Backed by a set, so registering the same listener twice keeps one entry and it is
        // notified once. Duplicates are judged by the listener's equals.
        mListeners.add(listener);
    }

    /**
     * Removes a previously registered listener.
     */
    public void deregisterListener(CardChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Removes all registered listeners.
     */
    public void deregisterAllListeners() {
        mListeners.clear();
    }

    /**
     * Calls the display callback on each listener of this card producer.
     */
    protected void notifyOnCardDisplayable() {
        // Callbacks run on the caller's thread in registration order. The set is copied on write, so
        // a listener registered or deregistered meanwhile, even from a callback, does not disturb
        // the iteration.
        for (CardChangeListener listener : mListeners) {
            listener.onDisplayable(this);
        }
    }

    /**
     * Calls the not displayable callback on each listener of this card producer.
     */
    protected void notifyOnCardNotDisplayable() {
        for (CardChangeListener listener : mListeners) {
            listener.onNotDisplayable(this);
        }
    }

    /**
     * Method called when a refresh is requested.
     */
    public abstract void refresh();

    /**
     * Method called when a cardMoreInfo event is received.
     */
    public abstract void onMoreCards();

    /**
     * Returns all the cards currently produced by this card producer or an empty array if none
     * are available.
     *
     * @return All the cards currently produced by this card producer or an empty array if none
     *         are available.
     */
    public abstract Card[] getCards();

    /**
     * Returns the producer ID for this card producer.
     *
     * @return The producer ID.
     */
    public abstract String getProducerId();

    /**
     * Builds one card of this producer around the template: instance 1, this device, the device's
     * locale. A card that does not validate is logged and left out.
     *
     * @return the card, or no card.
     */
    protected Card[] buildCards(String type, String cardId, long expiry, CardBuilder cardBuilder,
                                Template.Builder<?, ?> template) {
        try {
            return new Card[] {cardBuilder.withCardId(cardId).withProducer(getProducerId()).withInstanceId("1")
                    .withDeviceId(Build.SERIAL).withCreateTime(System.currentTimeMillis()).withExpiry(expiry)
                    .withTags("@rp").withType(type).withDataLocale(Locale.getDefault().toString())
                    .withTemplates(template.build()).build()};
        } catch (ValidationException e) {
            LogUtils.error(this, "Could not create card of type " + type, e);
            return new Card[0];
        }
    }

    /**
     * Method called when a card is dismissed.
     * @param cardType the type of the card to be dismissed
     * @param cardId the id of the card to be dismissed
     */
    public void onCardDismissed(String cardType, String cardId) {
        // Default is a no-op apart from logging. The card id passes through suppressPii before it
        // is logged.
        LogUtils.debug(this, "CardProducer [" + getProducerId()
                + "] taking no action in response to card dismiss " +
                "[" + cardType + ". " + LogUtils.suppressPii(cardId) + "]");
    }

    /**
     * Determines equality between two card producers. Two card producers are equal if their producer
     * IDs are equal.
     *
     * @param otherObject The object to compare this card producer with.
     * @return true The two objects are the same.
     */
    @Override
    public boolean equals(Object otherObject) {
        // Equality depends only on the producer id, so two instances with the same id are
        // interchangeable in sets and maps. A null producer id makes this throw.
        boolean result = false;
        if (null != otherObject) {
            if (otherObject == this) {
                result = true;
            } else if (otherObject instanceof CardProducer) {
                CardProducer otherCardProducer = (CardProducer) otherObject;
                result = this.getProducerId().equals(otherCardProducer.getProducerId());
            }
        }
        return result;
    }

    /**
     * Returns a hash code for this card producer computed on its producer ID.
     *
     * @return A hash code for this card producer computed on its producer ID.
     */
    @Override
    public int hashCode() {
        // Derived from the producer id alone, consistent with equals.
        int result = 0;
        result += getProducerId().hashCode();
        return result;
    }

    /**
     * Returns the set of registered listeners.
     *
     * @return The set of registered listeners.
     */
    Set<CardChangeListener> getListeners() {
        // Returns the live set, not a copy, so changes made through it affect later notifications.
        return mListeners;
    }
}
