/*
 * Confirms a payment by reading the pay result stored in AppSession. If the result is already
 * non-empty it goes straight to success; otherwise it checks every 3 seconds. On success it shows
 * the success text and button image, then counts down and closes itself. Both timer tasks share
 * one Timer and only post a message code, 1 for a check and 2 for a tick. The handler acts on
 * those codes on the main thread, so all view changes happen there. Back presses, the back layout
 * and onDestroy all cancel the tasks and the timer.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppSession;
import unnamed.ClickUtils;

/**充值成功返回的界面
 */

public class PayReturnActivity extends AppCompatActivity {
    private TextView title, stateText;
    private RelativeLayout backLayout;
    private ImageView sureBtn;
    private TextView returnTime;
    /**
     * The countdown runs its first tick at once, so the value goes 4, 3, 2, 1, 0 over about four
     * seconds, and the screen finishes when it reaches 0.
     */
    private int secondsLeft = 5;
    private Timer timer = new Timer();
    //3秒轮询请求一次充值是否成功
    private TimerTask checktask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    //1s总时长轮询一次倒计时
    private TimerTask countdowntask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };
    /**
     * The Handler is created during field initialization on the main thread without a Looper
     * argument, so its messages are handled on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = AppSession.getInstance().getPayResult();
                    if (result != null && !result.equals("")) {
                        stateText.setText("支付成功");
                        sureBtn.setImageResource(R.drawable.new_btn_dl1_click);
                        // Polling is cancelled before the countdown starts, so a later check
                        // cannot restart the countdown or apply the success state again.
                        stopPolling();
                        startCountdown();
                    }
                    break;
                case 2:
                    secondsLeft--;
                    returnTime.setText(secondsLeft + "秒后返回");
                    // Reaching zero stops the whole timer before finishing, so no further ticks
                    // are scheduled.
                    if (secondsLeft == 0) {
                        stopTimers();
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_return);
        initViews();
        initData();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_name);
        stateText = (TextView) findViewById(R.id.check_state);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        sureBtn = (ImageView) findViewById(R.id.sure_mark);
        returnTime = (TextView) findViewById(R.id.return_time);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isValidClick()) {
                    stopPolling();
                    stopTimers();
                    finish();
                }
            }
        });
    }

    private void initData() {
        title.setText(getResources().getString(R.string.pay_title));
        String result = AppSession.getInstance().getPayResult();
        // When a result is already present, polling is skipped and the countdown starts right
        // away.
        if (result != null && !result.equals("")) {
            stateText.setText("支付成功");
            sureBtn.setImageResource(R.drawable.new_btn_dl1_click);
            startCountdown();
        } else {
            startPolling();
        }
    }

    public void startPolling() {
        timer.schedule(checktask, 3000, 3000);//三秒查询一次
    }

    public void startCountdown() {
        timer.schedule(countdowntask, 0, 1000);//1s一次倒计时
    }

    public void stopPolling() {
        // Cancelling the TimerTask stops only the check task; the shared Timer keeps running so
        // the countdown task can still be scheduled on it.
        checktask.cancel();
    }

    public void stopTimers() {
        countdowntask.cancel();
        // Cancelling the Timer ends its thread and every task on it; nothing more can be scheduled
        // on this Timer after this.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        stopPolling();
        stopTimers();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // However the screen closes, the timer stops with it, and what it posted is dropped.
        stopPolling();
        stopTimers();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
