/*
 * Holds one digest article as a plain mutable bean. DigestArticleDAO builds one per cursor row,
 * and readers such as NewsDigestDataSource's consumers only read it back through the getters. No
 * field is validated, so any string may be null. Every setter replaces a single field, leaving the
 * rest unchanged.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

public class NewsArticle {
    private String mTitle;
    private String mSummary;
    private String mDeepLink;
    private String mPackageName;
    private String mUri;
    private String mPublisher;
    /**
     * Milliseconds, because DigestArticleDAO multiplies the provider's seconds value by 1000
     * before constructing; a provider value of 1,500 becomes 1,500,000 here.
     */
    private long mPublishedAt;
    private String mImageUri;
    /**
     * Stored exactly as read from the cursor; no check ensures width or height is positive.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * publishedAt is a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException. The same applies to setPublishedAt.
     */
    public NewsArticle(String title, String summary, String deepLink,
                       String packageName, String anUri, String publisher,
                       Long publishedAt, String imageUri,
                       int imageWidth, int imageHeight) {
        mTitle = title;
        mSummary = summary;
        mDeepLink = deepLink;
        mPackageName = packageName;
        mUri = anUri;
        mPublisher = publisher;
        // Auto-unboxing happens here; the primitive field can never hold null.
        mPublishedAt = publishedAt;
        mImageUri = imageUri;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    /**
     * Returns the primitive long, so callers never see a null timestamp.
     */
    public long getPublishedAt() {
        return mPublishedAt;
    }

    public void setPublishedAt(Long publishedAt) {
        mPublishedAt = publishedAt;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String imageUri) {
        mImageUri = imageUri;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(int imageHeight) {
        mImageHeight = imageHeight;
    }
}
