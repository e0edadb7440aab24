// Stand-in for Alicom phone-number auth: what AlicomAuthHelper.init() finds about the SIM.
package com.alicom.phonenumberauthsdk.gatewayauth;

public class InitResult {

    private final String mSimPhoneNumber;

    InitResult(String simPhoneNumber) {
        mSimPhoneNumber = simPhoneNumber;
    }

    /** True when a SIM number is known (one-key sign-in possible). */
    public boolean isCan4GAuth() {
        return mSimPhoneNumber != null;
    }

    public String getSimPhoneNumber() {
        return mSimPhoneNumber;
    }
}
