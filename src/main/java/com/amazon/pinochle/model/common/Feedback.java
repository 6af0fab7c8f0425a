/*
 * Holds one feedback record as ten nullable fields behind plain getters and setters, annotated as
 * a model shape with an XML name and namespace. Value semantics all run through compareTo: equals
 * reports a match exactly when compareTo returns 0, and hashCode sums the same ten fields, so
 * records that compare equal also hash equal. compareTo checks the fields in a fixed order
 * (customerId, localTime, userData, position, deviceId, sessionId, gmtTime, requestId, id,
 * cardOrigin) and returns at the first one that differs, so earlier fields dominate the ordering.
 * The class is abstract, so instances come from subclasses, and every setter stores its argument
 * without checking it.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.EnumValues;
import com.amazon.coral.annotation.Required;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

@Shape
@Wrapper
@Documentation(
        "A record of feedback gathered from the user. This can be an explicit\n" +
                "        feedback got from say a thumbs-up / thumbs-down UI or usage metrics\n" +
                "        like card impression time."
)
@XmlName("Feedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public abstract class Feedback implements Comparable<Feedback> {

    /**
     * Every field is a reference type that stays null until set; a null field adds 0 to hashCode
     * and, in compareTo, sorts before any non-null value in the same field.
     */
    private String cardOrigin;
    private String customerId;
    private String deviceId;
    /**
     * gmtTime and localTime are Long values that compareTo orders numerically; the code attaches
     * no unit or time zone to either of them.
     */
    private Long gmtTime;
    private String id;
    private Long localTime;
    /**
     * position is an Integer, so it is ordered numerically, with 2 before 10, unlike the String
     * fields, which compare as text and would put "10" before "2".
     */
    private Integer position;
    private String requestId;
    private String sessionId;
    private String userData;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(Long localTime) {
        this.localTime = localTime;
    }

    @Documentation(
            "A value set by the producer. This value will be included on all\n" +
                    "        callbacks related to this card and any metrics/feedback data stored.\n\n" +

                    "        The platform only passes this value. The producer can store anything\n" +
                    "        they need here."
    )
    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Documentation(
            "UUID which is used to uniquely identify a right panel session."
    )
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Long getGmtTime() {
        return gmtTime;
    }

    public void setGmtTime(Long gmtTime) {
        this.gmtTime = gmtTime;
    }

    /**
     * Marked required on the model, but setRequestId accepts null, and both hashCode and compareTo
     * handle a null requestId like any other null field.
     */
    @Documentation(
            "A UUID generated for this instance of the card. Any update to the\n" +
                    "        card with the same (producer, type, cardId) will create a new\n" +
                    "        requestId."
    )
    @Required
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Documentation(
            "A UUID generated for this feedback record." +
                    "The client will generate the UUID."
    )
    @Required
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Only the annotation limits cardOrigin to DEVICE or CLOUD; setCardOrigin stores any string,
     * and compareTo orders the values as plain text, so "CLOUD" sorts before "DEVICE".
     */
    @Required
    @EnumValues(value = {"DEVICE", "CLOUD"})
    public String getCardOrigin() {
        return cardOrigin;
    }

    public void setCardOrigin(String cardOrigin) {
        this.cardOrigin = cardOrigin;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and adds the hashCode of each non-null field, with int overflow wrapping
        // silently; because the terms are added, the order of the fields does not matter. For a
        // record whose only set field is id = "a", the sum is 1 + 97 = 98. compareTo returns 0
        // only when all ten fields are equal, so records that equals treats as a match always
        // produce the same sum.
        int hashCode = 1;
        hashCode += (getCustomerId() == null ? 0 : getCustomerId().hashCode());
        hashCode += (getLocalTime() == null ? 0 : getLocalTime().hashCode());
        hashCode += (getUserData() == null ? 0 : getUserData().hashCode());
        hashCode += (getPosition() == null ? 0 : getPosition().hashCode());
        hashCode += (getDeviceId() == null ? 0 : getDeviceId().hashCode());
        hashCode += (getSessionId() == null ? 0 : getSessionId().hashCode());
        hashCode += (getGmtTime() == null ? 0 : getGmtTime().hashCode());
        hashCode += (getRequestId() == null ? 0 : getRequestId().hashCode());
        hashCode += (getId() == null ? 0 : getId().hashCode());
        hashCode += (getCardOrigin() != null ? getCardOrigin().hashCode() : 0);
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns true straight away. Any other Feedback, whatever its
        // subclass, is equal when compareTo returns 0, so the runtime class plays no part. A null
        // or non-Feedback argument fails the instanceof test and gives false.
        boolean result = true;
        if (obj != this) {
            if (obj instanceof Feedback) {
                Feedback rhs = (Feedback) obj;
                result = (compareTo(rhs) == 0);
            } else {
                result = false;
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(Feedback other) {
        // Returns a negative, zero or positive int by comparing the fields one at a time and
        // returning at the first difference. Each field block follows the same pattern: skip the
        // field when both references are identical, including both null; otherwise put a null
        // value first; then use the value's own compareTo.
        int result;
        // A null argument gives -1, which places this record before null instead of throwing.
        if (other == null) {
            result = -1;
        } else {
            if (other == this) {
                result = 0;
            } else {
                Feedback that = other;
                String thisCustomerId = getCustomerId();
                String thatCustomerId = that.getCustomerId();
                // Identical strings, or two nulls, skip this field. A null on this side returns -1
                // and a null on the other side returns 1, so a customerId of null against "c1"
                // puts this record first.
                if (thisCustomerId != thatCustomerId) {
                    if (thisCustomerId == null) {
                        return -1;
                    }
                    if (thatCustomerId == null) {
                        return 1;
                    }
                    // String implements Comparable, so this branch always runs for customerId. For
                    // example, "a" against "c" returns "a".compareTo("c") = -2 as is. String, Long
                    // and Integer all implement Comparable, so the hash-based else branch of every
                    // field block in this class is never reached.
                    if (thisCustomerId instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisCustomerId;
                        thatCustomerId = that.getCustomerId();
                        result = thisComparable.compareTo(thatCustomerId);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisCustomerId.equals(that.getCustomerId())) {
                            int thisHash = thisCustomerId.hashCode();
                            int thatHash = that.getCustomerId().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                Long thisLocalTime = getLocalTime();
                Long thatLocalTime = that.getLocalTime();
                // Long values are compared by reference here, so two separately boxed but equal
                // values still enter this block. Long.compareTo then returns 0, and evaluation
                // moves on to the next field.
                if (thisLocalTime != thatLocalTime) {
                    if (thisLocalTime == null) {
                        return -1;
                    }
                    if (thatLocalTime == null) {
                        return 1;
                    }
                    if (thisLocalTime instanceof Comparable) {
                        Comparable<Long> thisComparable = (Comparable) thisLocalTime;
                        thatLocalTime = that.getLocalTime();
                        // Long.compareTo returns -1, 0 or 1; for example, a localTime of 5 against
                        // 7 returns -1.
                        result = thisComparable.compareTo(thatLocalTime);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisLocalTime.equals(that.getLocalTime())) {
                            int thisHash = thisLocalTime.hashCode();
                            int thatHash = that.getLocalTime().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisUserData = getUserData();
                String thatUserData = that.getUserData();
                // userData is compared as text, so whatever string the producer stored there
                // affects the ordering ahead of position and all the identifier fields.
                if (thisUserData != thatUserData) {
                    if (thisUserData == null) {
                        return -1;
                    }
                    if (thatUserData == null) {
                        return 1;
                    }
                    if (thisUserData instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisUserData;
                        thatUserData = that.getUserData();
                        result = thisComparable.compareTo(thatUserData);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisUserData.equals(that.getUserData())) {
                            int thisHash = thisUserData.hashCode();
                            int thatHash = that.getUserData().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                Integer thisPosition = getPosition();
                Integer thatPosition = that.getPosition();
                // This uses the same reference check on boxed values as localTime.
                // Integer.compareTo then orders the positions numerically; for example, 3 against
                // 1 returns 1.
                if (thisPosition != thatPosition) {
                    if (thisPosition == null) {
                        return -1;
                    }
                    if (thatPosition == null) {
                        return 1;
                    }
                    if (thisPosition instanceof Comparable) {
                        Comparable<Integer> thisComparable = (Comparable) thisPosition;
                        thatPosition = that.getPosition();
                        result = thisComparable.compareTo(thatPosition);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisPosition.equals(that.getPosition())) {
                            int thisHash = thisPosition.hashCode();
                            int thatHash = that.getPosition().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisDeviceId = getDeviceId();
                String thatDeviceId = that.getDeviceId();
                if (thisDeviceId != thatDeviceId) {
                    if (thisDeviceId == null) {
                        return -1;
                    }
                    if (thatDeviceId == null) {
                        return 1;
                    }
                    if (thisDeviceId instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisDeviceId;
                        thatDeviceId = that.getDeviceId();
                        result = thisComparable.compareTo(thatDeviceId);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisDeviceId.equals(that.getDeviceId())) {
                            int thisHash = thisDeviceId.hashCode();
                            int thatHash = that.getDeviceId().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisSessionId = getSessionId();
                String thatSessionId = that.getSessionId();
                if (thisSessionId != thatSessionId) {
                    if (thisSessionId == null) {
                        return -1;
                    }
                    if (thatSessionId == null) {
                        return 1;
                    }
                    if (thisSessionId instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisSessionId;
                        thatSessionId = that.getSessionId();
                        result = thisComparable.compareTo(thatSessionId);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisSessionId.equals(that.getSessionId())) {
                            int thisHash = thisSessionId.hashCode();
                            int thatHash = that.getSessionId().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                Long thisGmtTime = getGmtTime();
                Long thatGmtTime = that.getGmtTime();
                // gmtTime is only reached when the six earlier fields all tie, so two records that
                // differ in both localTime and gmtTime are ordered by localTime alone.
                if (thisGmtTime != thatGmtTime) {
                    if (thisGmtTime == null) {
                        return -1;
                    }
                    if (thatGmtTime == null) {
                        return 1;
                    }
                    if (thisGmtTime instanceof Comparable) {
                        Comparable<Long> thisComparable = (Comparable) thisGmtTime;
                        thatGmtTime = that.getGmtTime();
                        result = thisComparable.compareTo(thatGmtTime);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisGmtTime.equals(that.getGmtTime())) {
                            int thisHash = thisGmtTime.hashCode();
                            int thatHash = that.getGmtTime().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisRequestId = getRequestId();
                String thatRequestId = that.getRequestId();
                // requestId and id come late in the order, so records that differ only in these
                // fields still compare unequal, but any difference in an earlier field decides the
                // ordering first.
                if (thisRequestId != thatRequestId) {
                    if (thisRequestId == null) {
                        return -1;
                    }
                    if (thatRequestId == null) {
                        return 1;
                    }
                    if (thisRequestId instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisRequestId;
                        thatRequestId = that.getRequestId();
                        result = thisComparable.compareTo(thatRequestId);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisRequestId.equals(that.getRequestId())) {
                            int thisHash = thisRequestId.hashCode();
                            int thatHash = that.getRequestId().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisId = getId();
                String thatId = that.getId();
                if (thisId != thatId) {
                    if (thisId == null) {
                        return -1;
                    }
                    if (thatId == null) {
                        return 1;
                    }
                    if (thisId instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisId;
                        thatId = that.getId();
                        result = thisComparable.compareTo(thatId);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisId.equals(that.getId())) {
                            int thisHash = thisId.hashCode();
                            int thatHash = that.getId().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                String thisCardOrigin = getCardOrigin();
                String thatCardOrigin = that.getCardOrigin();
                // cardOrigin is the last tie-breaker; a non-zero result here is returned before
                // result is set to 0.
                if (thisCardOrigin != thatCardOrigin) {
                    if (thisCardOrigin == null) {
                        return -1;
                    }
                    if (thatCardOrigin == null) {
                        return 1;
                    }
                    if (thisCardOrigin instanceof Comparable) {
                        Comparable thisComparable = (Comparable) thisCardOrigin;
                        thatCardOrigin = that.getCardOrigin();
                        result = thisComparable.compareTo(thatCardOrigin);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        if (!thisCardOrigin.equals(that.getCardOrigin())) {
                            int thisHash = thisCardOrigin.hashCode();
                            int thatHash = that.getCardOrigin().hashCode();
                            if (thisHash < thatHash) {
                                return -1;
                            }
                            if (thisHash > thatHash) {
                                return 1;
                            }
                        }
                    }
                }
                // This point is reached only when all ten fields tie, which is exactly the case
                // that equals treats as a match.
                result = 0;
            }
        }
        return result;
    }
}
