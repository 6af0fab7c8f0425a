// Stand-in for the parental policy service: the disabled apps are those a run lists, comma separated,
// in the Java system property "policy.disabledApps"; with none, no policy is set and nothing is blocked.
package com.amazon.policy;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;

public class AmazonPolicyManager {
    public static final String DISABLED_APPS_PROPERTY = "policy.disabledApps";

    public static AmazonPolicyManager newInstance(Context context) {
        return new AmazonPolicyManager();
    }

    public Policy getPolicy(String name) {
        String disabled = System.getProperty(DISABLED_APPS_PROPERTY);
        if (disabled == null || !"POLICY_AMZN_APPS".equals(name)) {
            return null;
        }
        Policy policy = Policy.newPolicy(name);
        policy.put("DISABLED_APPS", new PolicyAttribute(new HashSet<String>(Arrays.asList(disabled.split(",")))));
        return policy;
    }
}
