// Stand-in for MobTech's MobSDK: there is no MobTech service here, so the policy grant goes nowhere.
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
