// Stand-in for the iFlytek MSC speech SDK, which no registry serves: the SDK's one-time set-up with the
// app id. The stand-in recognizer talks to no service, so there is nothing to set up beyond the instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    /**
     * Context and params, app id included, are ignored here, unlike the real SDK.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
