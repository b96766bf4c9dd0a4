// Stand-in for the Aliyun Mobile Push SDK, which no registry serves: the callback its calls answer through.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
