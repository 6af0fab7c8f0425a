package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads stock quotes and news from the Yahoo finance content provider. Each call acquires and
 * releases its own provider client, so no state is kept between calls.
 */
public class StockDataDAO {

	/**
	 * Provider timestamps are in seconds. Multiplying by this gives milliseconds, so 90 s becomes
	 * 90000 ms.
	 */
	private static final long YAHOO_TIME_TO_MS_CONVERSION = 1000;
	/**
	 * Used with a one-element selection-args array that holds the symbol. The provider binds that
	 * value to the placeholder.
	 */
	private static final String SYMBOL_SELECTION_CLAUSE = "symbol=?";
	
	private static final String[] STOCK_LIST_PROJECTION 
		= {"_id", "updatedAt", "symbol", "price", "changePercent", "deepLink", "packageName"};

	private static final String[] STOCK_NEWS_PROJECTION 
		= {"_id", "symbol", "publishedAt", "publisher", "uri", "summary", "title"};

	private static final String[] STOCK_PRICE_PROJECTION = 
		{"_id", "symbol", "price", "changePercent"};
	
	/**
	 * @param context interface to application's content provider
	 * @param stockSymbol neeed to update stock price for
	 * @return updated prices for stock symbol of interest
	 */
	public Pair<Float, Float> getUpdatedStockPrice(Context context, String stockSymbol) {
		// Returns (price, changePercent), or null when no client or cursor can be obtained or no
		// row has the symbol.
		Uri uri = Uri.parse("content://com.yahoo.datastore/v1/finance/symbol");
		
		ContentProviderClient client = null;		
		Cursor cursor = null;
		Pair<Float, Float> updatedPrice = null;
		
		/*
		 * Create a client for yahoo content provider for query based on uri to get a cursor.
		 * Cursor returned by provider is configured to return columns specified in projection
		 * and includes the following fields, in this order:
		 * 	_id | symbol | price | changePercent
		 * 
		 * Returns null if client does not exist.
		 */
		try {
			
			// With an unstable client, a crash of the provider process reaches this code as a
			// RemoteException and does not take this process down with it. The exception is caught
			// below.
			client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
						
			/*
			 * If there's no client then this method doesn't work, print an error and return.
			 */
			if (null == client) {
                LogUtils.warn(this, "Failed to acquire a provider client to query the yahoo content provider.");
				return updatedPrice;
			}
			
			cursor = client.query(uri, STOCK_PRICE_PROJECTION, 
					SYMBOL_SELECTION_CLAUSE, new String[] {stockSymbol}, null);
			
			/*
			 * If there's no cursor or no data then this method doesn't work, return.
			 */
			if (null == cursor) {
				System.err.println(11);
				return updatedPrice;
			}
			
			/*
			 * Pull updated data from the cursor and validate before we return it in case
			 * the yahoo content provider ignored the selection clause we pass in.
			 */
			if (cursor.moveToFirst()) {
				do {
					// getColumnIndex returns -1 for a column the cursor lacks. Reading at -1 is
					// what the ArrayIndexOutOfBoundsException catch below handles.
					String retrievedSymbol = cursor.getString(cursor.getColumnIndex("symbol"));
					
					/*
					 * Pull the price and change data we're interested in from the cursor.
					 */
					float price = cursor.getFloat(cursor.getColumnIndex("price"));
					float changePercent = cursor.getFloat(cursor.getColumnIndex("changePercent"));
					
					// The loop stops at the first row whose symbol equals the requested one, and
					// only that row's values are returned.
					if(stockSymbol.equals(retrievedSymbol)) {
						updatedPrice = new Pair<Float, Float>(price, changePercent);
						break;
					}					
				} while(cursor.moveToNext());	
			}			
		} catch (RemoteException remoteException) {
            LogUtils.warn(this,
                    "Exception querying content provider for cursor while getting updated stock prices", remoteException);
		} catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            LogUtils.warn(
                    this,
                    "Exception accessing a column index returned from the cursor, "
                            + "usually this means the column does not exist",
                    arrayIndexOutOfBoundsException);
		} catch (Exception exception) {
            LogUtils.warn(this, "Unexpected exception getting and/or using content provider", exception);
		} finally {
			// This runs on every exit, including the early returns above. The cursor is closed
			// before the client that produced it is released.
			if (null != cursor)
				cursor.close();
			if (null != client)
				client.release();
		}	

