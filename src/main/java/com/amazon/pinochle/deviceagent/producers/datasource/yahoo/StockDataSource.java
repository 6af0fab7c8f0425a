package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.producers.datasource.ObservableDataSource;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches the followed-stock list and the news feed and refreshes them on the background executor
 * when broadcasts arrive. The list fields are replaced rather than edited, and the getters return
 * copies.
 */
public class StockDataSource extends ObservableDataSource {


	/*
	 * Thread safe storage for news/alerts payloads.
	 */
    private volatile List<StockData> mStockNews = new ArrayList<StockData>();

	/*
	 * Thread safe storage for quicklist payloads.
	 */
    private volatile List<StockData> mStockSymbols = new ArrayList<StockData>();

    private final ExecutorService mBackgroundExecutor;
	
	/**
	 * Set while a news fetch or a news price refresh is queued or running. Both kinds share this
	 * flag, so only one of them is in flight at a time, and a request that arrives meanwhile is
	 * dropped, not queued.
	 */
	private AtomicBoolean mUpdatingNews;
	/**
	 * Same guard for the symbol list fetch, independent of the news flag, so a list fetch can run
	 * alongside a news task.
	 */
	private AtomicBoolean mUpdatingSymbols;
	
	/*
	 * Receiver for user opening the Home APP with our card on it.  Will update the
	 * user's followed stocks as well as the news & stock price data.
	 */
	private final BroadcastReceiver mHomeForegroundBroadcastReceiver;
	
	/*
	 * Receiver for user opening the card's right panel.  Will update the user's followed
	 * stocks as well as the stock prices from earlier news feeds.
	 */
	private final BroadcastReceiver mRightPanelOpenBroadcastReceiver;
    
	public StockDataSource(String dataSourceName, Context context, 
			Handler backgroundHandler, ExecutorService backgroundExecutor) {
		
		super(dataSourceName, context, backgroundHandler, 
				Uri.parse("content://com.yahoo.datastore/v1/finance/symbol"));

		mBackgroundExecutor = backgroundExecutor;
		
		mUpdatingNews = new AtomicBoolean(false);
		mUpdatingSymbols = new AtomicBoolean(false);
		
		mHomeForegroundBroadcastReceiver = new BroadcastReceiver() {
			
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            
				getStockListUpdatesInBackground();
		        getStockNewsUpdatesInBackground();            
	        }
	    };
	    
	    /*
	     * Register for the home app foreground broadcast.  This will cause a download of
	     * stock data if we have an observer.  Otherwise the broadcast is a noop if nobody
	     * cares about stock data.
	     */
	    IntentFilter intentFilter = 
				new IntentFilter(ContextCardPrivateConstants.Event.ON_FOREGROUND.toString());
	    
	    // The permission argument limits delivery to broadcasters that hold it.
	    mContext.registerReceiver(mHomeForegroundBroadcastReceiver, intentFilter, 
	            Manifest.permission.PINOCHLE_ACCESS, null);
	    
	    /*
		 * Receiver receives notice that the user opened the right panel that contains the
		 * stock symbol details.  This will cause a download of stock data if we have an
		 * observer.  Otherwise the broadcast is a noop if nobody cares about stock data.
		 */
	    mRightPanelOpenBroadcastReceiver = new BroadcastReceiver() {
			
	        @Override
	        public void onReceive(Context context, Intent intent) {		            
				getStockListUpdatesInBackground();
				// Opening the panel reprices the news items already cached instead of fetching
				// news again.
				updateStockNewsPricesInBackground();		        
	        }
	    };
	    
	    IntentFilter rightPanelIntentFilter = 
				new IntentFilter(ContextCardPrivateConstants.Event.ON_VIEW_OPEN.toString());
	    
