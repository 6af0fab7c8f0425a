package com.amazon.pinochle.deviceagent.context;

/**
 * Java object representing a piece of cached context data.
 */
public class ContextWrapper {


    /**
     * All fields are final and set once in the constructor. ContextUpdater compares mType with
     * qualified model names such as ...#LocationContext to decide urgency and discarding.
     */
    private final int mId;
    private final String mUserContext;
    private final String mType;
    private final long mTimestamp;
    
    public ContextWrapper(int id, String userContext, String type, long timestamp) {
        mId = id;
        mUserContext = userContext;
        mType = type;
        mTimestamp = timestamp;
    }

    /**
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the userContext
     */
    public String getUserContext() {
        return mUserContext;
    }

    /**
     * @return the type
     */
    public String getType() {
        return mType;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return mTimestamp;
    }
    
    
}
