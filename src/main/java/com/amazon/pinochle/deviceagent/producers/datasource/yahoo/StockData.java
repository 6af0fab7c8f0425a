/*
 * Represents one stock quote, with optional related-article fields, for tracking and for building
 * the quote card UI. Instances are made through Builder: five values are required in its
 * constructor, the rest are optional and default to null, 0, or -1. Price and change percent
 * remain settable after building; every other field is final. equals and hashCode cover every
 * field, and createAction turns the instance's links into a card action.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.ActionFactory;

/**
 * A simple datastructure that represents a stock quote, to be used for internal tracking as well
 * as building the UI for the stock quote card.
 */
public class StockData {

    // These fields are required / will always be there
    private final String mSymbol;
    private final String mDeepLink;
    private final String mLink;
    /**
     * Not final so setPrice and setChangePercent can update a quote in place; because both feed
     * equals and hashCode, changing them on an object already used as a hash key means later
     * lookups with that object will not find it.
     */
    private float mPrice;
    private float mChangePercent;

    // These fields may not be there
    private final String mSearchPackageName;
    private final String mCurrency;
    private final float mChange;
    /**
     * -1 means unset for this field and for the volume and publish-time fields below, matching the
     * Builder defaults.
     */
    private final long mUpdatedAt;
    private final int mVolume;
    private final int mAvgVolume;
    private final String mTitle;
    private final String mSummary;
    private final String mPublisher;
    private final long mPublishedAt;

    /**
     * Creates an empty instance with all fields unset.
     */
    StockData() {
        // mPrice is not assigned here, so it keeps Java's default of 0f.
        mSymbol = null;
        mDeepLink = null;
        mLink = null;
        mChangePercent = 0f;
        mSearchPackageName = null;
        mCurrency = null;
        mChange = 0f;
        mUpdatedAt = -1;
        mVolume = -1;
        mAvgVolume = -1;
        mTitle = null;
        mSummary = null;
        mPublisher = null;
        mPublishedAt = -1;
    }

    /**
     * Copies every builder field, so later builder calls do not affect this instance.
     */
    private StockData(Builder builder) {
        mSymbol = builder.mSymbol;
        mDeepLink = builder.mDeepLink;
        mLink = builder.mLink;
        mSearchPackageName = builder.mSearchPackageName;
        mPrice = builder.mPrice;
        mCurrency = builder.mCurrency;
        mChange = builder.mChange;
        mChangePercent = builder.mChangePercent;
        mUpdatedAt = builder.mUpdatedAt;
        mVolume = builder.mVolume;
        mAvgVolume = builder.mAvgVolume;
        mTitle = builder.mTitle;
        mSummary = builder.mSummary;
        mPublisher = builder.mPublisher;
        mPublishedAt = builder.mPublishedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass is never equal to a StockData.
        if (o == null || getClass() != o.getClass()) return false;

        StockData stockData = (StockData) o;

        if (mAvgVolume != stockData.mAvgVolume) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which == does
        // not; for example, prices 0.0f and -0.0f make the objects unequal.
        if (Float.compare(stockData.mChange, mChange) != 0) return false;
        if (Float.compare(stockData.mChangePercent, mChangePercent) != 0) return false;
        if (Float.compare(stockData.mPrice, mPrice) != 0) return false;
        if (mPublishedAt != stockData.mPublishedAt) return false;
        if (mUpdatedAt != stockData.mUpdatedAt) return false;
        if (mVolume != stockData.mVolume) return false;
        if (mCurrency != null ? !mCurrency.equals(stockData.mCurrency) : stockData.mCurrency != null)
            return false;
        if (mDeepLink != null ? !mDeepLink.equals(stockData.mDeepLink) : stockData.mDeepLink != null)
            return false;
        if (mLink != null ? !mLink.equals(stockData.mLink) : stockData.mLink != null)
            return false;
        if (mPublisher != null ? !mPublisher.equals(stockData.mPublisher) : stockData.mPublisher != null)
            return false;
        if (mSearchPackageName != null ? !mSearchPackageName.equals(stockData.mSearchPackageName) : stockData.mSearchPackageName != null)
            return false;
        if (mSummary != null ? !mSummary.equals(stockData.mSummary) : stockData.mSummary != null)
            return false;
        if (mSymbol != null ? !mSymbol.equals(stockData.mSymbol) : stockData.mSymbol != null)
            return false;
        if (mTitle != null ? !mTitle.equals(stockData.mTitle) : stockData.mTitle != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mSymbol != null ? mSymbol.hashCode() : 0;
        result = 31 * result + (mDeepLink != null ? mDeepLink.hashCode() : 0);
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        result = 31 * result + (mSearchPackageName != null ? mSearchPackageName.hashCode() : 0);
        // -0.0f == +0.0f is true, so both zeros contribute 0; unequal objects may share a hash. A
        // NaN price takes the canonical bits from floatToIntBits, which agrees with Float.compare
        // treating all NaNs as equal.
        result = 31 * result + (mPrice != +0.0f ? Float.floatToIntBits(mPrice) : 0);
        result = 31 * result + (mCurrency != null ? mCurrency.hashCode() : 0);
        result = 31 * result + (mChange != +0.0f ? Float.floatToIntBits(mChange) : 0);
        result = 31 * result + (mChangePercent != +0.0f ? Float.floatToIntBits(mChangePercent) : 0);
        // Folds the long into an int by XOR-ing its two halves; for the unset value -1,
        // 0xFFFFFFFFFFFFFFFF ^ 0x00000000FFFFFFFF = 0xFFFFFFFF00000000, which casts to 0.
        result = 31 * result + (int) (mUpdatedAt ^ (mUpdatedAt >>> 32));
        result = 31 * result + mVolume;
        result = 31 * result + mAvgVolume;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSummary != null ? mSummary.hashCode() : 0);
        result = 31 * result + (mPublisher != null ? mPublisher.hashCode() : 0);
        result = 31 * result + (int) (mPublishedAt ^ (mPublishedAt >>> 32));
        return result;
    }

