package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

/**
 * Mutable holder for one digest row. mPublishedAt is in milliseconds, already scaled from the
 * provider's seconds by DigestArticleDAO. String fields may be null, exactly as read from the
 * cursor.
 */
public class NewsArticle {
    private String mTitle;
    private String mSummary;
    private String mDeepLink;
    private String mPackageName;
    private String mUri;
    private String mPublisher;
    private long mPublishedAt;
    private String mImageUri;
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
        mPublishedAt = publishedAt;
        mImageUri = imageUri;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String mDeepLink) {
        this.mDeepLink = mDeepLink;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String mPublisher) {
        this.mPublisher = mPublisher;
    }

    public long getPublishedAt() {
        return mPublishedAt;
    }

    public void setPublishedAt(Long mPublishedAt) {
        this.mPublishedAt = mPublishedAt;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String mImageUri) {
        this.mImageUri = mImageUri;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(int mImageHeight) {
        this.mImageHeight = mImageHeight;
    }
}
