/*
 * First registration screen. The user enters a phone number, requests an SMS code, then submits
 * the code for checking. A successful send stores the server's code id and starts the app-wide
 * countdown. Its ticks reach this screen through TickDispatcher and keep the get-code button
 * locked until the count reaches zero. Checking sends the stored id, the typed code and the
 * current phone text, and a "true" reply opens Register3Activity with the id and phone number. The
 * tick listener is added in onCreate and removed in onDestroy.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.application.NxApp;
import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.SendCodeBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.TickDispatcher;
import unnamed.TickListener;

/**
 * 该页面为注册的第一个页面
 * 包含用户输入手机号进入下一界面功能
 */

public class RegisterActivity extends Activity implements View.OnClickListener, TickListener {
    private RelativeLayout backLayout;      // 返回
    private EditText phoneInput;            // 电话输入框
    private EditText codeInput;
    private Button nextButton;              // 下一步
    private Button getCodeButton;

    /**
     * Body of the last send-code reply.
     */
    private CodeDataBean codeData;
    private String phone;
    /**
     * Held as a long here but passed to the next screen as an int extra.
     */
    private long codeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Pushed so that Register3Activity's finishAll also closes this screen after registration.
        ActivityStack.getInstance().push(this);
        initViews();

        // 注册获取验证码监听
        registerCodeListener();
    }

    /**
     * 设置控件
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        nextButton = (Button) findViewById(R.id.next);
        getCodeButton = (Button) findViewById(R.id.get_code);
        codeInput = (EditText) findViewById(R.id.input_code);

        backLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    private void registerCodeListener() {
        // Added here and removed in onDestroy, so ticks reach this screen only while it exists.
        TickDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // 返回
                finish();
                break;

            case R.id.get_code:
                // 获取验证码
                // 这里要判断手机号是否是合法的
                // 是就发送网络请求，不是就提示请输入合法的手机号
                // 发送请求前要判断是否有网络，若无则提示networkError

                // 首先，获取用户输入的手机号
                phone = phoneInput.getText().toString();

                // 判断手机号是否合法
                if (AppSession.isValidPhone(phone)) {
                    // The empty check runs only after isValidPhone has accepted the text; text it
                    // rejects gets the input_legal_number toast instead.
                    if (!phone.equals("")) {
                        sendCode(phone);
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.hint_phone, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.input_legal_number, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.next:
                // 获取用户输入验证码是否匹配，匹配则进入下一页面
                String identifyCode = codeInput.getText().toString();
                if (!identifyCode.equals("")) {
                    // Uses the id from the last successful send; checkCode reads the phone number
                    // from the box again itself.
                    checkCode(codeId, identifyCode);
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.hint_code, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 发送手机号获取验证码，将验证码保存
     *
     * @param phone 用户输入的手机号
     */
    private void sendCode(final String phone) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            NxUser user = new NxUser();
            user.setLogin(phone);
            AppSession.getInstance().getHttp().sendVerifyCode(user).enqueue(new Callback<CodeDataBean>() {
                @Override
                public void onResponse(Call<CodeDataBean> call, Response<CodeDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        codeData = response.body();
                        if (codeData != null) {
                            // Any status other than "OK" shows the hint_phone toast, and a null
                            // body shows nothing.
                            if (codeData.getStatus().equals("OK")) {
                                // 获取验证码成功
                                NxApp.getInstance().scheduleTask(); // 定时任务
                                NxApp.getInstance().startCountdown(); // 倒计时开始
                                // Kept for the next step. Until a code is sent it stays 0, and
                                // that 0 is what checkCode sends.
                                codeId = codeData.getId();
                                Toast.makeText(RegisterActivity.this, R.string.toast1, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegisterActivity.this, R.string.hint_phone, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // 服务器错误
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CodeDataBean> call, Throwable t) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 无网络
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验验证码是否正确
     * 正确就进入下一页面
     */
    private void checkCode(long id, String code) {
        // Read again at check time, so the number passed on is what the box holds now. It may
        // differ from the number the code was sent to if the user edited it.
        final String phoneNumber = phoneInput.getText().toString();
        if (NetworkUtil.isNetworkAvailable(this)) {
            SendCodeBody body = new SendCodeBody();
            body.set_Id(id);
            body.set_Code(code);
            body.setNumber(phoneNumber);
            // Copied into a final local so the anonymous callback can use it, shadowing the field.
            // The int cast for the extra keeps only the low 32 bits, and it is needed because
            // Register3Activity reads the extra with getIntExtra, which would return its default
            // for a long extra.
            final long codeId = id;
            AppSession.getInstance().getHttp().checkCode(body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        String value = response.body();
                        // The body must be exactly the text "true"; null or any other text counts
                        // as a wrong code.
                        if (value != null && value.equals("true")) {
                            // 验证码正确，进入下一页面，传递id给下一个Activity
                            Intent intent = new Intent(RegisterActivity.this, Register3Activity.class);

                            // 传递标识码和手机号，下一页面按int读取标识码
                            intent.putExtra("id", (int) codeId);
                            intent.putExtra("phone", phoneNumber);
                            // This screen is not finished here; it stays open behind
                            // Register3Activity, on the ActivityStack it joined in onCreate.
                            startActivity(intent);
                        } else {
                            // 验证码不正确
                            Toast.makeText(RegisterActivity.this, R.string.error_code, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 服务器错误
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 无网络
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 接口回调
     * 显示获取验证码倒计时
     *
     * @param time 倒计时
     */
    @Override
    public void onTick(int time) {
        // For example, time 45 shows "45秒" on a gray, unclickable button; each nonzero tick sets
        // this state again.
        if (time != 0) {
            getCodeButton.setText(time + "秒");
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundResource(R.drawable.gray_circle_5dp);
        }

        // Zero ends the countdown. NxApp stops it and the button is re-enabled with its
        // original label and colour.
        if (time == 0) {
            NxApp.getInstance().stopCountdown();
            getCodeButton.setText(R.string.get_code);
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.red_circle_5dp);
        }
    }

    /**
     * 注销监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps the singleton dispatcher from calling onTick on this
        // activity's buttons after it has been destroyed.
        TickDispatcher.getInstance().removeListener(this);
    }
}
