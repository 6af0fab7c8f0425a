package com.amazon.pinochle.deviceagent.producers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.producers.datasource.CardChangeListener;
import com.amazon.pinochle.deviceagent.producers.datasource.PersonalMetadataDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.UnreadSmsMessageDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.VipEmailDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.weather.WeatherDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.NewsDigestDataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockDataSource;
import com.amazon.pinochle.deviceagent.session.CountryManager;
import com.amazon.pinochle.deviceagent.session.LocaleChangeListener;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.session.ParentalControlsManager;
import com.amazon.pinochle.deviceagent.session.RetailDemoManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.LowPriorityBackgroundExecutorService;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.preferences.WeatherSharedPreferences;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Manager class for the card producers (email, sms, weather, LBS opt-in and, when the Yahoo
 * content provider is installed, stock and news digest).
 * <p>
 * Implements the singleton pattern.
 */
public class CardProducerManager implements LocaleChangeListener {
    /**
     * Maximum number of e-mail messages to display on the card.
     */
    private static final int MAX_DISPLAYABLE_EMAIL_MESSAGES = 3;
    /**
     * Maximum number of sms messages to display on the card.
     */
    private static final int MAX_DISPLAYABLE_SMS_MESSAGES = 3;
    /**
     * Delay before refreshing the e-mail card after the set of accounts is updated.
     */
    private static final long ACCOUNT_REFRESH_DELAY = 1500;
    /**
     * The singleton instance of the card producer manager.
     */
    private static CardProducerManager sInstance;
    /**
     * The application's context.
     */
    private final Context mContext;

