/*
 * Runs the first step of password recovery: the user types a phone number, asks the server to send
 * a code to it, then types that code to have it checked. A code request that comes back OK stores
 * the reply's id together with the phone, and the next button sends that id with the typed code. A
 * "true" reply opens RetrievePassWord with the id and phone as extras. While this screen is
 * registered with TickDispatcher, from onCreate until onDestroy, the get-code button's label,
 * clickability and background follow the seconds passed to onTick.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.application.NxApp;
import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.SendCodeBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.TickDispatcher;
import unnamed.TickListener;

public class ForgetPasswordActivity extends Activity implements  View.OnClickListener, TickListener {

    private EditText phoneEt;
    private Button nextBtn;
    private Button getCodeBtn;
    private EditText authCodeEdt;
    /**
     * Phone of the last OK code reply; it stays null until one arrives, which is what stops the
     * next button from going further.
     */
    private String phone;
    /**
     * Id from that same reply; it stays 0 until then and is read only once phone is set.
     */
    private long codeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

       // Registers this screen on the shared ActivityStack, which NxLoginActivity pushes itself
       // onto in the same way.
       ActivityStack.getInstance().push(this);

        // Views are bound before the listener is added, so a tick that arrives once registration
        // is done finds getCodeBtn already set.
        bindViews();
        registerEvents();

    }
    private void bindViews(){
        phoneEt = (EditText) findViewById(R.id.input_phone1);
        authCodeEdt = (EditText) findViewById(R.id.input_code1);
        nextBtn = (Button) findViewById(R.id.next1);
        getCodeBtn = (Button) findViewById(R.id.get_code1);

        getCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void registerEvents() {
        // Paired with the removal in onDestroy, so ticks reach this screen only during its
        // lifetime.
        TickDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.get_code1:
                // The number becomes the phone that the next button uses only once a code is sent
                // to it, so a rejected number does not replace it.
                String number = phoneEt.getText().toString();
                // A number that isValidPhone rejects shows input_legal_number; a number it accepts
                // is sent only when it is non-empty.
                if(AppSession.isValidPhone(number)) {
                    if(!number.equals("")) {
                        requestVerifyCode(number);
                    } else {
                        Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.input_legal_number, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.next1:
                String authCode = authCodeEdt.getText().toString();
                // Uses the phone that the last code was sent to, not the current text of phoneEt,
                // so editing the field after requesting a code does not change what is checked or
                // passed on.
                if(phone != null && !phone.equals("")) {
                    if(!authCode.equals("")) {
                        // codeId was set by the same OK reply as phone.
                        checkVerifyCode(codeId, authCode);
                    } else {
                        Toast.makeText(this, R.string.hint_code, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Asks the server to text a code to the given phone. Without network it shows bad_net and
     * sends nothing, and a non-success status or a transport failure shows error_server.
     */
    private void requestVerifyCode(final String phone){
        if(NetworkUtil.isNetworkAvailable(this)) {
            Call<CodeDataBean> call = AppSession.getInstance().getHttp().sendForgetVerifyCode(phone);
            call.enqueue(new Callback<CodeDataBean>() {
                @Override
                public void onResponse(Call<CodeDataBean> call, Response<CodeDataBean> response) {
                    // AppSession.isHttpSuccess decides from the status code alone; a success with
                    // a null body shows nothing.
                    if(AppSession.isHttpSuccess(response.code())){
                        CodeDataBean dataBean = response.body();
                        if(dataBean != null){
                            if(dataBean.getStatus().equals("OK")){
                                // Both NxApp calls run only on an OK status, before the id and
                                // phone are stored.
                                NxApp.getInstance().scheduleTask();
                                NxApp.getInstance().startCountdown();
                                // Only an OK status stores the id and phone that go with the
                                // code. BADPHONE and NEWUSER leave the previous ones in place,
                                // and any other status or a null body shows nothing.
                                codeId = dataBean.getId();
                                ForgetPasswordActivity.this.phone = phone;
                                Toast.makeText(ForgetPasswordActivity.this,R.string.toast1, Toast.LENGTH_SHORT).show();
                            } else if(dataBean.getStatus().equals("BADPHONE")){
                                Toast.makeText(ForgetPasswordActivity.this,R.string.toast2, Toast.LENGTH_SHORT).show();
                            } else if(dataBean.getStatus().equals("NEWUSER")) {
                                Toast.makeText(ForgetPasswordActivity.this, R.string.toast3, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this,getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<CodeDataBean> call, Throwable t) {
                    Toast.makeText(ForgetPasswordActivity.this,getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else{
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the id and typed code in a SendCodeBody. The reply body is compared with "true"
     * exactly, so "True" or "false" shows error_code, while a null body shows nothing.
     */
    private void checkVerifyCode(final long id, String code){
        if(NetworkUtil.isNetworkAvailable(this)) {
            SendCodeBody sendCodeBody = new SendCodeBody();
            sendCodeBody.set_Id(id);
            sendCodeBody.set_Code(code);
            Call<String> call = AppSession.getInstance().getHttp().checkCode(sendCodeBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(AppSession.isHttpSuccess(response.code())){
                        String boolValue = response.body();
                        if(boolValue != null){
                            if(boolValue.equals("true")){
                                Intent intent = new Intent(ForgetPasswordActivity.this, RetrievePassWord.class);
                                intent.putExtra("id", id);
                                // phone is read from the field when the reply arrives, while id is
                                // the value captured when this check was sent.
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ForgetPasswordActivity.this,R.string.error_code, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this,getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(ForgetPasswordActivity.this,getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTick(int secondRemaining) {
        // A non-zero count such as 42 shows "42秒", makes the button unclickable and paints it
        // gray. Zero stops the countdown and restores the get_code label, clickability and red
        // background. Negative counts take the first branch.
        if (secondRemaining != 0) {
            getCodeBtn.setText(secondRemaining + "秒");
            getCodeBtn.setClickable(false);
            getCodeBtn.setBackgroundResource(R.drawable.gray_circle_5dp);
        }
        if (secondRemaining == 0) {
            NxApp.getInstance().stopCountdown();
            getCodeBtn.setText(R.string.get_code);
            getCodeBtn.setClickable(true);
            getCodeBtn.setBackgroundResource(R.drawable.red_circle_5dp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEvents so this listener is dropped from TickDispatcher once the
        // screen is destroyed.
        TickDispatcher.getInstance().removeListener(this);
    }
}
