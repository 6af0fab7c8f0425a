/*
 * Shared helpers that every model class here uses for compareTo and hashCode. compare walks two
 * parallel arrays of field values and returns at the first field that differs; hash sums the field
 * hashes, so its result does not depend on field order.
 */
package com.amazon.pinochle.model.common;

/**
 * The field order rule that compareTo in the model classes follows: a null value sorts first, a
 * Comparable value uses its own order, and other unequal values are ordered by hashCode.
 */
final class ModelValues {

    private ModelValues() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object[] these, Object[] those) {
        // Callers must pass arrays of equal length with the fields in the same order; a shorter
        // second array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < these.length; i++) {
            Object thisValue = these[i];
            Object thatValue = those[i];
            // The same reference, including null on both sides, skips the field.
            if (thisValue == thatValue) {
                continue;
            }
            if (thisValue == null) {
                return -1;
            }
            if (thatValue == null) {
                return 1;
            }
            if (thisValue instanceof Comparable) {
                // Assumes both values have the same comparable type; a mismatched pair, such as a
                // String against an Integer, throws ClassCastException.
                int result = ((Comparable) thisValue).compareTo(thatValue);
                if (result != 0) {
                    return result;
                }
            } else if (!thisValue.equals(thatValue)) {
                int thisHash = thisValue.hashCode();
                int thatHash = thatValue.hashCode();
                if (thisHash != thatHash) {
                    return thisHash < thatHash ? -1 : 1;
                }
            }
        }
        // Every field tied, so the caller's own fallback, usually its superclass, decides.
        return 0;
    }

    static int hash(Object... values) {
        // Starting at 1 keeps hash() of no values, or of only nulls, at 1; for example, hash("a")
        // = 1 + 97 = 98.
        int hashCode = 1;
        for (Object value : values) {
            hashCode += (value == null ? 0 : value.hashCode());
        }
        return hashCode;
    }
}
