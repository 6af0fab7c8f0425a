package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Data Access Object for retrieving digest articles from the Yahoo! content provider.
 */
public class DigestArticleDAO {
    /**
     * The client is acquired with CONTENT_PRODUCER_URI but queried with this string plus
     * PATH_DIGEST, so both must name the same authority.
     */
    private static final String BASE_CONTENT_URI_STRING = "content://com.yahoo.datastore/";
    private static final Uri CONTENT_PRODUCER_URI = Uri.parse("content://com.yahoo.datastore/");
    private static final String PATH_DIGEST = "v1/digest/articles";
    private static final String[] DIGEST_COLUMNS = new String[]{
            "title", "summary", "deepLink", "packageName", "uri",
            "publisher", "publishedAt", "imageUri", "imageWidth", "imageHeight"
    };

    private static final int NUM_MILLIS_PER_SEC = 1000;

    private static DigestArticleDAO sInstance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance. The DAO
     * has no instance fields, so callers share no state through it.
     */
    public static synchronized DigestArticleDAO getSingletonInstance() {
        if (sInstance == null) {
            sInstance = new DigestArticleDAO();
        }
        return sInstance;
    }

    /**
     * Queries the Yahoo! content provider for digest articles.
     *
     * @param context the context used to reach the content resolver
     * @param numArticlesToReturn the maximum number of articles to return
     * @return the retrieved articles, or null if no provider client or cursor could be obtained or
     *         the query failed before an article was read
     */
    public List<NewsArticle> retrieveDigestArticles(Context context, int numArticlesToReturn) {
        Uri queryUri = Uri.parse(BASE_CONTENT_URI_STRING + PATH_DIGEST);
        ContentProviderClient providerClient = null;
        Cursor cursor = null;
        List<NewsArticle> articleList = new ArrayList<>();
        try {
            // With an unstable client, a dying provider process shows up as an exception from
            // query, which the catch below handles, instead of taking this process down too.
            providerClient = context.getApplicationContext().getContentResolver().acquireUnstableContentProviderClient(CONTENT_PRODUCER_URI);
            if (providerClient == null) {
                LogUtils.warn(this, "Failed to acquire a provider client to query the Yahoo Content Provider.");
                // Returning null rather than an empty list tells the caller nothing was read, and
                // NewsDigestDataSource then keeps its previous articles.
                articleList = null;
            } else {
                try {
                    cursor = providerClient.query(queryUri, DIGEST_COLUMNS, null, null, null);
                    if (cursor != null) {
                        // moveToNext runs before the size check, so the cursor moves one row past
                        // the last article kept. A limit of zero or less gives an empty list, not
                        // null.
                        while (cursor.moveToNext() && articleList.size() < numArticlesToReturn) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String summary = cursor.getString(cursor.getColumnIndex("summary"));
                            String deepLink = cursor.getString(cursor.getColumnIndex("deepLink"));
                            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                            String uri = cursor.getString(cursor.getColumnIndex("uri"));
                            String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
                            // The provider's value is in seconds, so 1,500,000,000 becomes
                            // 1,500,000,000,000 ms. getLong returns a long, so the product is
                            // computed in long.
                            long publishedAt = cursor.getLong(cursor.getColumnIndex("publishedAt")) * NUM_MILLIS_PER_SEC;
                            String imageUri = cursor.getString(cursor.getColumnIndex("imageUri"));
                            int imageWidth = cursor.getInt(cursor.getColumnIndex("imageWidth"));
                            int imageHeight = cursor.getInt(cursor.getColumnIndex("imageHeight"));

                            NewsArticle article = new NewsArticle(title, summary, deepLink,
                                    packageName, uri, publisher, publishedAt, imageUri, imageWidth,
                                    imageHeight);

                            articleList.add(article);
                        }
                    } else {
                        LogUtils.warn(this, "Got a null cursor");
                        articleList = null;
                    }
                } catch (Exception e) {
                    // The articles read so far are still returned. With none read, null tells the
                    // caller that nothing was read, as above.
                    LogUtils.error(this, "Exception retrieving news digest", e);
                    if (articleList.isEmpty()) {
                        articleList = null;
                    }
                }
            }
        } finally {
            // The cursor is closed before the client that produced it is released. Both steps run
            // on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }

            if (providerClient != null) {
                providerClient.release();
            }
        }

        return articleList;
    }
}
