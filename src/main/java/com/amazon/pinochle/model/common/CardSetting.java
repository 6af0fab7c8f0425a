/*
 * Abstract base of the model's card settings, holding a title and a description, each a map from a
 * locale string to text. Equality, hashing and ordering all go through ModelValues over the same
 * two fields in the same order, so for these map fields, objects that compare equal also hash
 * alike. Only title and desc take part here, so a subclass that adds fields must extend compareTo
 * and hashCode for those fields to count in equals.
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

/**
 * Base type of the settings a card registry item offers, with the localized title and
 * description shown for the setting (locale string to text).
 */
@Shape
@Wrapper
@Documentation("Base type of a setting of a card, with its localized title and description.")
@XmlName("CardSetting")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public abstract class CardSetting implements Comparable<CardSetting> {

    private Map<String, String> title;

    private Map<String, String> desc;

    @Documentation("Title of the setting, by locale.")
    @MapKeyConstraint({@NestedConstraints()})
    @MapValueConstraint({@NestedConstraints()})
    public Map<String, String> getTitle() {
        return title;
    }

    public void setTitle(Map<String, String> title) {
        this.title = title;
    }

    @Documentation("Description of the setting, by locale.")
    @MapKeyConstraint({@NestedConstraints()})
    @MapValueConstraint({@NestedConstraints()})
    public Map<String, String> getDesc() {
        return desc;
    }

    public void setDesc(Map<String, String> desc) {
        this.desc = desc;
    }

    @Override
    public int hashCode() {
        // The sum of the two map hashes plus 1; two null maps give 1.
        return ModelValues.hash(getTitle(), getDesc());
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check accepts any CardSetting, so with this compareTo alone, settings of
        // two different subclasses with the same title and description are equal.
        return obj == this || (obj instanceof CardSetting && compareTo((CardSetting) obj) == 0);
    }

    public int compareTo(CardSetting other) {
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        // Maps are not Comparable, so ModelValues checks equals and then orders by hashCode. The
        // title is compared first, and the description only breaks ties.
        return ModelValues.compare(new Object[] {getTitle(), getDesc()},
                new Object[] {other.getTitle(), other.getDesc()});
    }
}