    /**
     * The parameter shadows the field, so this. is needed for the assignment to reach the field.
     */
    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public void setChangePercent(float changePercent) {
        mChangePercent = changePercent;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public String getLink() {
        return mLink;
    }

    public String getSearchPackageName() {
        return mSearchPackageName;
    }

    public float getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public float getChange() {
        return mChange;
    }

    public float getChangePercent() {
        return mChangePercent;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getAvgVolume() {
        return mAvgVolume;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public long getPublishedAt() {
        return mPublishedAt;
    }

    /**
     * The deep link takes priority and opens with the VIEW intent action; the web link is used
     * only when there is no deep link, and null is returned when neither is set.
     */
    public Action createAction() {
        Action action = null;
        if (this.getDeepLink() != null) {
            action = ActionFactory.makeAndroidAction("android.intent.action.VIEW", this.getDeepLink());
        } else if (this.getLink() != null) {
            action = ActionFactory.makeWebUriAction(this.getLink());
        }
        return action;
    }

    /**
     * The constructor sets the five required fields and the with methods set optional ones, each
     * returning the builder so calls can be chained before build.
     */
    public static class Builder {
        // These fields are required
        private final String mSymbol;
        private final String mDeepLink;
        private final String mLink;
        private final float mPrice;
        private final float mChangePercent;

        // These fields aren't required
        private String mSearchPackageName = null;
        private String mCurrency = null;
        private float mChange = 0;
        /**
         * These -1 defaults match the values the no-argument StockData constructor uses.
         */
        private long mUpdatedAt = -1;
        private int mVolume = -1;
        private int mAvgVolume = -1;
        private String mTitle = null;
        private String mSummary = null;
        private String mPublisher = null;
        private long mPublishedAt = -1;

        /**
         * Nothing is checked for null; the values are required only in the sense that this
         * constructor takes them.
         */
        public Builder(String symbol, String deepLink, String link, float price,
            float changePercent) {
            mSymbol = symbol;
            mDeepLink = deepLink;
            mLink = link;
            mPrice = price;
            mChangePercent = changePercent;
        }

        public Builder withSearchPackageName(String searchPackageName) {
            mSearchPackageName = searchPackageName;
            return this;
        }

        public Builder withCurrency(String currency) {
            mCurrency = currency;
            return this;
        }

        public Builder withChange(float change) {
            mChange = change;
            return this;
        }

        public Builder withUpdatedAt(long updatedAt) {
            mUpdatedAt = updatedAt;
            return this;
        }

        public Builder withVolume(int volume) {
            mVolume = volume;
            return this;
        }

        public Builder withAvgVolume(int avgVolume) {
            mAvgVolume = avgVolume;
            return this;
        }

        public Builder withTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder withSummary(String summary) {
            mSummary = summary;
            return this;
        }

        public Builder withPublisher(String publisher) {
            mPublisher = publisher;
            return this;
        }

        public Builder withPublishedAt(long publishedAt) {
            mPublishedAt = publishedAt;
            return this;
        }

        /**
         * Every call makes a new instance from the current builder values, so one builder can
         * yield several quotes.
         */
        public StockData build() {
            return new StockData(this);
        }
    }
}
