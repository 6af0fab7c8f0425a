package com.amazon.pinochle.deviceagent.producers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.ObjectMapperFactory;
import com.amazon.device.context.ValidationException;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.Template;
import com.amazon.device.context.card.ui.Template11;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockData;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockDataSource;
import com.amazon.pinochle.deviceagent.session.RemoteSettings;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A card producer that produces a card relevant to the stock price changes that occur during a day.
 */
public class StockNewsCardProducer extends CardProducer implements DataSource.DataSourceListener {

    /**
     * Unmodifiable name of this class used for logging.
     */
    private static final String TAG = StockNewsCardProducer.class.getSimpleName();

	// Producer Id for the Card producer.
	private static final String PRODUCER_ID = "com.amazon.pinochle.deviceagent.producers.StockNewsCardProducer";

	// Card type
	private static final String CARD_TYPE = "stockDetails";

    // This duration represents the expiration time for stock cards (7 days).
    private static final long EXPIRY_TIME_MS = TimeUnit.MILLISECONDS.convert(7L, TimeUnit.DAYS);

	/**
	 * JSON of mAlerts written by saveState() and read by restoreState(). An empty string means
	 * nothing is saved. It is volatile because the background executor reads it when it writes the
	 * preferences.
	 */
	private volatile String mJsonState; // State of the card.
	private static final String SAVED_STATE_KEY = "jsonInitialState";

	/**
	 * These three settings start at the defaults set in the constructor. The constructor's
	 * background task can replace them at any time, and volatile lets later readers see the new
	 * values.
	 */
	private volatile float mPercentChangeThreshold;
	private volatile int mMaxDisplayableStocks;
	private volatile boolean mUseAbsoluteThresholds;

	// The StocksDataSource instance we will be receiving updates from.
    private final StockDataSource mStockDataSource;

    /** Retains information about when to trigger a given stock alert. Shared between producers and readers. */
    private volatile Map<String, StockAlert> mAlerts;
    // Convenience Map to lookup stock alert model object using alert ID. Shared between producers and readers.
    private volatile Map<String, String> mAlertIdToSymbolMap;

	// Map to keep track of the recent/latest available stock data.
	private Map<String, StockData> mStocks;

	// Executor for background work such as saving state
    private final ExecutorService mBackgroundExecutor;

    // Lock protecting access to changes when producers update the model.
    private final Object mAlertLock = new Object();

	private static final String SHARED_PREFS_NAME =
			StockNewsCardProducer.class.getName() + "." + CARD_TYPE;
	private final SharedPreferences mSharedPreferences;

    private BroadcastReceiver mHiddenStatusReceiver;
    private final CardReconciler mCardReconciler;

	private static final String INSTANCE_ID = "1";

	/**
	 * Order matters here. mSharedPreferences must be assigned before restoreState() reads it. The
	 * remote settings are fetched last on the executor, so the constructor never waits on them.
	 */
	StockNewsCardProducer(Context context, StockDataSource stockDataSource,
			ExecutorService backgroundExecutor) {
		super(context);

		mCardReconciler = CardReconciler.getSingletonInstance(mContext);

		mStockDataSource = stockDataSource;
		mAlerts = new HashMap<String, StockAlert>();
		mAlertIdToSymbolMap = new HashMap<String, String>();
		mStocks = new HashMap<String, StockData>();

        mBackgroundExecutor = backgroundExecutor;

        mPercentChangeThreshold = RemoteSettings.PERCENT_CHANGE_THRESHOLD_DEFAULT;
        mMaxDisplayableStocks = (int) RemoteSettings.MAX_DISPLAYABLE_STOCKS_DEFAULT;
        // The default is "false", so relative thresholds apply until the remote setting arrives.
        mUseAbsoluteThresholds = RemoteSettings.ABSOLUTE_CHANGE_FLAG_DEFAULT.equals("true");

        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // Only listen for data updates while the card is not hidden.
		if (!isCardHidden()) {
			mStockDataSource.registerListener(this);
		}

        // Saved alerts replace the empty mAlerts, and the alert ID lookup is rebuilt from them.
        restoreState();
        startBroadcastListeners();

		// go get the setting we need asynchronously
        mBackgroundExecutor.submit(new Runnable () {
            @Override
            public void run() {
                RemoteSettingsManager settingsManager = new RemoteSettingsManager();

                float changeThreshold = settingsManager.getPercentChangeThreshold();
                if (changeThreshold != mPercentChangeThreshold) {
                    mPercentChangeThreshold = changeThreshold;
                }

                int maxStocks = settingsManager.getMaxDisplayableStocks();
                if (maxStocks != mMaxDisplayableStocks) {
                    mMaxDisplayableStocks = maxStocks;
                }

                boolean absChangeThresholds = settingsManager.getAbsoluteChangeFlag();
                if (absChangeThresholds != mUseAbsoluteThresholds) {
                    mUseAbsoluteThresholds = absChangeThresholds;
                }
            }
        });
	}

