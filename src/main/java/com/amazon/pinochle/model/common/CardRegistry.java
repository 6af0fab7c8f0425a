/*
 * Holds a list of CardRegistryItem entries and a token string, with a plain getter and setter for
 * each. Equality, ordering and hashing all work from those two fields: equals delegates to
 * compareTo, which compares the item list first and the token second, and hashCode sums the hashes
 * of whichever fields are non-null. Because equals rests on compareTo, any change to the
 * comparison order or rules also changes which registries count as equal.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

import java.util.List;

/**
 * Represents an entire CardRegistry. The CardRegistry allows clients to determine a) the settings associated with
 * a Card as well as whether or not that card is allowed/enabled on a specific platform.
 */
@Documentation("Represents an entire CardRegistry. The CardRegistry allows clients to determine a) the settings associated with\n        a Card as well as whether or not that card is allowed/enabled on a specific platform.")
@Shape
@Wrapper
@XmlName("CardRegistry")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class CardRegistry implements Comparable<CardRegistry> {
  private List<CardRegistryItem> cardRegitryItemList;

  private String token;

  public List<CardRegistryItem> getCardRegitryItemList() {
    return cardRegitryItemList;
  }

  public void setCardRegitryItemList(List<CardRegistryItem> cardRegitryItemList) {
    this.cardRegitryItemList = cardRegitryItemList;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Starts at 1 and adds each non-null field's hash, with a null field adding 0, so a registry
   * whose two fields are both null hashes to 1.
   */
  public int hashCode() {
    int result = 1;
    result += (this.getCardRegitryItemList() == null ? 0 : this.getCardRegitryItemList().hashCode());
    result += (this.getToken() == null ? 0 : this.getToken().hashCode());
    return result;
  }

  /**
   * The same reference is equal at once, and any argument that is not a CardRegistry, including
   * null, is unequal; otherwise the answer is whether compareTo returns 0.
   */
  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof CardRegistry) {
        result = (this.compareTo((CardRegistry)obj) == 0);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Returns -1 for a null argument and otherwise compares field by field, stopping at the first
   * difference. A null field sorts before a non-null one, and two fields holding the same
   * reference, including both null, are skipped. For example, registries with equal lists and
   * tokens "a" and "b" get the negative result of String.compareTo.
   */
  public int compareTo(CardRegistry obj) {
    int result;
    if (obj == null) {
        result = -1;
    } else if (obj == this) {
        result = 0;
    } else {
        CardRegistry target = (CardRegistry) obj;
        // Compare cardRegitryItemList.
        {
            java.util.List<CardRegistryItem> thisValue = this.getCardRegitryItemList();
            java.util.List<CardRegistryItem> thatValue = target.getCardRegitryItemList();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // A List that does not implement Comparable takes the else branch, where unequal
                // lists are ordered by their hash codes and move on to the token when those hash
                // codes match.
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Compare token.
        {
            java.lang.String thisValue = this.getToken();
            java.lang.String thatValue = target.getToken();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Reached only when neither field decided the order, so the two registries compare equal.
        result = 0;
    }
    return result;
  }
}
