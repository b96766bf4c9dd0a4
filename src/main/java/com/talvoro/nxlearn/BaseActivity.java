/*
 * Sets the shared base layout and keeps a connectivity-change receiver registered for the
 * activity's life: it is registered in onCreate and unregistered in onDestroy. Each network change
 * the receiver reports is passed to the overridable onNetworkChanged hook, so subclasses can react
 * without handling the receiver themselves.
 */
package com.talvoro.nxlearn;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.talvoro.nxlearn.broadcastreceiver.NetManagerReceiver;

public class BaseActivity extends Activity {

    //注册网络监听广播
    private NetManagerReceiver receiver;
    private IntentFilter intentFilter;

    private TextView backgroundView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        registerNetReceiver();

        backgroundView = (TextView) findViewById(R.id.baseactivity_background);
    }

    //注册网络监听广播
    private void registerNetReceiver() {
        //设置广播接收器
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        //动态注册广播接受者
        receiver = new NetManagerReceiver();
        registerReceiver(receiver, intentFilter);
        //网络监听回调函数
        receiver.setNetChangeListener(new NetManagerReceiver.NetChangeListener() {
            @Override
            public void onNetworkChanged(boolean isNetworkErr) {
                // Qualified with BaseActivity.this because the anonymous listener declares its own
                // onNetworkChanged, and an unqualified call would recurse into itself.
                BaseActivity.this.onNetworkChanged(isNetworkErr);
            }
        });

    }

    //销毁网络监听广播
    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate must be unregistered here, or the system reports it
        // as leaked when the activity goes away.
        super.onDestroy();
        //注销广播接受者
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //网络状态变化时回调，需具体activity重写
    protected void onNetworkChanged(boolean isNetworkErr) {};
}
