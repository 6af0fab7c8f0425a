/*
 * Immutable holder for one email message, with its timestamp, message count, mailbox, account and
 * message ids, subject, body, sender address and sender metadata, all set once in the constructor.
 * Equality and hashing use only the account id and message id pair, while compareTo uses only the
 * timestamp, so sorting a list puts newer messages first.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

/**
 * (Non-data-layer) representation of an email message
 */
public class EmailMessage implements Comparable<EmailMessage> {
    
    private final long mTimestamp;
    private final int mMessageCount;
    private final long mMailboxId;
    private final long mAccountId;
    private final long mMessageId;
    private final String mSubject;
    private final String mBody;
    private final String mSenderEmail;
    private final PersonalMetadata mSenderMetadata;


    /**
     * Constructor
     * @param timestamp timestamp
     * @param messageCount message count
     * @param mailboxId mailbox id
     * @param accountId account id
     * @param messageId message id
     * @param subject email subject
     * @param body email body
     * @param senderEmail sender's email address
     * @param senderMetadata sender's metadata
     */
    public EmailMessage(long timestamp, int messageCount,
            long mailboxId, long accountId, long messageId,
            String subject, String body, String senderEmail, PersonalMetadata senderMetadata) {
        mTimestamp = timestamp;
        mMessageCount = messageCount;
        mMailboxId = mailboxId;
        mAccountId = accountId;
        mMessageId = messageId;
        mSubject = subject;
        mBody = body;
        mSenderEmail = senderEmail;
        mSenderMetadata = senderMetadata;
    }

    /** Returns the timestamp. */
    public long getTimestamp() {
        return mTimestamp;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    /** Returns the id of the mailbox this message lives in. */
    public long getMailboxId() {
        return mMailboxId;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    public String getSenderEmail() {
        return mSenderEmail;
    }

    public PersonalMetadata getSenderMetadata() {
        return mSenderMetadata;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long id is folded to an int by XORing its high and low 32 bits, then mixed with the
        // multiplier 31; e.g. account 1 and message 2 give 31*1+1 = 32, then 32*31+2 = 994.
        result = prime * result
                + (int) (mAccountId ^ (mAccountId >>> 32));
        result = prime * result
                + (int) (mMessageId ^ (mMessageId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Matches the exact class rather than using instanceof, so a subclass instance never
        // equals a plain EmailMessage even when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EmailMessage other = (EmailMessage) obj;
        // Only the account id and message id decide equality, matching hashCode; timestamp,
        // subject, body and sender are ignored, so two copies of one message with different text
        // compare equal.
        if (mAccountId != other.mAccountId) {
            return false;
        }
        if (mMessageId != other.mMessageId) {
            return false;
        }
        return true;
    }

    /**
     * Orders messages by descending timestamp, so the newer message comes first.
     */
    @Override
    public int compareTo(EmailMessage another) {
       // A null argument throws NullPointerException here, since the other timestamp is read
       // through its getter.
       if (this.mTimestamp > another.getTimestamp()) {
          return -1;
       } else if (this.mTimestamp < another.getTimestamp()) {
           return 1;
       } else {
           // Equal timestamps give 0 whatever the ids, so the ordering cannot tell such messages
           // apart.
           return 0;
       }
    }

    @Override
    public String toString() {
        // Subject and body are included verbatim, and the sender metadata through its own
        // toString.
        return "[" + EmailMessage.class.getSimpleName() + "]" +
                " mTimestamp=" + mTimestamp +
                ", mMessageCount=" + mMessageCount +
                ", mMailboxId=" + mMailboxId +
                ", mAccountId=" + mAccountId +
                ", mMessageId=" + mMessageId +
                ", mSubject='" + mSubject + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mSenderEmail='" + mSenderEmail + '\'' +
                ", mSenderMetadata='" + mSenderMetadata;
    }

}
