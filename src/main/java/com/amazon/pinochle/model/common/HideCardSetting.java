/*
 * Extends CardSetting with two nullable maps from String to String, documented as localized card
 * text for the off and on states. equals and compareTo share one comparison: cardTextOff first,
 * then cardTextOn, then CardSetting's own compareTo, so the parent decides only when both maps
 * tie. hashCode mixes the two map hashes with super.hashCode. Each setter stores the given map
 * itself, so later changes to that map change later hashCode and compareTo results.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.MapKeyConstraint;
import com.amazon.coral.annotation.MapValueConstraint;
import com.amazon.coral.annotation.NestedConstraints;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

import java.util.Map;

@Shape
@Wrapper
@Documentation(
        "Represents a setting to hide/unhide cards"
)
@XmlName("HideCardSetting")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class HideCardSetting extends CardSetting {

    /**
     * Either map may be null; in compareTo a null map sorts before any map, and in hashCode it
     * adds 0.
     */
    private Map<String, String> cardTextOff;
    private Map<String, String> cardTextOn;

    @Documentation(
            "A set of localized strings defined as a map of locale to string value."
    )
    @MapKeyConstraint(
            {
                    @NestedConstraints()
            }
    )
    @MapValueConstraint(
            {
                    @NestedConstraints()
            }
    )
    public Map<String, String> getCardTextOff() {
        return cardTextOff;
    }

    public void setCardTextOff(Map<String, String> cardTextOff) {
        this.cardTextOff = cardTextOff;
    }

    @Documentation(
            "A set of localized strings defined as a map of locale to string value."
    )
    @MapKeyConstraint(
            {
                    @NestedConstraints()
            }
    )
    @MapValueConstraint(
            {
                    @NestedConstraints()
            }
    )
    public Map<String, String> getCardTextOn() {
        return cardTextOn;
    }

    public void setCardTextOn(Map<String, String> cardTextOn) {
        this.cardTextOn = cardTextOn;
    }

    @Override
    public int hashCode() {
        // Adds the two map hashes to 1, multiplies the total by 31, then adds CardSetting's
        // hashCode. With both maps null this is 1 * 31 + super.hashCode(), that is, 31 plus the
        // parent's value.
        int hashCode = 1;
        hashCode += (getCardTextOff() == null ? 0 : getCardTextOff().hashCode());
        hashCode += (getCardTextOn() != null ? getCardTextOn().hashCode() : 0);
        hashCode *= 31;
        hashCode += super.hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this) {
            // Only another HideCardSetting can be equal. Whether it matches is decided by
            // compareTo returning 0, a result that includes the comparison done by CardSetting.
            if (obj instanceof HideCardSetting) {
                HideCardSetting rhs = (HideCardSetting) obj;
                result = (compareTo(rhs) == 0);
            } else {
                result = false;
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(CardSetting other) {
        int result;
        if (other == null) {
            result = -1;
        } else {
            if (other == this) {
                result = 0;
            } else {
                // Any CardSetting that is not a HideCardSetting gets 1, so this setting sorts
                // after it.
                if (other instanceof HideCardSetting) {
                    HideCardSetting that = (HideCardSetting) other;
                    Map<String, String> thisCardTextOff = getCardTextOff();
                    Map<String, String> thatCardTextOff = that.getCardTextOff();
                    if (thisCardTextOff != thatCardTextOff) {
                        if (thisCardTextOff == null) {
                            return -1;
                        }
                        if (thatCardTextOff == null) {
                            return 1;
                        }
                        // A map that does not implement Comparable takes the else branch. Equal
                        // maps fall through to the next field, and unequal maps are ordered by
                        // their hashCode values. If two unequal maps happen to share a hashCode,
                        // neither return runs, and the comparison moves on to cardTextOn.
                        if (thisCardTextOff instanceof Comparable) {
                            Comparable thisComparable = (Comparable) thisCardTextOff;
                            thatCardTextOff = that.getCardTextOff();
                            result = thisComparable.compareTo(thatCardTextOff);
                            if (result != 0) {
                                return result;
                            }
                        } else {
                            if (!thisCardTextOff.equals(that.getCardTextOff())) {
                                int thisHash = thisCardTextOff.hashCode();
                                int thatHash = that.getCardTextOff().hashCode();
                                if (thisHash < thatHash) {
                                    return -1;
                                }
                                if (thisHash > thatHash) {
                                    return 1;
                                }
                            }
                        }
                    }
                    Map<String, String> thisCardTextOn = getCardTextOn();
                    Map<String, String> thatCardTextOn = that.getCardTextOn();
                    if (thisCardTextOn != thatCardTextOn) {
                        if (thisCardTextOn == null) {
                            return -1;
                        }
                        if (thatCardTextOn == null) {
                            return 1;
                        }
                        if (thisCardTextOn instanceof Comparable) {
                            Comparable thisComparable = (Comparable) thisCardTextOn;
                            thatCardTextOn = that.getCardTextOn();
                            result = thisComparable.compareTo(thatCardTextOn);
                            if (result != 0) {
                                return result;
                            }
                        } else {
                            if (!thisCardTextOn.equals(that.getCardTextOn())) {
                                int thisHash = thisCardTextOn.hashCode();
                                int thatHash = that.getCardTextOn().hashCode();
                                if (thisHash < thatHash) {
                                    return -1;
                                }
                                if (thisHash > thatHash) {
                                    return 1;
                                }
                            }
                        }
                    }
                    // Both maps tie here, so the result comes entirely from CardSetting.compareTo,
                    // which receives the same argument.
                    result = super.compareTo(other);
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

}