		System.err.println(11);
		return updatedPrice;
	}
	
	/**
	 * @return list of stock symbols the user is interested in to present in the card's
	 * 		   quicklist view.  May be empty if the user is not currently following any stocks.
	 * 		   Could be null if we encountered an error fetching data.
	 */
	public List<StockData> getStockListUpdates(Context context) {
		// Returns null only when no client can be acquired, and an empty list when the cursor is
		// null or empty. If an exception stops iteration, the rows already read are still
		// returned.
		List<StockData> stockList = new ArrayList<StockData>();
		Uri uri = Uri.parse("content://com.yahoo.datastore/v1/finance/symbol");
		
		ContentProviderClient client = null;		
		Cursor cursor = null;
		
		/*
		 * Create a client for yahoo content provider for query based on uri to get a cursor.
		 * Cursor returned by provider is configured to return columns specified in projection
		 * and includes the following fields, in this order:
		 * 	_id | updatedAt | symbol | price | changePercent | deepLink | packageName
		 * 
		 * Returns null if client does not exist.
		 */
		try {
			client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
			
			// If there's no client then this method doesn't work, return null
			if (null == client) {
                LogUtils.warn(this, "Failed to acquire a provider client to query the yahoo content provider.");
				return null;
			}
			
			// With no selection, every followed symbol comes back in the provider's order, and the
			// result keeps that order.
			cursor = client.query(uri, STOCK_LIST_PROJECTION, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				
				/*
				 * Track the symbols already seen so that duplicate rows from the provider
				 * don't produce duplicate cards in the caller.
				 */
				Set<String> symbolsReturned = new HashSet<String>();
				
				do {
					// Pull the symbol, updatedAt, price, & change data from the cursor
					String symbol = cursor.getString(cursor.getColumnIndex("symbol"));
					
					// updatedAt is returned in seconds in the cursor, need the time in ms
					long updatedAt = cursor.getLong(cursor.getColumnIndex("updatedAt")) 
									* YAHOO_TIME_TO_MS_CONVERSION;
					
					float price = cursor.getFloat(cursor.getColumnIndex("price"));
					float changePercent = cursor.getFloat(cursor.getColumnIndex("changePercent"));
					
					// Pull the url for the stock detail link from the cursor.
					String deepLink = cursor.getString(cursor.getColumnIndex("deepLink"));
					String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					
					/*
					 * If this is the first result for the symbol then add the data as new
					 * object.
					 */
					if (!symbolsReturned.contains(symbol)) {
						// Only the first row per symbol is kept, so the result has unique symbols
						// in first-seen order.
						symbolsReturned.add(symbol);
						
						// The third builder argument is null here. The news path puts the article
						// link in that slot and passes null for the deep link.
						stockList.add(new StockData.Builder(symbol, deepLink, null, price, changePercent)
								.withUpdatedAt(updatedAt)
								.withSearchPackageName(packageName)
								.build());
						
					} else {
						/*
						 * Already processed data for this symbol, provider shouldn't return
						 * two or more rows for the same symbol so throw out the data and look for
						 * the next row from provider.
						 */
                        LogUtils.debug(this, "Content provider has returned duplicate results for symbol " + symbol);
					}
					
				} while(cursor.moveToNext());
			
			} else if (null == cursor) {
                LogUtils.debug(this, "Null cursor returned.");
			}
				
		} catch (RemoteException remoteException) {
            LogUtils.warn(this,
                    "Exception querying content provider for cursor while getting stock list updates",
                    remoteException);
		} catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            LogUtils.warn(
                    this,
                    "Exception accessing a column index returned from the cursor, "
                                    + "usually this means the column does not exist",
                    arrayIndexOutOfBoundsException);
		} catch (Exception exception) {
            LogUtils.warn(this, "Unexpected exception getting and/or using content provider", exception);
		} finally {
			if (null != cursor)
				cursor.close();
			if (null != client)
				client.release();
		}
		
        LogUtils.debug(this, "Received " + stockList.size() + " stock list updates from query.");
		
		return stockList;
	}	
	
	/**
	 * @return list of stock news updates based on users set of followed stocks.  If the user is 
	 * 		   not following any stocks the list may be empty.  If there was an error fetching data
	 * 		   then null may be returned.
	 */
	public List<StockData> getStockNewsUpdates(Context context) {
		// Same null and empty rules as getStockListUpdates. In addition, rows whose symbol gets no
		// price from getUpdatedStockPrice are left out.
		List<StockData> stockNewsList = new ArrayList<StockData>();
		Uri uri = Uri.parse("content://com.yahoo.datastore/v1/finance/news");
		
		ContentProviderClient client = null;		
		Cursor cursor = null;
		
		/*
		 * Create a client for yahoo content provider for query based on uri to get a cursor.
		 * Cursor returned by provider is configured to return columns specified in projection
		 * and includes the following fields, in this order:
		 * 	_id | symbol | publishedAt | publisher | uri | summary | title
		 * 
		 * Returns null if client does not exist.
		 */
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            
            // If there's no client then this method doesn't work, return null
            if (null == client) {
                LogUtils.warn(this,
                        "Failed to acquire a provider client to query the yahoo content provider.");
                return null;
            }

            cursor = client.query(uri, STOCK_NEWS_PROJECTION, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    // Pull the symbol, publishedAt, publisher, uri, summary, & title data from the cursor
                    String symbol = cursor.getString(cursor.getColumnIndex("symbol"));
                    
                    // publishedAt is returned in seconds in the cursor, need the time in ms
                    long publishedAt = cursor.getLong(cursor.getColumnIndex("publishedAt"))
                                    * YAHOO_TIME_TO_MS_CONVERSION;
                    
                    String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
                    String link = cursor.getString(cursor.getColumnIndex("uri"));
                    String summary = cursor.getString(cursor.getColumnIndex("summary"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    
                    // This opens a separate client and query for each news row, so one call costs
                    // one query plus one more per row.
                    Pair<Float, Float> matchingPriceInfo = getUpdatedStockPrice(context, symbol);
                    
                    if (null != matchingPriceInfo) {
                        StockData stockData = 
                                new StockData.Builder(symbol, null, link, 
                                                matchingPriceInfo.first, matchingPriceInfo.second)
                                        .withPublishedAt(publishedAt)
                                        .withPublisher(publisher)
                                        .withSummary(summary)
                                        .withTitle(title)
                                        .build();
                        
                        stockNewsList.add(stockData);              
                    } else {
                        LogUtils.debug(this, "Received stock alert for symbol ("
                                        + symbol + ") but were unable to retrieve a price.");
                    }                    
                    
                } while(cursor.moveToNext());
                
                cursor.close();
                
            } else if (null == cursor) {
                LogUtils.debug(this, "Null cursor returned.");
            }
                
        } catch (RemoteException remoteException) {
            LogUtils.warn(this,
                    "Exception querying content provider for cursor while getting stock news updates",
                    remoteException);
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            LogUtils.warn(
                    this,
                    "Exception accessing a column index returned from the cursor, "
                                    + "usually this means the column does not exist",
                    arrayIndexOutOfBoundsException);
        } catch (Exception exception) {
            LogUtils.warn(this, "Unexpected exception getting and/or using content provider", exception);
        } finally {
            if (null != cursor)
                cursor.close();
            if (null != client)
                client.release();
        }
		
        LogUtils.debug(this, "Received " + stockNewsList.size() + " stock news updates from query.");
		
		return stockNewsList;
	}
}
