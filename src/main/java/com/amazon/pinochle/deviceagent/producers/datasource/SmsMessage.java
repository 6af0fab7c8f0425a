package com.amazon.pinochle.deviceagent.producers.datasource;

/**
 * An immutable message value. Its natural order is newest first by timestamp.
 */
public class SmsMessage implements Comparable<SmsMessage> {

    private final String mId;
    private final long mTimestamp;
    private final String mMessageBody;
    private final String mInMessageImagePath;
    private final String mPhoneNumber;
    private final String mThreadId;
    private final PersonalMetadata mPersonalMetadata;

    /**
     * Instantiates a new SMS message.
     * @param id The device identifier of the message. Generated from the device's telephony provider.
     * @param timestamp The time the message was sent / received in milliseconds in global time.
     * @param messageBody The text content of the message (may be null if a Media Message).
     * @param inMessageImagePath Local path to the image of the message (may be null if a Text Message).
     * @param phoneNumber The phone number of the use who sent the message.
     * @param threadId The unique identifier of the thread this message is from.
     * @param senderMetadata The PersonalMetadata associated w/ this message.
     */
    public SmsMessage(String id, long timestamp, String messageBody, String inMessageImagePath, String phoneNumber, String threadId, PersonalMetadata senderMetadata) {
        mId = id;
        mTimestamp = timestamp;
        mMessageBody = messageBody;
        mInMessageImagePath = inMessageImagePath;
        mPhoneNumber = phoneNumber;
        mThreadId = threadId;
        mPersonalMetadata = senderMetadata;
    }

    /**
     * @return Unique id of this message generated from the device's telephony provider.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the time the message was sent / received in global time, and in milliseconds.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Returns the text content of the message (may be empty if a media only message is sent).
     * @return The text content of the message.
     */
    public String getMessageBody() {
        return mMessageBody;
    }

    /**
     * Returns the local path to media image in this message. If the message is a text only message
     * image in message will be null.
     * @return The local path to the image in the message or null if one is not present.
     */
    public String getImageInMessage() {
        return mInMessageImagePath;
    }

    /**
     * Returns whether or not this message has an image attached to it.
     * @return True if the message has a media attachment; false otherwise.
     */
    public boolean hasImageInMessage() {
        // Presence is decided by a null check only, so an empty path still counts as an image.
        return getImageInMessage() != null;
    }

    /**
     * @return The phone number of the use who sent this message.
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * @return The unique id of the thread this message was from.
     */
    public String getThreadId() {
        return mThreadId;
    }

    /**
     * @return The sender of the message.
     */
    public PersonalMetadata getSenderMetadata() { return mPersonalMetadata; }

    @Override
    public boolean equals(Object otherObject) {
        // Equality compares id, timestamp, body, image path, phone number and thread id, each
        // null-safe. Sender metadata is not part of equality or the hash.
        boolean result = true;

        if (this == otherObject) {
            result = true;
        } else if (otherObject == null) {
            result = false;
        } else if (!(otherObject instanceof SmsMessage)) {
            result = false;
        } else {
            SmsMessage otherMessage = (SmsMessage) otherObject;

            if (mId != null ? !mId.equals(otherMessage.getId()) : otherMessage.getId() != null) {
                result = false;
            } else if (mTimestamp != otherMessage.getTimestamp()) {
                result = false;
            } else if (mMessageBody != null ? !mMessageBody.equals(otherMessage.getMessageBody()) : otherMessage.getMessageBody() != null) {
                result = false;
            } else if (mInMessageImagePath != null ? !mInMessageImagePath.equals(otherMessage.getImageInMessage()) : otherMessage.getImageInMessage() != null) {
                result = false;
            } else if (mPhoneNumber != null ? !mPhoneNumber.equals(otherMessage.getPhoneNumber()) : otherMessage.getPhoneNumber() != null) {
                result = false;
            } else if (mThreadId != null ? !mThreadId.equals(otherMessage.getThreadId()) : otherMessage.getThreadId() != null) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // Folds the same six fields as equals, multiplying by 83 after each field but the last,
        // with int overflow wrapping. For example, with timestamp 1 and all strings null, the
        // result is 83^4 = 47458321.
        hash = (hash + (mId != null ? mId.hashCode() : 0)) * 83;
        hash = (hash + Long.valueOf(mTimestamp).hashCode()) * 83;
        hash = (hash + (mMessageBody != null ? mMessageBody.hashCode() : 0)) * 83;
        hash = (hash + (mInMessageImagePath != null ? mInMessageImagePath.hashCode() : 0)) * 83;
        hash = (hash + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0)) * 83;
        hash = (hash + (mThreadId != null ? mThreadId.hashCode() : 0));

        return hash;
    }

    @Override
    public int compareTo(SmsMessage otherMessage) {
        final int result;

        /*
         * Orders messages so the most recent comes first.
         */
        if (mTimestamp > otherMessage.getTimestamp()) {
            result = -1;
        } else if (mTimestamp < otherMessage.getTimestamp()) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public String toString() {
        return "SmsMessage{" +
                "mId='" + mId + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mMessageBody='" + mMessageBody + '\'' +
                ", mInMessageImagePath='" + mInMessageImagePath + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mThreadId='" + mThreadId + '\'' +
                ", mPersonalMetadata=" + mPersonalMetadata +
                '}';
    }
}
