/*
 * Builds one news digest card from the articles its data source holds, and tells listeners when
 * new data makes a card displayable. The constructor registers as the data source's listener and,
 * on the given executor, swaps the default 8 and 18 hour limits for remotely fetched ones when
 * they differ. getCards copies the current article list, makes the first article the card's main
 * item and the rest extra items, and returns an empty array when there are no articles or the card
 * fails validation. The card id is a formatted timestamp stored through SequenceNumberManager; it
 * is moved forward to the start of the latest period that FormatUtils computes from the hour
 * limits, or to the present by onMoreCards.
 */
package com.amazon.pinochle.deviceagent.producers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.amazon.device.context.ValidationException;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.ActionFactory;
import com.amazon.device.context.card.ui.Template;
import com.amazon.device.context.card.ui.Template4;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.NewsArticle;
import com.amazon.pinochle.deviceagent.producers.datasource.yahoo.NewsDigestDataSource;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.ImageUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class NewsDigestCardProducer extends CardProducer implements DataSource.DataSourceListener {

    private static final String PRODUCER_ID = "com.yahoo.mobile.client.android.atom";
    private static final String CARD_TYPE = "newsDigest";
    /**
     * Four hours, 14,400,000 ms, added to the creation time to give the card's expiry.
     */
    private static final long CARD_TTL = TimeUnit.MILLISECONDS.convert(4, TimeUnit.HOURS);
    /**
     * Volatile because the task in retrieveRemoteSettings may overwrite these hours on another
     * thread while card ids are generated.
     */
    private  volatile int mMorningTimeRangeStartHour  =8;
    private  volatile int mMorningTimeRangeEndHour  =18;
    //A shared formatter for use by the CardIdGenerator. This must be marked as static so that every
    //instance of the producer shares the same formatter.
    //DateFormat is not thread safe so we need to make sure this is only accessed sequentially from
    //within this package
    //The format looks like the following: yyyyMMdd-HH:mm:ss
    static final SimpleDateFormat EVENT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    private final Context mAppContext;
    private final NewsDigestDataSource mNewsDigestDataSource;
    private final SequenceNumberManager mSequenceNumberManager;
    /**
     * -1 marks the stored time as not yet loaded; the first id generation reads it from
     * SequenceNumberManager.
     */
    private long mCardIdGeneratedTime = -1;

    public NewsDigestCardProducer(final Context context, NewsDigestDataSource newsDigestDataSource,
                                  final SequenceNumberManager sequenceNumberManager,
                                  final ExecutorService backgroundExecutor
) {

        super(context);
        mAppContext = context;
        mNewsDigestDataSource = newsDigestDataSource;
        // Registering makes each data update arrive at onDataSourceUpdated.
        mNewsDigestDataSource.registerListener(this);
        mSequenceNumberManager = sequenceNumberManager;
        retrieveRemoteSettings(backgroundExecutor);
    }
    private void retrieveRemoteSettings(ExecutorService backgroundExecutor) {
        // Runs off the caller's thread; until it finishes, card ids use the default range of 8 to
        // 18.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
            RemoteSettingsManager rsManager= new RemoteSettingsManager();
            int hour = rsManager.getNewsDigestCardDataMorningTimeRangeLowerLimit();
            // Only a differing value is logged and written.
            if ( hour!= mMorningTimeRangeStartHour) {
                LogUtils.info(NewsDigestCardProducer.class,"updating the morning news card id start time to " + hour);
                mMorningTimeRangeStartHour = hour;
            }
            hour = rsManager.getNewsDigestCardDataMorningTimeRangeUpperLimit();
            if (hour != mMorningTimeRangeEndHour){
                LogUtils.info(NewsDigestCardProducer.class,"updating the morning news card id start time to  "  + hour);
                mMorningTimeRangeEndHour = hour;
            }
            }
        });
    }
    @Override
    public void refresh() {
        // While the data source reports the card hidden nothing is fetched; otherwise data is
        // requested in the background with true.
        if (!mNewsDigestDataSource.isNewsDigestCardHidden()) {
            mNewsDigestDataSource.getDataInBackground(true);
        }

    }

    @Override
    public String getProducerId() {
        return PRODUCER_ID;
    }

    @Override
    public Card[] getCards() {
        Card[] cards;
        List<NewsArticle> articles = mNewsDigestDataSource.getCurrentNewsDigest();

        // Null and empty lists both give an empty array, so a card is never built without a main
        // article.
        if (articles == null || articles.isEmpty()) {
            LogUtils.info(this, "No news articles were found.");
            cards = new Card[0];
            return cards;
        }
        Card card;
        try {
            // A copy is passed because prepareTemplate removes the first element, which would
            // otherwise alter the data source's list.
            Template template = prepareTemplate(new ArrayList<NewsArticle>(articles));
            card = prepareCard(template);
        } catch (ValidationException e) {
            LogUtils.error(this, "Failed to build a valid news digest card", e);
            return new Card[0];
        }
        cards = new Card[] {card};
        return cards;
    }

    /**
     * The card producer supports refreshing for more cards. Refresh the data source and return cards on it's next callback.
     */
    @Override
    public void onMoreCards() {
        // Stamping the present time moves the stored id time forward, so the next card gets a new
        // id even within the same period.
        setCardIdGeneratedTime(Calendar.getInstance().getTimeInMillis());
        refresh();
    }
    private Card prepareCard(Template template) throws ValidationException {

        // The cobranding drawable is decoded and Base64-encoded again on every card build.
        Bitmap cobrandingImage = BitmapFactory.decodeResource(mAppContext.getResources(),
                R.drawable.newsdigest);
        String cobrandingImageData = ImageUtils.encodeTobase64(cobrandingImage);
        // The card id comes from the stored period time, while the instance id is a fresh random
        // UUID, so rebuilt cards share a card id but not an instance id.
        return new CardBuilder().withProducer(getProducerId())
                .withType(CARD_TYPE)
                .withCardId(generateCardId())
                .withInstanceId(UUID.randomUUID().toString())
                .withCreateTime(System.currentTimeMillis())
                .withExpiry(System.currentTimeMillis() + CARD_TTL)
                .withTags("@rp")
                .withTemplates(template)
                .withDeviceId(Build.SERIAL)
                .withDataLocale(Locale.getDefault().toString())
                .withCobrandedImage(
                        cobrandingImageData,
                        mAppContext.getString(R.string.newsDigestIconAltText),
                        null)
                .build();
    }
    /**
     * Returns the Template associated with this card.
     * @return Template 4 with one main news item and the remaining news items
     * @throws ValidationException
     */
    protected Template prepareTemplate(List<NewsArticle> digestList) throws ValidationException {

        // Prepare the main article
        NewsArticle mainArticle = digestList.remove(0);

        // Prepare card for additional data that does not fit within the base card
        String textPureEssHeadline = mAppContext.getString(R.string.news_digest_more_title);
        String textPureDescription = mAppContext.getString(R.string.news_digest_more_description);


        Action deeplinkAction = ActionFactory.makeWebUriAction(mainArticle.getDeepLink());
        Template4.Builder builder = new Template4.Builder(mainArticle.getImageUri(),
                mainArticle.getTitle(),
                preparePublisherString(mainArticle.getPublisher()),
                prepareDateString(Calendar.getInstance(),mainArticle.getPublishedAt()),
                null,
                deeplinkAction,
                null,
                mAppContext.getString(R.string.newsDigestTitle),
                null,null,null)
        .withSmallVariant(true)
        .withMoreTitle(textPureEssHeadline)
        .withMoreDescription(textPureDescription)
        .withMoreInfoAvailable(true);
        // After the removal above, digestList holds only the other articles in their original
        // order; a one-article digest adds no items.
        for (NewsArticle item : digestList) {
            builder = builder.withItem(item.getImageUri(),
                    item.getTitle(),
                    preparePublisherString(item.getPublisher()),
                    prepareDateString(Calendar.getInstance(),item.getPublishedAt()),
                    null,
                    ActionFactory.makeWebUriAction(item.getDeepLink()),
                    null);
        }

        return builder.build();
    }
    public String generateCardId() {
        // Each call passes a fresh Calendar for the present and the shared static format.
        return generateCardIdUsingEventTime(Calendar.getInstance(), EVENT_DATE_FORMAT);
    }
    String generateCardIdUsingEventTime(final Calendar currentTime, final SimpleDateFormat dateFormat) {
        // Load the stored creation time so that card ids stay consistent across reboot
        if (mCardIdGeneratedTime < 0) {
            mCardIdGeneratedTime = mSequenceNumberManager.getSequenceNumber(SequenceNumberManager.SequenceNumberKey.NEWS_DIGEST_CARD_ID_GENERATED_TIME);
        }
        // FormatUtils derives, from the present and the start and end hours, the time the last
        // period began; the stored time is never left behind it.
        long lastCardIdExpiry = FormatUtils.getTimeForLastPeriod(currentTime,mMorningTimeRangeStartHour,mMorningTimeRangeEndHour);

        // Move the generated time forward if it lies before the start of the current period
        if (mCardIdGeneratedTime < lastCardIdExpiry) {
            // Going through setCardIdGeneratedTime saves the moved time as well as caching it.
            setCardIdGeneratedTime(lastCardIdExpiry);
        }
        // The result has the form yyyyMMdd-HH:mm:ss, for example a stored time of 7:30 in the
        // morning ends in -07:30:00.
        return dateFormat.format(mCardIdGeneratedTime);
    }
    void setCardIdGeneratedTime(long time) {
        LogUtils.info(this, "Setting event time for weather card to be current");
        // Saved first, then cached, so the stored and in-memory values match after the call.
        mSequenceNumberManager.setSequenceNumber(SequenceNumberManager.SequenceNumberKey.NEWS_DIGEST_CARD_ID_GENERATED_TIME,
                time);
        mCardIdGeneratedTime = time;
    }


    protected String prepareDateString(Calendar calendar, long publishedAtDate) {
        // A new formatter per call, set to the calendar's time zone; "h:mm a" gives a 12-hour
        // time, so 14:05 reads as 2:05 PM after the localized prefix.
        SimpleDateFormat format = new SimpleDateFormat();
        format.setTimeZone(calendar.getTimeZone());
        format.applyPattern("h:mm a");
        // This overwrites the passed calendar's time, which is why callers pass a fresh
        // Calendar.getInstance() for each article.
        calendar.setTime(new Date(publishedAtDate));
        return  mAppContext.getString(R.string.newsDigestPublishedAt) + " " + format.format(calendar.getTime());
    }
    protected String preparePublisherString(String rawPublisherString) {
        String emptyResult = "";
        if (rawPublisherString== null) {
            return emptyResult;
        }
        // Example: "A,B,C,D" gives "A, B " followed by the more-publishers string formatted with
        // 2, and "A" gives "A"; parts are not trimmed.
        String[] publishers = rawPublisherString.split(",");
        StringBuilder sb = new StringBuilder();
        // A string of only commas, such as ",,", splits into no parts because trailing empty
        // strings are dropped, and yields the empty result.
        if (publishers.length < 1) {
            return emptyResult;
        }
        sb.append(publishers[0]);
        if (publishers.length >= 2) {
            sb.append(", "); 
            sb.append(publishers[1]);
        }
        if (publishers.length > 2) {
            sb.append(" ");
            sb.append(mAppContext.getString(R.string.newsDigestMorePublishers,publishers.length -2));
        }
        return sb.toString();
    }

    @Override
    public void onDataSourceUpdated(String dataSourceName) {
        List<NewsArticle> articles = mNewsDigestDataSource.getCurrentNewsDigest();
        // Any non-null list, even an empty one, triggers notifyOnCardDisplayable; getCards then
        // returns no card for an empty list.
        if (articles != null) {
            notifyOnCardDisplayable();
        }
    }
}
