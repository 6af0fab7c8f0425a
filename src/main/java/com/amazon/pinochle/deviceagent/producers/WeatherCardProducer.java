package com.amazon.pinochle.deviceagent.producers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.ActionFactory;
import com.amazon.device.context.card.ui.Template;
import com.amazon.device.context.card.ui.Template1;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.location.LBSSettingChangeListener;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.weather.HourlyWeather;
import com.amazon.pinochle.deviceagent.producers.datasource.weather.Weather;
import com.amazon.pinochle.deviceagent.producers.datasource.weather.WeatherDataSource;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Generates a weather card for the device. This class retrieves a Weather
 * object from a data source that needs to be populated out off-band and then
 * populates a card on the device.
 */
public class WeatherCardProducer implements DataSource.DataSourceListener, LBSSettingChangeListener {
	// Producer Id for the Card producer.
	private static final String PRODUCER_ID = "com.amazon.cards.weather";

	// Card type
	private static final String CARD_TYPE = "weather";

	// Card TTL
	private static final long CARD_TTL = TimeUnit.MILLISECONDS
			.convert(4L, TimeUnit.HOURS);

	// Instance ID header value
	private static final String INSTANCE_ID = "1";

    /**
     * This shared instance formats card IDs at second resolution, using 24-hour time.
     * SimpleDateFormat is not synchronized, so calls on it must not overlap.
     */
    static final SimpleDateFormat EVENT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

	/**
	 * Passed as the lower and upper bounds to FormatUtils.getTimeForLastPeriod() when deciding
	 * whether the event time must move forward.
	 */
	static final int MORNING_TIME_RANGE_UPPER = 12;
	static final int MORNING_TIME_RANGE_LOWER = 3;

	/**
	 * A reference to the Context passed into this class, used for requesting
	 * String resources.
	 */
	private final Context mAppContext;

	/**
	 * Time in milliseconds since epoch used to identify card instance. In order
	 * for the service to render a new card rather than replace an existing
	 * card, this value needs to change periodically.
	 */
	private long mLastEventTime = -1L;

	/**
	 * Set only by the broadcast receiver. It decides whether getWeather() forces a re-query of
	 * stale data.
	 */
	private boolean mIsForeground;

    private final SequenceNumberManager mSequenceNumberManager;

	private final ExecutorService mExecutor;

	/**
	 * Reference to the data source that this producer is listening for updates
	 * on.
	 */
	private final WeatherDataSource mWeatherDataSource;

	/**
	 * A receiver for broadcast events from the ContextCards framework.
	 */
	private final BroadcastReceiver mWeatherBroadcastReceiver;