		mContext.registerReceiver(mRightPanelOpenBroadcastReceiver, 
				rightPanelIntentFilter, Manifest.permission.PINOCHLE_ACCESS, null);
	}
	
	/**
	 * Only notifies. The cached lists are not refetched here, so listeners read whatever the last
	 * background update stored.
	 */
	@Override
	protected void onObservedContentChanged(Uri reason) {
		/*
		 * Notify the observer that there is newly available data.
		 */
		notifyListeners();
	}
	
	/**
	 * @return stock news data feed or empty list if there is nothing to return.
	 */
	public synchronized List<StockData> getStockNews() {
		if (null == mStockNews)
			return new ArrayList<StockData>();
		
		// Shallow copy: the list belongs to the caller, but its StockData elements are shared, so
		// a later price refresh changes them in place.
		return new ArrayList<StockData>(mStockNews);
	}

	/**
	 * Return stock symbols ordered according to how they were stored in the content provider.
	 * 
	 * List may be empty if there's no available data.
	 * 
	 * @param maxDisplayableStocks number of stocks to return from the stock list
	 * @return list of stock data objects to display to the user, may be empty
	 */
	public List<StockData> getStockList(int maxDisplayableStocks) {
		List<StockData> stockSymbols = getStockSymbols();
		
		/*
		 * No symbols currently known, return an empty list.
		 */
		if (null == stockSymbols) {
			return new ArrayList<StockData>();
		}
		
		// maxDisplayableStocks must not be negative, or subList throws. With 3 cached, 5 gives all
		// 3 and 2 gives the first 2. The result is a view of a fresh copy, not of the cache.
		return stockSymbols.subList(0, Math.min(maxDisplayableStocks, stockSymbols.size()));
	}
	
	private void getStockListUpdatesInBackground() {
		/*
		 * Get ready for the next request but don't clear out the old data yet in case the
		 * caller wants to reuse the data for some reason until it's confident the new data
		 * isn't available.
		 */
        if(mUpdatingSymbols.compareAndSet(false, true)) {
        	// The flag is cleared in the runnable's finally block, or in the catch below if submit
        	// throws, for example when the executor rejects the task, so a failure never leaves it
        	// set.
        	try {
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If no listeners then fail fast.
                                if (hasListeners()) {
                                    // The fetch runs only when someone observes. Otherwise the
                                    // task just clears the flag and ends.
                                    List<StockData> newStockSymbols = new StockDataDAO()
                                                    .getStockListUpdates(mContext);

                                    /*
                                     * If there's data available then change the
                                     * stock data. Otherwise, leave it alone.
                                     */
                                    if (null != newStockSymbols && !mStockSymbols.equals(newStockSymbols)) {
                                        // Notifies only when the content differs by List.equals
                                        // over StockData, so an unchanged poll causes no listener
                                        // work. A null result leaves the old list in place.
                                        mStockSymbols = newStockSymbols;
                                        notifyListeners();
                                    }
                                }
                            } catch (Exception e) {
					            LogUtils.warn(StockDataSource.class, "Exception occured getting stock list updates: ", e);
                            } finally {
                                mUpdatingSymbols.set(false);
                            }
                        }
                    });

        	} catch (Exception e) {
        		/*
            	 * Reset the thread contention AtomicBoolean if we encounter an exception
            	 * adding the runnable to the executor service.
            	 */
        		mUpdatingSymbols.set(false);
                LogUtils.warn(this, "Exception getting stock list updates in background thread", e);

        	}
        	
        } else {
            LogUtils.debug(this, "Thread contention at getStockListUpdatesInBackground");
        }
	}
	
	private void getStockNewsUpdatesInBackground() {
		
		/*
    	 * Get ready for the next request but don't clear out the old data yet in case the
    	 * caller wants to reuse the data for some reason until it's confident the new data
    	 * isn't available.
    	 */
        if(mUpdatingNews.compareAndSet(false, true)) {
        	try {
	            mBackgroundExecutor.submit(new Runnable() {
	                @Override
	                public void run() {
	                    try {
                            /*
                             * If no listeners then fail fast.
                             */
                            if (hasListeners()) {
                                List<StockData> stocks = new StockDataDAO().
                                                getStockNewsUpdates(mContext);

                                /* stories can be duplicated by yahoo content provider by returning
                                 * more than one record if we have multiple symbols both which
                                 * qualify for news feed, so reduce the stock list to be unique by
                                 * symbol, using the first news value for each symbol (and discarding other news records).
                                 */
                                Iterator<StockData> iterator = stocks.iterator();
                                // Keeps the first story for each symbol in provider order and
                                // removes later ones from the list in place.
                                Set<String> symbolsSeen = new HashSet<String>();
                                while(iterator.hasNext()) {
                                    StockData stock = iterator.next();
                                    String symbol = stock.getSymbol();
                                    if (symbolsSeen.contains(symbol)) {
                                        iterator.remove();
                                        LogUtils.debug(StockDataSource.class,
                                                "Duplicate story returned for stock " +
                                                "symbol <<" + stock.getSymbol() + ">>, only using the first.");
                                    } else {
                                        symbolsSeen.add(symbol);
                                    }
                                }

                                /*
                                 * If there's data available then change the stock data.  Otherwise, leave it alone.
                                 */
                                if (!mStockNews.equals(stocks)) {
                                    // The cache is replaced and listeners notified only when the
                                    // deduplicated list differs from the cached one.
                                    mStockNews = stocks;
                                    notifyListeners();
                                }
                            }
	                    } catch (Exception e) {
	                        LogUtils.warn(StockDataSource.class, "Exception occurred in news " +
	                            "update runnable: ", e);
	                    } finally {
	                        mUpdatingNews.set(false);
	                    }
	                }
	            });
			} catch (Exception e) {
				/*
	        	 * Reset the thread contention AtomicBoolean if we encounter an exception
	        	 * adding the runnable to the executor service.
	        	 */
				mUpdatingNews.set(false);
	            LogUtils.warn(this, "Exception getting stock news updates in background thread", e);
			}
        	
        } else {
            LogUtils.debug(this, "Thread contention at getStockNewsUpdatesInBackground");
        }
	}
	
	private void updateStockNewsPricesInBackground() {
		/*
    	 * Get ready for the next request but don't clear out the old data yet in case the
    	 * caller wants to reuse the data for some reason until it's confident the new data
    	 * isn't available.
    	 */
        if(mUpdatingNews.compareAndSet(false, true)) {
        	try {
	            mBackgroundExecutor.submit(new Runnable() {
	                @Override
	                public void run() {
	                    try {
                            /*
                             * If no listeners then fail fast.
                             */
                            if (hasListeners()) {
                                // Takes one read of the reference, so replacing mStockNews during
                                // this loop does not affect it. The items are changed in place and
                                // the list is not copied.
                                List<StockData> currentStockData = mStockNews;

                                boolean updatedData = false;

                                /*
                                 * Change the prices for the stock data that were from
                                 * earlier so the user always has a current price, not a
                                 * price from the last time there was a market news
                                 * change.
                                 */
                                for (StockData currentStock : currentStockData) {
                                    String stockSymbol = currentStock.getSymbol();
                                    Pair<Float, Float> updatedPriceInformation
                                                    = new StockDataDAO().
                                                    getUpdatedStockPrice(mContext, stockSymbol);
                                    if (null == updatedPriceInformation) {
                                        continue;
                                    }
                                    float updatedPrice =
                                            updatedPriceInformation.first;
                                    float updatedPriceChangePercent =
                                            updatedPriceInformation.second;

                                    // Compares floats exactly, so any difference counts as a
                                    // change. All changes together produce one notification after
                                    // the loop.
                                    if (currentStock.getPrice() != updatedPrice ||
                                            currentStock.getChangePercent() != updatedPriceChangePercent) {
                                        currentStock.setPrice(updatedPrice);
                                        currentStock.setChangePercent(updatedPriceChangePercent);
                                        updatedData = true;
                                    }
                                }

                                /*
                                 * If there's any changes in the stock data notify
                                 * listeners.
                                 */
                                if (updatedData) {
                                    notifyListeners();
                                }
                            }
	                    } catch (Exception e) {
	                        LogUtils.warn(StockDataSource.class, 
	                        		"Exception occurred while updating stock prices runnable: ", e);
	                    } finally {
	                        mUpdatingNews.set(false);
	                    }
	                }
	            });
			} catch (Exception e) {
				/*
	        	 * Reset the thread contention AtomicBoolean if we encounter an exception
	        	 * adding the runnable to the executor service.
	        	 */
				mUpdatingNews.set(false);
	            LogUtils.warn(this, "Exception getting stock price updates in background thread", e);
			}
        	
        } else {
        	LogUtils.debug(this, "Thread contention at updateStockNewsPricesInBackground");
        }
	}
	
	/**
	 * Return stock symbols ordered according to how they were stored in the content provider.
	 * 
	 * List may be empty if there's no available data.
	 * 
	 * @return list of stock data objects that we received from the content provider
	 */
	synchronized List<StockData> getStockSymbols() {
		// Copies the list so callers cannot change the cached one.
		return new ArrayList<StockData>(mStockSymbols);
	}
}
