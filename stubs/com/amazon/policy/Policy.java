// Stand-in for a parental policy: named attributes, and the intent that asks the device admin to set one.
package com.amazon.policy;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Policy {
    private final String mName;
    private final Map<String, PolicyAttribute> mAttributes = new HashMap<String, PolicyAttribute>();

    private Policy(String name) {
        mName = name;
    }

    public static Policy newPolicy(String name) {
        return new Policy(name);
    }

    void put(String attribute, PolicyAttribute value) {
        mAttributes.put(attribute, value);
    }

    public PolicyAttribute getAttribute(String name) {
        return mAttributes.get(name);
    }

    public Intent getIntentForDeviceAdmin(String attribute, String[] values) {
        return new Intent("com.amazon.policy.action.SET_POLICY").putExtra("policy", mName)
                .putExtra("attribute", attribute).putExtra("values", values);
    }
}
