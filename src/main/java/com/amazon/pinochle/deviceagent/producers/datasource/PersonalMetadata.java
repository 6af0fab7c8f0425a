package com.amazon.pinochle.deviceagent.producers.datasource;

import android.text.TextUtils;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Plain Java Object: User information.
 * This also hosts the logic that determines if two Users are the same person.
 */
public class PersonalMetadata {

    /** ID that represents a user whose ID is unknown */
    private static final int UNKNOWN_ID = -1;

    /** User ID. Will be UNKNOWN_ID if no ID was supplied */
    private final int mId;

    /** 
     * Contact's display name
     */
    private final String mDisplayName;

    /**
     * The type of phone number for this entry.
     */
    private final int mPhoneType;

    /**
     * URI of the contact's photo.
     */
    private final String mAvatarUri;

    /**
     * Constructor without supplying the ID.
     */
    public PersonalMetadata(String displayName, int type, String avatarUri) {
        // An id of UNKNOWN_ID (-1) marks the person as having no id. An explicit -1 passed to the
        // other constructor means the same.
        this(UNKNOWN_ID, displayName, type, avatarUri);
    }

    /**
     * Constructor with all the fields.
     */
    public PersonalMetadata(int id, String displayName, int type, String avatarUri) {
        super();
        mId = id;
        mDisplayName = displayName;
        mPhoneType = type;
        mAvatarUri = avatarUri;
    }

    /**
     * Returns the User Id.
     */
    public int getId() {
        return mId;
    }

    /** 
     * Returns the Contact's display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The type of phone number for this entry.
     */
    public int getPhoneType() {
        return mPhoneType;
    }

    /**
     * @return the avatarUri
     */
    public String getAvatarUri() {
        return mAvatarUri;
    }

    /**
     * @return true if this user has a name.
     */
    public boolean hasDisplayName() {
        // Both null and the empty string count as having no name.
        return !TextUtils.isEmpty(mDisplayName);
    }

    /**
     * Figures out if this user is the same person as the given {@code otherPerson}.
     * If both users have UNKNOWN_ID, then
     * if this user has a name, that name is compared for equality.  Otherwise, false is returned.
     *
     * @param otherPerson the other person to compare this user against.
     * @return true if the two users are the same person.
     */
    public boolean isSamePerson(PersonalMetadata otherPerson) {

        // There is no equals override, so collections compare instances by reference. This method
        // is the person comparison.
        if (otherPerson == null) {
            LogUtils.warn(this, "Tried to compare this person to null.");
            return false;
        }

        // Names are consulted only when both ids are unknown. If only one side has an id, the ids
        // differ and the result is false.
        if (mId == UNKNOWN_ID && otherPerson.getId() == UNKNOWN_ID) {
            // Nameless users without an ID are never treated as the same person.
            if (hasDisplayName()) {
                // Case-sensitive. A null name on the other side gives false.
                return mDisplayName.equals(otherPerson.getDisplayName());
            } else {
                return false;
            }
        } else {
            return (mId == otherPerson.getId());
        }
    }

    @Override
    public String toString() {
        // The phone type is not included.
        return "[" + PersonalMetadata.class.getSimpleName() + "]" + 
                " mId=" + mId +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mPhoto=" + mAvatarUri;
    }
}
