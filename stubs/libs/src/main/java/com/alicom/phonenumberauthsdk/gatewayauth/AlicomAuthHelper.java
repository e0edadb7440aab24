// Stand-in for Alicom phone-number auth: the SIM's number is the system property "alicom.phone"
// (no SIM number when unset). getAuthToken hands the listener, on a thread of its own as the
// gateway's answer comes, the token "sim:" + that number, which the backend stand-in accepts for
// that cellphone; it fails when unset.
package com.alicom.phonenumberauthsdk.gatewayauth;

import android.content.Context;

public class AlicomAuthHelper {

    private TokenResultListener mListener;

    private AlicomAuthHelper(TokenResultListener listener) {
        mListener = listener;
    }

    public static AlicomAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new AlicomAuthHelper(listener);
    }

    public InitResult init() {
        return new InitResult(System.getProperty("alicom.phone"));
    }

    /** The timeout is accepted and ignored: the answer comes at once. */
    public void getAuthToken(int timeoutMillis) {
        String phone = System.getProperty("alicom.phone");
        new Thread(() -> {
            TokenResultListener listener = mListener;
            if (listener == null) return;
            if (phone != null) listener.onTokenSuccess("sim:" + phone);
            else listener.onTokenFailed("无法获取本机号码");
        }).start();
    }

    /** Drops the listener; a pending answer is not delivered. */
    public void onDestroy() {
        mListener = null;
    }
}
