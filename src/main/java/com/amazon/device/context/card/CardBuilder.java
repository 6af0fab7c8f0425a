/*
 * Fills one Card, CardData and CardOptions through chained with-methods, and hands out the Card
 * from build once its required fields pass the checks. The data and options objects are attached
 * in the constructor, so with-methods that write to them change the card directly. build returns
 * the builder's own Card rather than a copy. Later with-calls or a second build therefore change a
 * card already returned.
 */
package com.amazon.device.context.card;

import com.amazon.device.context.ValidationException;
import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.Template;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds a card. Every built card gets a new request id, belongs to the device (customer id ".")
 * unless a customer id is given, and is in the device's current locale unless a locale is given.
 */
public class CardBuilder {

    private final Card mCard = new Card();

    private final CardData mData = new CardData();

    private final CardOptions mOptions = new CardOptions();

    public CardBuilder() {
        // Nothing in the builder changes this customer id after the constructor sets it.
        mCard.setCustomerId(".");
        // Locale.toString gives forms such as "en_US", with an underscore, not a language tag.
        mData.setLocale(Locale.getDefault().toString());
        mCard.setData(mData);
        mCard.setOptions(mOptions);
    }

    public CardBuilder withProducer(String producer) {
        mCard.setProducer(producer);
        return this;
    }

    public CardBuilder withType(String type) {
        mCard.setType(type);
        return this;
    }

    public CardBuilder withCardId(String cardId) {
        mCard.setCardId(cardId);
        return this;
    }

    public CardBuilder withInstanceId(String instanceId) {
        mCard.setInstanceId(instanceId);
        return this;
    }

    public CardBuilder withDeviceId(String deviceId) {
        mCard.setDeviceId(deviceId);
        return this;
    }

    /**
     * Takes epoch milliseconds, for example System.currentTimeMillis(), and wraps the value in a
     * new Date.
     */
    public CardBuilder withCreateTime(long createTime) {
        mCard.setCreateTime(new Date(createTime));
        return this;
    }

    public CardBuilder withExpiry(long expiry) {
        mCard.setExpiry(new Date(expiry));
        return this;
    }

    /**
     * Arrays.asList keeps the caller's array as its backing, so the tags list is fixed-size and
     * later changes to that array show in it. Calling with no arguments gives an empty list.
     */
    public CardBuilder withTags(String... tags) {
        mOptions.setTags(Arrays.asList(tags));
        return this;
    }

    public CardBuilder withDataLocale(String locale) {
        mData.setLocale(locale);
        return this;
    }

    public CardBuilder withTemplates(Template... templates) {
        mData.setTemplates(Arrays.asList(templates));
        return this;
    }

    /**
     * The image and text setters share one action field, so whichever of the two co-branding
     * methods is called last decides the action.
     */
    public CardBuilder withCobrandedImage(String base64ImageData, String altText, Action action) {
        mData.setCobrandedImage(base64ImageData, altText, action);
        return this;
    }

    public CardBuilder withCobrandedText(String text, Action action) {
        mData.setCobrandedText(text, action);
        return this;
    }

    public Card build() throws ValidationException {
        // The checks run in this order, so a card missing both an id and a time reports the id
        // problem.
        if (mCard.getProducer() == null || mCard.getType() == null || mCard.getCardId() == null) {
            throw new ValidationException("A card needs a producer, a type and a card id.");
        }
        if (mCard.getCreateTime() == null || mCard.getExpiry() == null) {
            throw new ValidationException("A card needs a create time and an expiry.");
        }
        // The request id is replaced on every build. Building twice gives the same Card object
        // with a second UUID.
        mCard.setRequestId(UUID.randomUUID().toString());
        return mCard;
    }
}
