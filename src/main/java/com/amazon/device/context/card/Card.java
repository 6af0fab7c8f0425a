/*
 * Holds one card as a mutable bean that Jackson serializes through its getters and setters. The
 * payload and display options sit in nested CardData and CardOptions objects. CardBuilder fills
 * and checks it, ContextCardManager stamps the producer on it before sending, and FeedbackFactory
 * reads its request id and user data. Because of defaultImpl, JSON that has no type id still reads
 * as a Card.
 */
package com.amazon.device.context.card;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * A card for the home screen: who produced it, which instance of which card it is, when it was
 * made and expires, and its payload. Its JSON names its classes in "@class" type ids.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, defaultImpl = Card.class)
public class Card {

    private String version;

    /**
     * CardBuilder.build sets this to a fresh random UUID string. FeedbackFactory copies it into
     * feedback, or makes a new one when it is null.
     */
    private String requestId;

    /**
     * Overwritten with the manager's producer id when the card is sent through ContextCardManager.
     */
    private String producer;

    private String type;

    /**
     * CardBuilder.build rejects a card whose producer, type or card id is null.
     */
    private String cardId;

    private String instanceId;

    private String userData;

    /**
     * CardBuilder makes both dates from epoch milliseconds and requires both of them.
     */
    private Date expiry;

    private Date createTime;

    /**
     * CardBuilder sets "." here, and no builder method changes it.
     */
    private String customerId;

    private String deviceId;

    /**
     * CardBuilder always attaches non-null data and options. A Card made directly leaves them null
     * until they are set.
     */
    private CardData data;

    private CardOptions options;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public CardData getData() {
        return data;
    }

    public void setData(CardData data) {
        this.data = data;
    }

    public CardOptions getOptions() {
        return options;
    }

    public void setOptions(CardOptions options) {
        this.options = options;
    }
}
