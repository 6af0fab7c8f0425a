/*
 * Represents a customer's usefulness score for a card as one Feedback subtype. Equality, ordering
 * and hashing all use the score first and then the fields that Feedback compares. Against any
 * other Feedback subtype, it always sorts after.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * How useful the customer rated a card.
 */
@Documentation("How useful the customer rated a card.")
@Shape
@Wrapper
@XmlName("UsefulnessFeedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class UsefulnessFeedback extends Feedback {
    private Integer score;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    @Override
    public int hashCode() {
        // Mixes the score into the inherited hash, so instances that compare equal on score and on
        // the Feedback fields hash alike.
        return ModelValues.hash(getScore()) * 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is defined by compareTo, so it matches the sort order exactly.
        return obj == this || (obj instanceof UsefulnessFeedback && compareTo((UsefulnessFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        // A null argument gives -1, so this instance sorts before null.
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof UsefulnessFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        UsefulnessFeedback that = (UsefulnessFeedback) other;
        int result = ModelValues.compare(new Object[] {getScore()},
                new Object[] {that.getScore()});
        // Equal scores fall through to the Feedback comparison. For example, two score-3 ratings
        // are ordered by the shared Feedback fields.
        return result != 0 ? result : super.compareTo(other);
    }
}