    /**
     * Registers the receiver that attaches and detaches this producer from the data source when
     * the card is hidden or unhidden.
     */
    private void startBroadcastListeners() {

        mHiddenStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if ("com.amazon.pinochle.api.ON_UNHIDE_CARD".equals(action)) {
                    onUnhide();
                } else if ("com.amazon.pinochle.api.ON_HIDE_CARD".equals(action)) {
                    onHide();
                } else {
                    LogUtils.warn(this, "Don't know how to process hidden status change w/ action [" +
                            intent.getAction() + "].");
                }
            }
        };

        IntentFilter hiddenStatusFilter = new IntentFilter();
        hiddenStatusFilter.addAction("com.amazon.pinochle.api.ON_HIDE_CARD");
        hiddenStatusFilter.addAction("com.amazon.pinochle.api.ON_UNHIDE_CARD");
        // An intent passes this filter only if all of its categories are listed here, so intents
        // carrying another producer's ID as a category are not delivered.
        hiddenStatusFilter.addCategory(PRODUCER_ID);

        // Only senders holding this permission reach the receiver. The null handler means
        // onReceive runs on the main thread.
        mContext.registerReceiver(mHiddenStatusReceiver, hiddenStatusFilter, Manifest.permission.PINOCHLE_ACCESS, null);
    }

    /**
     * Synchronized with onHide() so a register and a deregister never interleave.
     */
    private synchronized void onUnhide() {
		mStockDataSource.registerListener(this);
	}

    private synchronized void onHide() {
        mStockDataSource.deregisterListener(this);
	}

    private boolean isCardHidden() {
        return mCardReconciler.isCardHidden(PRODUCER_ID, CARD_TYPE);
    }

	@Override
	public void onMoreCards() {
		refresh();
	}

	/**
	 * refreshData() runs first so the cards built by displayCards() include new stock data and
	 * alerts for newly seen symbols.
	 */
	@Override
	public void refresh() {
			/*
			 * When we receive a new set of stock data, we'll adjust the cards
			 * accordingly.
			 */
			refreshData();
			displayCards();
	}

	@Override
	public String getProducerId() {
		return PRODUCER_ID;
	}

	/**
	 * cardId is an alert ID, because cards are built with the alert ID as their card ID. Unknown
	 * IDs, and symbols with no stock data yet, are only logged.
	 */
	@Override
    public void onCardDismissed(String cardType, String cardId) {

        synchronized (mAlertLock){
            String stockSymbol = mAlertIdToSymbolMap.get(cardId);
            StockAlert stockAlert = mAlerts.get(stockSymbol);

            if (stockAlert != null && mStocks.containsKey(stockSymbol)) {
                StockData sd = mStocks.get(stockSymbol);

                // The baseline moves to the current change, so another card needs a new move past
                // the threshold. For example, dismissing at +4.0% with a 3.0 threshold means the
                // next card needs above +7.0% or below +1.0%.
                stockAlert.setLastValue(sd.getChangePercent());

                // new ID as a key
                stockAlert.setAlertId(UUID.randomUUID().toString());

                // Only mAlerts is persisted, and it already holds the new ID. The ID lookup map is
                // rebuilt from it on restore.
                saveState();

                // replace the entry for the old ID w/ the entry for the new ID
                mAlertIdToSymbolMap.remove(cardId);
                mAlertIdToSymbolMap.put(stockAlert.getAlertId(), stockSymbol);
            } else {
                String logMessage = "onCardDismissed called with an unknown cardId: " + LogUtils.suppressPii(cardId);
                LogUtils.debug(this, logMessage);
            }
        }
    }

	@Override
	public void onDataSourceUpdated(String dataSourceName) {
		refresh();
	}

	/**
	 * Alerts are chosen under the lock and capped at mMaxDisplayableStocks. HashMap iteration
	 * order decides which relevant symbols win when more than the cap are relevant.
	 */
	@Override
	public Card[] getCards() {
		List<StockAlert> alertsToDisplay = new ArrayList<StockAlert>();

        synchronized (mAlertLock) {
            // Look over all the currently requested stock alerts
            for (StockAlert alert : mAlerts.values()) {

                // Lookup stock data for the stock symbol associated w/ the given alert
                StockData stockData = mStocks.get(alert.getSymbol());

                // Does the stock symbol associated w/ the given alert contain relevant information?
                boolean stockDataIsRelevant = isRelevantAlert(alert, stockData);

                // If the stock is relevant & the list of stocks to display is still < the max # of stocks
                if (stockDataIsRelevant && alertsToDisplay.size() < mMaxDisplayableStocks) {
                    alertsToDisplay.add(alert);
                }
            }
        }

        // From here on, only alerts that isRelevantAlert() accepted are used, so each one had
        // stock data when it was selected.
        List<Card> cards = new ArrayList<Card>(alertsToDisplay.size());

        /*
         * We'll now cycle through the list of stock alerts we're going to display & generate cards
         * for each of them.
         */
        for (StockAlert alert : alertsToDisplay) {
            Card card = null;

            StockData stockData;
            synchronized (mAlertLock) {
                stockData = mStocks.get(alert.getSymbol());
            }

            Template11.Builder tmb = createStockNews(stockData);

            if (tmb != null) {
                try {
                    // The "more" description is formatted with the display cap.
                    Template template = tmb.withMoreTitle(mContext.getString(R.string.stockalert_more_title))
                            .withMoreDescription(mContext.getString(R.string.stockalert_more_description, Integer.toString(mMaxDisplayableStocks)))
                            .withMoreInfoAvailable(true).build();

                    CardBuilder cb = getBaseCardBuilder(alert.getAlertId());
                    cb.withTemplates(template);

                    card = cb.build();
                } catch (ValidationException ex) {
                    LogUtils.error(this, "Could not create a Stocks List Card", ex);
                }
            }

            if (card != null) {
                cards.add(card);
            }
        }

        // Returns an empty array, never null, when no card could be built.
        return cards.isEmpty() ? new Card[0] : cards.toArray(new Card[0]);
	}

	@Override
	public String toString() {
		String result = null;
		if (mAlerts == null) {
			result = "[stockDetails] Stocks news model is null.";
		} else {
			StringBuilder builder = new StringBuilder();

			synchronized (mAlertLock) {
				builder.append("[stockDetails] mStocks.size() = " + mAlerts.size());

				for (StockAlert alert : mAlerts.values()) {
					StockData data = mStocks.get(alert.getSymbol());

					// Prints "null" for an alert whose symbol has no stock data.
					builder.append("; ").append(String.valueOf(data));
				}
			}
			result = builder.toString();
		}

		return result;
	}

	/**
	 * Uses the DA api to ship cards off to DA.
	 */
	private void displayCards() {
		// Each call adds the current set of cards. Any failure is logged and not rethrown to
		// refresh().
		try {
			ContextCardManager cardManager = new ContextCardManager(mContext, getProducerId());
			cardManager.addCards(getCards());

		} catch (Exception e) {
			LogUtils.warn(this, "Failed to add card", e);
		}
	}

	/**
	 * Pulls the latest stock data from the data source and creates alerts
	 * for newly seen symbols.
	 */
	private void refreshData() {
		// A null list leaves the model untouched. Every listed stock overwrites its previous data.
		List<StockData> stocks = mStockDataSource.getStockNews();
		if(stocks != null) {
			synchronized (mAlertLock) {
				for (StockData stock : stocks) {
					String symbol = stock.getSymbol();

					mStocks.put(symbol, stock);
					if (!mAlerts.containsKey(symbol)) {
						// A new symbol's baseline is its current change. For example, a symbol
						// first seen at +1.2% with a 3.0 threshold (relative mode) shows only
						// above +4.2% or below -1.8%.
						StockAlert alert = new StockAlert(symbol, stock.getChangePercent());
						mAlerts.put(symbol, alert);

						// Saves once per newly created alert while still holding mAlertLock.
						saveState();

						// add a copy of the alert ID to the lookup map
						mAlertIdToSymbolMap.put(alert.getAlertId(), symbol);
					}
				}
			}
		}
	}

	/**
	 * Builds the Template11.Builder from stock data.
	 *
	 */
	private Template11.Builder createStockNews(StockData stockData) {
		Template11.Builder builder = null;

		// stockData must be non-null. Callers take it from mStocks for alerts that passed
		// isRelevantAlert().
		Action stockNewsAction = stockData.createAction();

		// Uses the default locale. The pattern gives hour, minutes and AM/PM marker, then day,
		// abbreviated month and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("h:mm a dd MMM z");
		// getPublishedAt() is treated as milliseconds since the epoch.
		Date date = new Date(stockData.getPublishedAt());

		builder = new Template11.Builder(stockData.getSymbol(),
			stockData.getPrice(),
			stockData.getChangePercent(),
			stockData.getTitle(),
			stockData.getPublisher() + ", " + sdf.format(date),
			stockNewsAction);

		return builder;
	}

	/**
     * Creates a new CardBuilder instance and populates it w/ default properties
     * based on the values found in this producer
     * @param cardId the cardId used to construct the CardBuilder
     * @return a CardBuilder to be combined w/ a Template
     */
	private CardBuilder getBaseCardBuilder(String cardId) {
		// The card expires 7 days (604,800,000 ms) after this creation time.
		long createTime = System.currentTimeMillis();

        return new CardBuilder().withCardId(cardId)
                .withProducer(PRODUCER_ID).withInstanceId(INSTANCE_ID)
				.withDeviceId(Build.SERIAL).withCreateTime(createTime)
				.withExpiry(EXPIRY_TIME_MS + createTime).withTags("@rp").withType(CARD_TYPE)
				.withCobrandedText(mContext.getString(R.string.stocklist_branding_text), null)
                .withDataLocale(Locale.getDefault().toString());
	}

	/**
	 * A missing alert or missing stock data is never relevant.
	 */
	private boolean isRelevantAlert(StockAlert alert, StockData stock) {
		boolean relevant = false;

		if (alert != null && stock != null) {
            if (mUseAbsoluteThresholds) {
                relevant = isRelevantAbsoluteAlert(alert, stock);
            } else {
                relevant = isRelevantRelativeAlert(alert, stock);
            }
		}

		return relevant;
	}

    /**
     * Compares against the baseline in both directions, using strict inequalities. With a baseline
     * of 1.0 and a threshold of 3.0, a card shows above 4.0 or below -2.0, but not at exactly 4.0.
     */
    private boolean isRelevantRelativeAlert(StockAlert alert, StockData stock) {
        boolean relevant;
        float percent = stock.getChangePercent();

        relevant = (percent > alert.getLastValue() + mPercentChangeThreshold ||
                percent < alert.getLastValue() - mPercentChangeThreshold);

        return relevant;
    }

    /**
     * Compares magnitudes only. With a baseline of -2.0 and a threshold of 3.0, either -5.5 or
     * +5.5 is relevant, and +4.9 is not.
     */
    private boolean isRelevantAbsoluteAlert(StockAlert alert, StockData stock) {
        boolean relevant;
        float percent = stock.getChangePercent();

        relevant = (Math.abs(percent) > Math.abs(alert.getLastValue()) + mPercentChangeThreshold);

        return relevant;
    }

	/**
     * DO NOT USE THIS METHOD OUTSIDE OF TEST CODE.
	 * @return the internal model of stock alerts.
	 */
    Map<String, StockAlert> getAlerts() {
		return mAlerts;
	}

	/**
	 * @return The max number of stocks to display.
	 */
    int getMaxDisplayableStocks() {
		return mMaxDisplayableStocks;
	}

	/**
	 * Serializes on the calling thread; callers hold mAlertLock. The preference write happens
	 * later on the executor and stores whatever mJsonState holds when the task runs.
	 */
	private void saveState(){
		try{
			ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
			mJsonState = mapper.writeValueAsString(mAlerts);
		} catch(Exception e){
			LogUtils.warn(this, "Encountered exception while attempting to save state", e);
			// An empty string is what restoreState() treats as "nothing saved".
			mJsonState = ""; 
		}

        mBackgroundExecutor.submit(new Runnable () {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SAVED_STATE_KEY, mJsonState);
                // commit() writes synchronously, but only on the executor thread.
                editor.commit();
            }
        });
	}

	private void restoreState(){
		// Missing preferences yield "", which skips parsing.
		mJsonState = mSharedPreferences.getString(SAVED_STATE_KEY, "");

		if (!mJsonState.equals("")) {
		
			try{
				ObjectMapper mapper = new ObjectMapper();
				mAlerts = mapper
						.readValue(mJsonState, new TypeReference<HashMap<String, StockAlert>>() {});

			} catch (Exception e) {
				// On a parse failure, mAlerts keeps the empty map created in the constructor.
				LogUtils.debug(this, PRODUCER_ID + " encountered exception while attempting to recreate state", e);
			}
		}

		/* Rebuild the alert ID lookup from the restored alerts */
		for (StockAlert alert : mAlerts.values()){
			LogUtils.debug(this, PRODUCER_ID + " restoring symbol: " + alert.getSymbol() + ", value: " + alert.getLastValue());
			// The ID lookup map is never persisted, so it is rebuilt here from each restored
			// alert.
			mAlertIdToSymbolMap.put(alert.mAlertId, alert.mSymbol);
		}
	}

	/**
	 * Retains information about when to trigger a given StockAlert.
	 */
	static class StockAlert {

	    /** {@code String} symbol identifier associated with this alert. */
        private String mSymbol;

        /** {@code float} value representing the most recent value associated with this alert. */
        private float mLastValue;

        /** {@code String} ID identifier associated with the card */
        private String mAlertId;

        /** NOTE: This nullary constructor is needed for Jackson (de)serialization. */
        public StockAlert() { }

		/**
		 * @param symbol The stock symbol for which this alert is relevant.
		 * @param lastValue The most recent value this stock was at before this
		 *            alert was dismissed.
		 */
		public StockAlert(String symbol, float lastValue) {
			mSymbol = symbol;
			mLastValue = lastValue;
			// Each new alert gets a random ID, which also serves as the card ID of its cards.
			mAlertId = UUID.randomUUID().toString();
		}

		/**
         * Set the stock symbol the alert is associated with
         *
		 * @param sym the stock symbol for which this alert is relevant.
		 */
		public void setSymbol(String sym) {
			mSymbol = sym;
		}

		public String getSymbol() {
			return mSymbol;
		}

        /**
         * The last value the stock this alert represents was worth.
         *
         * @param last
         *            The most recent value the stock this alert represents is
         *            worth.
         */
        public void setLastValue(float last) {
            mLastValue = last;
        }

        public float getLastValue() {
            return mLastValue;
        }

        public void setAlertId(String alertId) {
            mAlertId = alertId;
        }

        public String getAlertId() {
            return mAlertId;
        }
	}
}
