/*
 * Describes one card registry entry: a card type, an icon package name, an icon image string, a
 * Producer, a nullable Boolean enabled flag and a list of CardSetting values, each with a plain
 * getter and setter. Equality, ordering and hashing use all six fields. equals delegates to
 * compareTo, which walks the fields in a fixed order and returns at the first difference, and
 * hashCode sums the hashes of the non-null fields. The order of the compare blocks is the sort
 * priority, so reordering them changes how items sort, and a new field has to be added to both
 * compareTo and hashCode.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

import java.util.List;

/**
 * Object to represent an entry in the CardRegistry. Contains information about the card that this entry applies to
 * as well as Settings and any data to present these settings to the customer.
 */
@Documentation("Object to represent an entry in the CardRegistry. Contains information about the card that this entry applies to\n        as well as Settings and any data to present these settings to the customer.")
@Shape
@Wrapper
@XmlName("CardRegistryItem")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class CardRegistryItem implements Comparable<CardRegistryItem> {
  private String cardType;

  private String cardIconPackageName;

  private Producer producer;

  private Boolean enabled;

  private List<CardSetting> cardSettings;

  private String cardIconImage;

  public String getCardType() {
    return cardType;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  public String getCardIconPackageName() {
    return cardIconPackageName;
  }

  public void setCardIconPackageName(String cardIconPackageName) {
    this.cardIconPackageName = cardIconPackageName;
  }

  /**
   * Producer of the card.
   *
   */
  @Documentation("Represents a producer and a displayable description of that producer.")
  public Producer getProducer() {
    return producer;
  }

  public void setProducer(Producer producer) {
    this.producer = producer;
  }

  /**
   * Returns the boxed flag as stored, so callers get null when it was never set, and unboxing that
   * null into a boolean throws NullPointerException.
   */
  public Boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public List<CardSetting> getCardSettings() {
    return cardSettings;
  }

  public void setCardSettings(List<CardSetting> cardSettings) {
    this.cardSettings = cardSettings;
  }

  public String getCardIconImage() {
    return cardIconImage;
  }

  public void setCardIconImage(String cardIconImage) {
    this.cardIconImage = cardIconImage;
  }

  /**
   * Begins at 1 and adds the hash of each non-null field, with null fields adding 0, so an item
   * with all six fields null hashes to 1.
   */
  public int hashCode() {
    int result = 1;
    result += (this.getCardType() == null ? 0 : this.getCardType().hashCode());
    result += (this.getCardIconPackageName() == null ? 0 : this.getCardIconPackageName().hashCode());
    result += (this.getProducer() == null ? 0 : this.getProducer().hashCode());
    result += (this.isEnabled() == null ? 0 : this.isEnabled().hashCode());
    result += (this.getCardSettings() == null ? 0 : this.getCardSettings().hashCode());
    result += (this.getCardIconImage() == null ? 0 : this.getCardIconImage().hashCode());
    return result;
  }

  /**
   * Equal only to the same reference or to another CardRegistryItem for which compareTo returns 0;
   * null and other types give false.
   */
  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof CardRegistryItem) {
        result = (this.compareTo((CardRegistryItem)obj) == 0);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Returns -1 for a null argument and 0 for the same reference. Otherwise it compares cardType,
   * cardIconPackageName, producer, enabled, cardSettings and cardIconImage in that order and
   * returns the first non-zero result. cardType therefore decides before anything else: items
   * whose cardTypes are "a" and "b" order negative whatever their other fields hold.
   */
  public int compareTo(CardRegistryItem obj) {
    int result;
    if (obj == null) {
        result = -1;
    } else if (obj == this) {
        result = 0;
    } else {
        CardRegistryItem target = (CardRegistryItem) obj;
        // Compare cardType.
        {
            java.lang.String thisValue = this.getCardType();
            java.lang.String thatValue = target.getCardType();
            // The reference check lets two nulls, or one shared string, pass straight to the next
            // field; after it, a null on this side sorts first (-1) and a null on the other side
            // sorts last (1).
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // String always implements Comparable, so this field always takes the
                // lexicographic String.compareTo path and never reaches the hash-code branch
                // below.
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
        // Compare cardIconPackageName.
        {
            java.lang.String thisValue = this.getCardIconPackageName();
            java.lang.String thatValue = target.getCardIconPackageName();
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
        // Compare producer.
        {
            com.amazon.pinochle.model.common.Producer thisValue = this.getProducer();
            com.amazon.pinochle.model.common.Producer thatValue = target.getProducer();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // Whether Producer implements Comparable decides the path: if it does, its own
                // compareTo orders the two; if not, unequal producers are ordered by hash code and
                // go on to enabled when the hash codes match.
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
        // Compare enabled.
        {
            java.lang.Boolean thisValue = this.isEnabled();
            java.lang.Boolean thatValue = target.isEnabled();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // Boolean.compareTo puts false before true, so a disabled item sorts ahead of an
                // enabled one when every earlier field matches.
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
        // Compare cardSettings.
        {
            java.util.List<CardSetting> thisValue = this.getCardSettings();
            java.util.List<CardSetting> thatValue = target.getCardSettings();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // For a List that does not implement Comparable, the else branch runs: lists that
                // differ by equals are ordered by their hashCode values, and lists that are equal
                // by equals, or that share a hash code, move on to cardIconImage.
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
        // Compare cardIconImage.
        {
            java.lang.String thisValue = this.getCardIconImage();
            java.lang.String thatValue = target.getCardIconImage();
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
        // Reached only when all six fields matched, so the items compare equal and equals reports
        // true.
        result = 0;
    }
    return result;
  }
}
