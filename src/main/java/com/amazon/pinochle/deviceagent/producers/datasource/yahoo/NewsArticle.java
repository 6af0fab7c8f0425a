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
     * NullPointerException. The same applies to setmPublishedAt.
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

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSummary() {
        return mSummary;
    }

    public void setmSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public String getmDeepLink() {
        return mDeepLink;
    }

    public void setmDeepLink(String mDeepLink) {
        this.mDeepLink = mDeepLink;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getmUri() {
        return mUri;
    }

    public void setmUri(String mUri) {
        this.mUri = mUri;
    }

    public String getmPublisher() {
        return mPublisher;
    }

    public void setmPublisher(String mPublisher) {
        this.mPublisher = mPublisher;
    }

    public long getmPublishedAt() {
        return mPublishedAt;
    }

    public void setmPublishedAt(Long mPublishedAt) {
        this.mPublishedAt = mPublishedAt;
    }

    public String getmImageUri() {
        return mImageUri;
    }

    public void setmImageUri(String mImageUri) {
        this.mImageUri = mImageUri;
    }

    public int getmImageWidth() {
        return mImageWidth;
    }

    public void setmImageWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public int getmImageHeight() {
        return mImageHeight;
    }

    public void setmImageHeight(int mImageHeight) {
        this.mImageHeight = mImageHeight;
    }
}
