// Stand-in for the Aliyun Mobile Push SDK, which no registry serves: the factory that sets up the push
// service. There is no push channel here; registering gives this process a device id (a random UUID
// kept for the process), and binding or unbinding an account records it and answers success. Callbacks
// are called at once, on the calling thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService();
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalPushService implements CloudPushService {

        private String deviceId;
        private String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            String id;
            synchronized (this) {
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
                id = deviceId;
            }
            callback.onSuccess(id);
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            synchronized (this) {
                this.account = account;
            }
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String old;
            synchronized (this) {
                old = account;
                account = null;
            }
            callback.onSuccess(old);
        }
    }
}
