// Stand-in for a parental policy attribute: a set of package names.
package com.amazon.policy;

import java.util.Set;

public class PolicyAttribute {
    private final Set<String> mValues;

    PolicyAttribute(Set<String> values) {
        mValues = values;
    }

    public boolean contains(String value) {
        return mValues.contains(value);
    }
}
