// Stand-in for Alicom phone-number auth: receives the result of AlicomAuthHelper.getAuthToken.
package com.alicom.phonenumberauthsdk.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String token);

    void onTokenFailed(String ret);
}
