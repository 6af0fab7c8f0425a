package com.amazon.pinochle.deviceagent.producers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Template1;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockData;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.StockDataSource;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Produces the card that lists the stocks the customer follows. It publishes its card itself, and
 * after a dismissal shows it again only once the redisplay threshold has passed.
 */
public class StockListCardProducer extends CardProducer implements DataSource.DataSourceListener {

    static final String PRODUCER_ID = StockListCardProducer.class.getName();

    static final String CARD_TYPE = "stockList";

    private static final long EXPIRY_TIME_MS = 24L * 60 * 60 * 1000;

    private static final String SHARED_PREFS_NAME = PRODUCER_ID;

    private static final String KEY_LAST_DISMISSAL_TIME = "lastDismissalTime";

    private final StockDataSource mStockDataSource;

    private final ExecutorService mBackgroundExecutor;

    private final SharedPreferences mSharedPreferences;

    StockListCardProducer(Context context, StockDataSource stockDataSource, ExecutorService backgroundExecutor) {
        super(context);
        mStockDataSource = stockDataSource;
        mBackgroundExecutor = backgroundExecutor;
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (!CardReconciler.getSingletonInstance(mContext).isCardHidden(PRODUCER_ID, CARD_TYPE)) {
            mStockDataSource.registerListener(this);
        }
        IntentFilter hiddenStatusFilter = new IntentFilter();
        hiddenStatusFilter.addAction("com.amazon.pinochle.api.ON_HIDE_CARD");
        hiddenStatusFilter.addAction("com.amazon.pinochle.api.ON_UNHIDE_CARD");
        hiddenStatusFilter.addCategory(PRODUCER_ID);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.amazon.pinochle.api.ON_UNHIDE_CARD".equals(intent.getAction())) {
                    mStockDataSource.registerListener(StockListCardProducer.this);
                } else {
                    mStockDataSource.deregisterListener(StockListCardProducer.this);
                }
            }
        }, hiddenStatusFilter, Manifest.permission.PINOCHLE_ACCESS, null);
    }

    @Override
    public void onDataSourceUpdated(String dataSourceName) {
        refresh();
    }

    @Override
    public void refresh() {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    new ContextCardManager(mContext, PRODUCER_ID).replaceAllCards(getCards());
                } catch (Exception e) {
                    LogUtils.warn(this, "Failed to publish the stock list card", e);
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
        mSharedPreferences.edit().putLong(KEY_LAST_DISMISSAL_TIME, System.currentTimeMillis()).commit();
    }

    @Override
    public Card[] getCards() {
        final RemoteSettingsManager settings = new RemoteSettingsManager();
        final long sinceDismissal = System.currentTimeMillis() - mSharedPreferences.getLong(KEY_LAST_DISMISSAL_TIME, 0);
        final List<StockData> stocks = mStockDataSource.getStockList(settings.getMaxDisplayableStocks());
        if (stocks.isEmpty() || sinceDismissal < settings.getRedisplayThresholdMs()) {
            return new Card[0];
        }
        final Template1.Builder builder = new Template1.Builder(mContext.getString(R.string.stocklist_title), null,
                mContext.getString(R.string.stocklist_subtitle), null, null, stocks.get(0).createAction())
                .withMoreTitle(mContext.getString(R.string.stocklist_more_title))
                .withMoreDescription(mContext.getString(R.string.stocklist_more_description));
        for (StockData stock : stocks) {
            builder.withItem(stock.getSymbol(),
                    String.format(Locale.getDefault(), "%.2f (%+.2f%%)", stock.getPrice(), stock.getChangePercent()), null);
        }
        return buildCards(CARD_TYPE, CARD_TYPE, System.currentTimeMillis() + EXPIRY_TIME_MS, new CardBuilder()
                .withCobrandedText(mContext.getString(R.string.stocklist_branding_text), null), builder);
    }

    @Override
    public String getProducerId() {
        return PRODUCER_ID;
    }
}