    /**
     * The Yahoo! content provider name
     */
    protected static final String YAHOO_CLIENT_PROVIDER_NAME = "com.yahoo.datastore";
    /**
     * Card change listener that updates the card via the card service when the card's displayable
     * state changes.
     */
    private final CardChangeListener mCardChangeListener = new CardChangeListener() {
        @Override
        public void onDisplayable(CardProducer cardProducer) {
            // Displayable: the producer's current cards are pushed as a replace-all under its
            // producer id.
            replaceAllCards(cardProducer.getProducerId(), cardProducer.getCards());
        }

        @Override
        public void onNotDisplayable(CardProducer cardProducer) {
            // Not displayable: a replace-all with no cards clears everything published under that
            // producer id.
            replaceAllCards(cardProducer.getProducerId());
        }
    };
    /**
     * Listener responsible for initiating refreshes of the card when the set of email accounts
     * is updated.
     */
    private final OnAccountsUpdateListener mAccountUpdateListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // Each accounts update posts its own delayed refresh, so a burst of three updates
            // causes three email refreshes, each about 1500 ms after its update.
            mBackgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmailCardProducer.refresh();
                }
            }, ACCOUNT_REFRESH_DELAY);
        }
    };
    /**
     * Handler used in conjunction with the background thread.
     */
    private final Handler mBackgroundHandler;
    /**
     * Monitor for parental controls.
     */
    private final ParentalControlsManager mParentalControlsManager;

    /**
     * Provides and manages record sequence number checkpoints for email and SMS cards.
     */
    private final SequenceNumberManager mSequenceNumberManager;
    private final CardReconciler mCardReconciler;
    private final AccountManager mAccountManager;
    private final PersonalMetadataDataSource mPersonalMetadataDataSource;
    /**
     * Data source that is updated when the set of email messages received from the server for VIP
     * contacts is refreshed.
     */
    private final VipEmailDataSource mVipEmailDataSource;
    /**
     * The card producer for the email card.
     */
    private final CardProducer mEmailCardProducer;

    /**
     * Data source for unread sms messages.
     */
    private final UnreadSmsMessageDataSource mUnreadSmsDataSource;
    /**
     * The card producer for the sms card.
     */
    private final CardProducer mSmsCardProducer;
    /**
     * The data source used by the weather card to get weather updates.
     */
    private final WeatherDataSource mWeatherDataSource;
    /**
     * The card producer for the weather card.
     */
    private final WeatherCardProducer mWeatherCardProducer;
    private final LBSOptInCardProducer mLBSOptInCardProducer;

    /**
     * Data source to get stock data.
     */
    private StockDataSource mStockDataSource;
    /**
     * The card producer for the stock list card.
     */
    private CardProducer mStockListCardProducer;
    /**
     * The card producer for the stock news card.
     */
    private CardProducer mStockNewsCardProducer;
    /**
     * The data source used by the news card to get yahoo digest.
     */
    private NewsDigestDataSource mNewsDigestDataSource;
    private NewsDigestCardProducer mNewsDigestCardProducer;
    /**
     * Receiver for onMoreCards events.
     */
    private final BroadcastReceiver mOnMoreCardsBroadcastReceiver;

    /**
     * Constructs a new instance of the {@code CardProducerManager}.
     *
     * @param appContext    the application's context
     * @param handler background handler to asynchronously fetch card sources and avoid ANR's
     */
    CardProducerManager(Context appContext, Handler handler) {
        mContext = appContext;
        mBackgroundHandler = handler;
        // These helpers get the application context, so they do not hold on to the context that
        // was passed in.
        mParentalControlsManager = new ParentalControlsManager(mContext.getApplicationContext());
        mSequenceNumberManager = PinochleDeviceAgentApplication.getSequenceNumberManager(mContext.getApplicationContext());
        mCardReconciler = CardReconciler.getSingletonInstance(mContext.getApplicationContext());
        mAccountManager = AccountManager.get(mContext);

        // Initialize email card
        mPersonalMetadataDataSource = new PersonalMetadataDataSource(mContext, handler, new CountryManager(mContext));
        mVipEmailDataSource =
                new VipEmailDataSource(mContext, mPersonalMetadataDataSource, mBackgroundHandler, mSequenceNumberManager);
        mEmailCardProducer =
                CardProducer.newEmailCard(mContext, MAX_DISPLAYABLE_EMAIL_MESSAGES, mVipEmailDataSource, mSequenceNumberManager, mParentalControlsManager);
        mEmailCardProducer.registerListener(mCardChangeListener);

        // Initialize sms card
        mUnreadSmsDataSource =
                new UnreadSmsMessageDataSource(appContext, mPersonalMetadataDataSource, mBackgroundHandler, mSequenceNumberManager);
        mSmsCardProducer =
                CardProducer.newSmsCard(mContext, MAX_DISPLAYABLE_SMS_MESSAGES, mUnreadSmsDataSource);
        mSmsCardProducer.registerListener(mCardChangeListener);

        // Initialize weather card.
        ExecutorService executorService = new LowPriorityBackgroundExecutorService();
        mWeatherDataSource = new WeatherDataSource(mContext, PinochleDeviceAgentApplication.getCustomerLocationManager(mContext),
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE),
                RetailDemoManager.init(mContext), mCardReconciler,
                executorService,
                WeatherManager.getInstance(mContext),
                WeatherSharedPreferences.getDefaultWeatherSharedPreferences(mContext),
                3, 3);
        mWeatherCardProducer = CardProducer.newWeatherCard(mContext, mWeatherDataSource,
                mSequenceNumberManager, executorService);

        // Init the LBSConsentCard
        mLBSOptInCardProducer = LBSOptInDisplayManager.getInstance().getOptinCardProducer();
        // The LBS producer comes from the LBSOptInDisplayManager singleton; this manager only adds
        // its listener to it.
        mLBSOptInCardProducer.registerListener(mCardChangeListener);

        // Check if the Yahoo client exists on the device
        if (isYahooInstalled(appContext)) {
            // Init the stocks card
            ExecutorService stockProducerExecutorService = new LowPriorityBackgroundExecutorService();
            // The stock data source fetches on its own executor, while both stock producers share
            // stockProducerExecutorService.
            ExecutorService stockDatasourceExecutorService = new LowPriorityBackgroundExecutorService();
            mStockDataSource = new StockDataSource("YCPDerivedStockDataSource", mContext, handler, stockDatasourceExecutorService);
            mStockListCardProducer = CardProducer.newStockListCard(mContext, mStockDataSource, stockProducerExecutorService);
            mStockNewsCardProducer = CardProducer.newStockNewsCard(mContext, mStockDataSource, stockProducerExecutorService);
            // Init the news digest card
            ExecutorService newsDigestExecutorService = new LowPriorityBackgroundExecutorService();
            mNewsDigestDataSource = new NewsDigestDataSource(mContext, executorService, mCardReconciler);
            mNewsDigestCardProducer = CardProducer.newNewsDigestCard(mContext, mNewsDigestDataSource,
                    mSequenceNumberManager, newsDigestExecutorService);
            mNewsDigestCardProducer.registerListener(mCardChangeListener);
        }
        // Register for default locale changes and all accounts change
        LocaleManager.getSingletonInstance().registerListener(this);
        // A null handler delivers account callbacks on the main thread, and the listener only
        // posts work to the background handler. false skips an immediate callback with the current
        // accounts.
        mAccountManager.addOnAccountsUpdatedListener(mAccountUpdateListener, null, false);
        // Broadcast receiver for the onMoreCards event
        mOnMoreCardsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.info(CardProducerManager.this, "Received on more cards broadcast.");
                onMoreCards();
            }
        };
        // Receives only the onMoreCards event action.
        IntentFilter intentFilter = new IntentFilter(ContextCardPrivateConstants.Event.ON_MORE_CARDS.toString());

        /**
         * Register for onMoreCards event *only* from Pinochle applications.
         */
        // Only senders holding the client permission can deliver the broadcast. A null scheduler
        // runs onReceive on the main thread, and it only posts work to the background handler.
        mContext.registerReceiver(mOnMoreCardsBroadcastReceiver, intentFilter,
                Manifest.permission.PINOCHLE_ACCESS, null);

        // Trigger refreshing of all cards
        refreshAllProducers();
    }

    /**
     * Checks whether the Yahoo content provider is present on the device. If it is present, we enable
     * the production of Yahoo-dependent cards.
     *
     * @param context
     * @return true if the Yahoo content provider is present.
     */
    private boolean isYahooInstalled(Context context) {

        // Absence shows up as NameNotFoundException. Any other failure is also treated as absent,
        // so construction goes on without the stock and news digest cards.
        boolean isInstalled = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(YAHOO_CLIENT_PROVIDER_NAME, PackageManager.GET_META_DATA);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Not present, return false (default)
        } catch (Exception e) {
            // Can't confirm the package is present. Default to not present.
            LogUtils.error(this, "Could not check for the presence of the Yahoo! ContentProvider. Assuming not present.", e);
        }
        return isInstalled;
    }

    /**
     * Initializes the singleton {@code CardProducerManager} with the {@code context} provided if it
     * needs to be instantiated.
     *
     * @param appContext The application's context.
     * @param handler the handler to fetch card data from background thread
     * @return The singleton instance of {@code CardProducerManager}.
     */
    public synchronized static CardProducerManager init(Context appContext, Handler handler) {
        // The instance is created lazily, once. Later calls ignore their arguments and return the
        // first instance. Synchronizing makes concurrent first calls create only one.
        if (null == sInstance) {
            sInstance = new CardProducerManager(appContext, handler);
        }
        return sInstance;
    }

    /**
     * Returns the singleton instance of the {@code CardProducerManager} or throws an
     * {@link IllegalStateException} if it has not been set yet.
     *
     * @return The singleton instance of the {@code CardProducerManager}
     */
    public synchronized static CardProducerManager getInstance() {
        if (null == sInstance) {
            throw new IllegalStateException("CardProducerManager has not yet been initialized.");
        }
        return sInstance;
    }

    /**
     * Posts a refresh of all card producers to the background handler.
     */
    private void refreshAllProducers() {
        // All refreshes run in one runnable, in sequence on the handler's thread. The stock and
        // news producers are null when the provider package was missing at construction.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mEmailCardProducer.refresh();
                mSmsCardProducer.refresh();
                mWeatherCardProducer.refresh();
                mLBSOptInCardProducer.refresh();
                if (null != mStockListCardProducer) {
                    mStockListCardProducer.refresh();
                }
                if (null != mStockNewsCardProducer) {
                    mStockNewsCardProducer.refresh();
                }
                if (null != mNewsDigestCardProducer) {
                    mNewsDigestCardProducer.refresh();
                }
            }
        });
    }

    /**
     * Posts onMoreCards on all card producers to the background handler.
     */
    private void onMoreCards() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mEmailCardProducer.onMoreCards();
                mSmsCardProducer.onMoreCards();
                mLBSOptInCardProducer.onMoreCards();
                mWeatherCardProducer.onMoreCards();
                // Both stock producers are created together, so checking the list producer also
                // covers the news producer.
                if (null != mStockListCardProducer) {
                    mStockNewsCardProducer.onMoreCards();
                }
                if (null != mStockListCardProducer) {
                    mStockListCardProducer.onMoreCards();
                }
                if (null != mNewsDigestCardProducer) {
                    mNewsDigestCardProducer.onMoreCards();
                }
            }
        });
    }

    /**
     * Replaces all cards produced by the given producer with the specified set of {@code cards}.
     *
     * @param producerId the producer id for the cards
     * @param cards      The full set of cards this card producer wishes to broadcast as a replace-all
     *                   action.
     */
    private void replaceAllCards(String producerId, Card... cards) {
        try {
            // A new ContextCardManager is bound to producerId on every call. Any failure is logged
            // and dropped; nothing here retries the replace.
            ContextCardManager cardManager = new ContextCardManager(mContext, producerId);
            cardManager.replaceAllCards(cards);
        } catch (Exception e) {
            LogUtils.warn(this, "Could not perform a replace all", e);
        }
    }


    /**
     * Called when the device's time zone changes.
     */
    public void onTimezoneChanged() {
        // Weather state is reset before the refresh, and both run in that order on the background
        // thread.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ensure to refresh weather after the locale change
                mWeatherCardProducer.onLocaleChanged();
                mWeatherCardProducer.refresh();
            }
        });
    }

    /**
     * Handles calling onCardDismissed method of corresponding card producers
     *
     * @param producerId producer id of the card being dismissed
     * @param cardType   card type of the card being dismissed
     * @param cardId     card id of the card being dismissed
     */
    public void onCardDismissed(String producerId, String cardType, String cardId) {
        // Dismissals are routed by literal producer id. Ids not matched here are ignored, so
        // email, sms and weather dismissals take no action.
        if ("com.amazon.pinochle.deviceagent.LBSOptionProducer".equals(producerId)) {
            LogUtils.debug(this, "received Optin card dismissed callback " + cardType);
            mLBSOptInCardProducer.onCardDismissed(cardType, cardId);
        } else if ("com.amazon.pinochle.deviceagent.producers.StockListCardProducer".equals(producerId)) {
            mStockListCardProducer.onCardDismissed(cardType, cardId);
        } else if ("com.amazon.pinochle.deviceagent.producers.StockNewsCardProducer".equals(producerId)) {
            mStockNewsCardProducer.onCardDismissed(cardType, cardId);
        }
    }


    /**
     * Updates card producers when the service's locale is modified.
     *
     * @param newLocale The new locale.
     */
    @Override
    public void onLocaleChanged(Locale newLocale) {
        // The weather reset runs on the caller's thread, while the refreshes are posted to the
        // background handler.
        LogUtils.debug(this, "Received a locale changed notification. Refreshing local producers.");
        mWeatherCardProducer.onLocaleChanged();
        refreshAllProducers();
    }

    /**
     * Static, so it works before or without the singleton. Only data clears of the email package
     * have any effect.
     */
    public static void onPackageDataCleared(Context context, String packageName) {
        if ("com.android.email".equals(packageName)) {
            // we need to clear the cards
            try {
                final ContextCardManager ccm = new ContextCardManager(context, "com.android.email");
                // No arguments means a replace-all with an empty set, which removes every card
                // under the email producer id.
                ccm.replaceAllCards();
            } catch (final Exception e) {
                LogUtils.error(CardProducerManager.class, "failed to remove email cards", e);
            }

            // reset the VIP email sequence number checkpoint to -1
            LogUtils.info(CardProducerManager.class, "Vip email checkpoint is now -1");
            // Runs even when clearing the cards failed, because that failure is caught above.
            final SequenceNumberManager sequenceNumbers = PinochleDeviceAgentApplication.getSequenceNumberManager(context.getApplicationContext());
            sequenceNumbers.setSequenceNumber(SequenceNumberManager.SequenceNumberKey.VIP_EMAIL_CHECKPOINT, -1L);
        }
    }
}
