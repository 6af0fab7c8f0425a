package com.amazon.pinochle.deviceagent.settings;

import android.content.Context;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Manager class to provide a public API wrapping a DAO to store/retrieve sequence numbers across Jobs/Application instances.
 */
public class SequenceNumberManager {
    /**
     * Same value the DAO returns for a missing row. Storing -1 is therefore indistinguishable from
     * never storing a value.
     */
    public static final long NO_SEQUENCE_NUMBER = -1;

    private final SequenceNumberDAO mSequenceNumberDAO;

    /**
     * Key values for maintaining the sequence number of recurrent Jobs.
     */
    public enum SequenceNumberKey {
        /**
         * The sequence number for the hidden/unhidden cards most recently processed by this device.
         */
        HIDDEN_CARDS,

        /**
         * The sequence number for the checkpoint before the latest VIP email work.
         */
        VIP_EMAIL_CHECKPOINT,

        /**
         * The sequence number for the checkpoint before the latest Unread SMS and upcoming calendar event work.
         */
        UNREAD_SMS_CHECKPOINT,

        /**
         * This sequence number is actually the epoch time of the last successfully sent weather event.
         */
        WEATHER_EVENT_TIME,

        /**
         * The sequence number for the last upsell we processed.
         */
        VIP_EMAIL_UPSELL,

        /**
         * The epoch time when the last news digest card id was generated.
         */
        NEWS_DIGEST_CARD_ID_GENERATED_TIME;
    }

    /**
     * Default constructor.
     *
     * @param context Used for storage application context for potential DAO instantiation.
     */
    @SuppressWarnings("WeakerAccess")
    public SequenceNumberManager(final Context context) {
        // Goes through the DAO singleton, so every manager built from a context shares one
        // database helper.
        this(SequenceNumberDAO.getSingletonInstance(context.getApplicationContext()));
    }

    /**
     * Allows the caller to supply a DAO to be utilized.
     *
     * @param sequenceNumberDAO SequenceNumberDAO to be utilized for storage/retrieval of sequence numbers.
     */
    SequenceNumberManager(final SequenceNumberDAO sequenceNumberDAO) {
        mSequenceNumberDAO = sequenceNumberDAO;
    }

    /**
     * Retrieve a sequence number according to the provided key.
     *
     * @param key SequenceNumberKey reference to the type of sequence number being retrieved.
     * @return long sequence number, -1 if not found.
     */
    @SuppressWarnings("WeakerAccess")
    public long getSequenceNumber(final SequenceNumberKey key) {
        // A null key returns NO_SEQUENCE_NUMBER without touching the database.
        long sequenceNumber = NO_SEQUENCE_NUMBER;

        if (key == null) {
            LogUtils.warn(this, "Cannot retrieve sequence number for null key.");
        } else {
            // The enum constant's name is the stored key. Renaming a constant leaves its earlier
            // value behind under the old name.
            sequenceNumber = mSequenceNumberDAO.getSequenceNumber(key.toString());
        }

        return sequenceNumber;
    }

    /**
     * Store a sequence number associated with the provided key.
     *
     * @param key            SequenceNumberKey reference identifer for the sequence number.
     * @param sequenceNumber long value of the sequence number being stored.
     */
    @SuppressWarnings("WeakerAccess")
    public void setSequenceNumber(final SequenceNumberKey key, final long sequenceNumber) {
        // A null key is only logged. Nothing is stored.
        if (key == null) {
            LogUtils.warn(this, "Cannot store sequence number for a null key");
        } else {
            mSequenceNumberDAO.setSequenceNumber(key.toString(), sequenceNumber);
        }
    }
}
