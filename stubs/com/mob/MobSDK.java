// Stand-in for MobTech's com.mob.MobSDK: records the user's answer to the privacy policy, which ShareSDK needs before use.
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
