/*
 * A Feedback subtype that carries the card JSON string, with value equality and ordering built on
 * ModelValues. compareTo compares the card string first and defers to Feedback's own comparison
 * only on a tie. equals is defined as compareTo returning 0, and hashCode combines the same field
 * with the Feedback hash.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The card a feedback was given on, as card JSON.
 */
@Documentation("The card a feedback was given on, as card JSON.")
@Shape
@Wrapper
@XmlName("CardMetadataFeedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class CardMetadataFeedback extends Feedback {
    private String card;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    @Override
    public int hashCode() {
        // Example: a null card gives ModelValues.hash(null) = 1, so the result is 31 plus the
        // Feedback hash, the same as a subtype with no fields.
        return ModelValues.hash(getCard()) * 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof CardMetadataFeedback && compareTo((CardMetadataFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        // A null argument makes this instance sort first.
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof CardMetadataFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        CardMetadataFeedback that = (CardMetadataFeedback) other;
        // Card strings compare lexicographically, and a null card sorts before any non-null one.
        int result = ModelValues.compare(new Object[] {getCard()},
                new Object[] {that.getCard()});
        // Feedback's comparison decides only when the card strings tie.
        return result != 0 ? result : super.compareTo(other);
    }
}