	/**
	 * This constructor is package-private.
	 */
	WeatherCardProducer(
			Context appContext,
			WeatherDataSource dataSource,
            SequenceNumberManager sequenceNumberManager,
			ExecutorService executor) {

		mAppContext = appContext;
		mExecutor = executor;

		/*
		 * This card producer is dependent on a data source that it gathers information
		 * from. Will need to make sure it has access to this data source.
		 *
		 * It will also like to be notified by the data source when new information is
		 * available.
		 *
		 * The producer cannot actually generate cards until the data source has at least
		 * one piece of data ready and available to be used in the card.
		 */
		mWeatherDataSource = dataSource;
		mWeatherDataSource.registerListener(this);

		/* Start default mode state to be background */
		mIsForeground = false;

		// Intents with a null action are ignored. Any action other than ON_FOREGROUND counts as
		// background.
		mWeatherBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action != null) {
					if (ContextCardPrivateConstants.Event.ON_FOREGROUND.equals(action)) {
						mIsForeground = true;
						/*
						 * The data source may have become stale while we were in
						 * the background, so refresh to pick up the latest values.
						 */
						checkAndRefresh();

					} else {
						/*
						 * Any other action means we are in the background.
						 */
						mIsForeground = false;
					}
				}
			}
		};

		// Get a reference to the SequenceNumberManager
        mSequenceNumberManager = sequenceNumberManager;

		/* Register receiver for foreground/background mode changes. */
		IntentFilter backgroundBroadcastFilter = new IntentFilter(
				ContextCardPrivateConstants.Event.ON_FOREGROUND.toString());
		// The filter covers both foreground and background events. Only senders holding the
		// permission are delivered.
		backgroundBroadcastFilter.addAction(ContextCardPrivateConstants.Event.ON_BACKGROUND.toString());
		appContext.registerReceiver(mWeatherBroadcastReceiver,
				backgroundBroadcastFilter, Manifest.permission.PINOCHLE_ACCESS, null);

		/**
         * Get default configuration from LBSSettingManager and register a listener for
         * setting changes
         */
		LBSSettingManager.init(mAppContext).registerListener(this);
	}

	/*
	 * Refresh will:
	 * 
	 * - Retrieve any recent information from the data source. - Reformat the
	 * information into a card payload that will be displayed by the device
	 * agent. - Use the ContextCards API to push the card payload to the device
	 * agent service so it can be displayed.
	 * 
	 * If the data source doesn't yet have data ready or the card is hidden,
	 * the producer removes its existing cards. If LBS is disabled for the
	 * weather app or no card can be built, nothing is sent.
     *
     * refresh() must only be invoked when there is no possibility of concurrent
     * updates.
	 */
	public void refresh() {
		// Usually runs on mExecutor through refreshInBackground().
		if (!mWeatherDataSource.isWeatherDataAvailable()) {
			LogUtils.info(this, "Weather data is not available. Removing card.");
			removeCard();
            return;
        }

            /*
             * Check whether Weather App has permission to use LBS. If App performed
             * "per app" opt out of LBS, then don't refresh data and don't send card.
			*/
			final LBSSettingManager lbsSettingManager = LBSSettingManager.getSingletonInstance();
			boolean lbsAvailable = lbsSettingManager.isPerAppLbsEnabled("com.amazon.weather");
        // Unlike the other early exits, this one leaves any existing card in place.
        if (!lbsAvailable) {
			LogUtils.info(this, "Weather app LBS is not enabled. Hence not refreshing the data.");
            return;
        }

        /*
         * If the card is hidden, there is no reason to go get the current weather.
         */
        if (mWeatherDataSource.isWeatherCardHidden()) {
            LogUtils.info(this, "Weather card is hidden. Removing card.");
            removeCard();
            return;
        }

            // Checks whether the weather data is stale and possibly forces a refresh of the values.
			Weather weatherData = getWeather();

			if (weatherData == null) {
				LogUtils.info(this, "Retrieved null weather from getWeather(). Not sending over a new card.");
			} else {
				Card card = prepareCard(weatherData);

				if (card == null) {
					LogUtils
							.info(this, "Generated null card from provided weather data. Not sending over a new card.");
				} else {
                    ContextCardManager cardManager = new ContextCardManager(mAppContext,
							PRODUCER_ID);
					try {
                        // The single built card replaces every card this producer had sent before.
                        cardManager.replaceAllCards(card);
                    } catch(Exception e) {
						LogUtils.error(this, "Exception thrown when replacing weather card through the producer API.", e);
					}
				}
            }
	}

    /**
     * Remove all the cards this producer is responsible for.
     */
    private void removeCard() {
        ContextCardManager cardManager = new ContextCardManager(mAppContext, PRODUCER_ID);

        try {
            // A null array leaves this producer with no cards.
            cardManager.replaceAllCards((Card[]) null);
        } catch (Exception e) {
            LogUtils.error(this, e.getMessage());
        }
    }

	/**
     * Returns the latest weather data. If the cached weather information is not
     * stale, then it is simply retrieved and returned to the caller. If the
     * data is stale, then two scenarios apply. First, if the user is currently
     * looking at our weather card, then the weather is refreshed before we
     * create the CardPayload. Second, if the user is not looking at our weather
     * card, then we simply return the stale weather data.
	 * 
	 * @return the latest weather data.
	 */
	private Weather getWeather() {
		Weather currentWeather = mWeatherDataSource.getCurrentWeather();

		/* Cached weather is stale & we're in the foreground. */
		if (currentWeather == null
            || currentWeather.isWeatherDataStale(TimeUnit.MILLISECONDS.convert(1L, TimeUnit.HOURS) / 4L)) {

			if (mIsForeground) {
				LogUtils.info(this, "Cached weather is stale & weather card is in the foreground. Forcing a re-query.");
				// The forced query may still return null, and refresh() handles that case.
				currentWeather = mWeatherDataSource.getCurrentWeather(true);
			}

            else {
                LogUtils.info(this, "Cached weather is stale & weather card is not in foreground. Not forcing a re-query");
            }
        }

        else {
            LogUtils.debug(this, "Cached weather is not null and not stale. Not forcing a re-query.");
        }

		return currentWeather;
	}

	/**
	 * Moves the event time to now and refreshes the card in the background.
	 */
	public void onMoreCards() {
		// A new event time gives a new card ID, so the service renders a new card rather than
		// replacing the shown one.
		setEventTime(Calendar.getInstance().getTimeInMillis());
		refreshInBackground();
	}

    /**
     * Returns the event time used to identify the current weather card.
     *
     * @return a non-empty String that can be used as the identifier for a {@link Card} instance.
     */
    public String getWeatherEventTime() {
        return getWeatherEventTime(Calendar.getInstance(), EVENT_DATE_FORMAT);
    }

	/**
	 * Loads the persisted event time on first use, while it is still -1. It moves forward to the
	 * start of the current period only when it is older, and never moves backward.
	 */
	String getWeatherEventTime(Calendar cal, SimpleDateFormat formatter) {

		if (mLastEventTime < 0) {
			mLastEventTime = mSequenceNumberManager.getSequenceNumber(SequenceNumberManager.SequenceNumberKey.WEATHER_EVENT_TIME);
		}

        long startOfPeriod = FormatUtils.getTimeForLastPeriod(cal, MORNING_TIME_RANGE_LOWER, MORNING_TIME_RANGE_UPPER);

        // If it is time for a new Event Time
        if(mLastEventTime < startOfPeriod) {
            setEventTime(startOfPeriod);
        }

		return formatter.format(mLastEventTime);
	}

	void setEventTime(long eventTime) {
		LogUtils.info(this, "Setting event time for weather card to be current");

		// Persisted first, so a restart resumes with the same card ID.
		mSequenceNumberManager.setSequenceNumber(SequenceNumberManager.SequenceNumberKey.WEATHER_EVENT_TIME, eventTime);

		mLastEventTime = eventTime;
	}

	/**
	 * Generates a Card from provided Weather object.
	 * 
	 * @param weather
	 *            an object with information to be displayed on the card.
	 * @return a Card instance with populated content for the device
     *         agent to display or <code>null</code> if <code>weather</code>
     *         is <code>null</code> or the card could not be built
	 */
	private Card prepareCard(Weather weather) {
        Card weatherCard = null;

		if (weather != null) {
			try {
                // The card ID is the event time, so refreshes within one period replace the same
                // card. The card expires 4 hours (14,400,000 ms) after creation.
                weatherCard = new CardBuilder()
                        .withCardId(getWeatherEventTime())
                        .withProducer(PRODUCER_ID)
						.withDeviceId(Build.SERIAL)
                        .withCreateTime(System.currentTimeMillis())
						.withExpiry(System.currentTimeMillis() + CARD_TTL)
                        .withType(CARD_TYPE)
						.withTags("@rp")
						.withInstanceId(INSTANCE_ID)
                        .withDataLocale(Locale.getDefault().toString())
                        .withTemplates(createPresentationTemplate(weather))
                        .build();

			} catch (Exception ex) {
				LogUtils.error(this, "Failed to build a valid weather card.", ex);
			}
		}

        return weatherCard;
	}

    /**
     * Creates the presentationTemplate used as the payload of a weather Card.
     *
     * @param weather the weather data.
     * @return a weather Template.
     * @throws Exception if the template cannot be built.
     */
    private Template createPresentationTemplate(Weather weather) throws Exception {
        Action weatherAction = ActionFactory
                .makeAndroidPackageAction("com.amazon.weather");

        String condition = weather.getSceneName();

        Template1.Builder builder = new Template1.Builder(
				weather.getTemperature().getCurrentTemperature(),
				condition,
				weather.getLocation(),
				weather.getTemperature().getTemperatureRange(),
				weather.getFormattedDate(),
				weatherAction)
				.withMoreTitle(mAppContext.getString(R.string.weather_more_title))
				.withMoreDescription(mAppContext.getString(R.string.weather_more_description));

		// Adds one row per hourly forecast entry, in list order.
		for (HourlyWeather hw : weather.getHourlyForecast()) {
			builder.withItem(hw.getFormattedTime(),
					hw.getTemperature().toString(),
					hw.getSceneName());
		}

        return builder.build();
	}

	/**
	 * When we're notified by the data source that we're listening to, we need
	 * to update data on the card.
	 * 
	 * @param dataSourceName
	 *            name of the data source being notified.
	 */
	@Override
	public void onDataSourceUpdated(String dataSourceName) {
		refreshInBackground();
	}

	/**
     * Refresh the card in the background.
	 */
	private void checkAndRefresh() {
		refreshInBackground();
	}

	/**
	 * Method to enqueue a task to run the refresh() method on the worker thread.
	 */
	private void refreshInBackground() {
		// refresh() requires that updates never run concurrently. That holds only if mExecutor
		// runs its tasks one at a time.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

    /**
     * Take Action based on the availability of LBS per the user's choice on the LBS setting page
     */
    @Override
    public void onLBSSettingChanged() {

        /* Perform a refresh from location service based on current availability of LBS settings */
        mWeatherDataSource.onLocationServicesAvailabilityChanged();

        /* Check for the availability of LBS and refresh the data if available */
        this.checkAndRefresh();
    }

    /**
     * Does not refresh the card itself.
     */
    public void onLocaleChanged() {
        /**
         * Let the Weather DataSource know and give it a chance to rebuild the weather data
         * with the updated Locale.
         */
        mWeatherDataSource.buildLocalizedWeather();
    }

}
