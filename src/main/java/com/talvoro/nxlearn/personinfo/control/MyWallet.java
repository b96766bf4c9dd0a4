/*
 * Wallet screen with three click targets that all go through onClick: back closes the screen, the
 * bill entry opens BillActivity, and the withdraw button opens a full-screen popup. The popup
 * shows the signed-in user's login in masked form as the account. Tapping that masked account
 * swaps it for an editable field. The activity window is dimmed while the popup is open and
 * restored when it is dismissed.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import unnamed.AppSession;
import unnamed.ClickUtils;

public class MyWallet extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private TextView myBill, money;
    private Button changeMoney;
    /**
     * Kept as a field so the cancel handler can dismiss the same popup instance that was shown.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.back);
        myBill = (TextView) findViewById(R.id.my_bill);
        money = (TextView) findViewById(R.id.money);
        changeMoney = (Button) findViewById(R.id.change_money);
        changeMoney.setOnClickListener(this);
        backImage.setOnClickListener(this);
        myBill.setOnClickListener(this);
    }

    private void setupViews() {

    }

    private void popGetMoney(final String account) {
        final View view = LayoutInflater.from(MyWallet.this).inflate(R.layout.pop_getmoney, null, false);
        // The fourth argument makes the popup focusable, so it takes touches and keyboard input.
        // It fills the screen at both width and height.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin2_anim_style);//设置动画
        popupWindow.setOutsideTouchable(true);//外部是否能点击
        popupWindow.setTouchable(true);//是否能点击
        // The window is dimmed before the popup is shown. The dismiss listener set below brings it
        // back to 1.0, whichever way the popup closes.
        setWindowAlpha(0.3f);
        popupWindow.showAtLocation(changeMoney, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final TextView aliAccount = (TextView) view.findViewById(R.id.tv_account);
        final EditText inputAccount = (EditText) view.findViewById(R.id.et_account);

        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final TextView getMoney = (TextView) view.findViewById(R.id.getmoney);
        // This keeps characters 0 to 2 and 7 to 10 and drops 3 to 6, so "abcdefghijk" becomes
        // "abc****hijk". The account needs at least 11 characters for these indexes.
        aliAccount.setText(account.substring(0, 3) + "****" + account.substring(7, 11));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        // Tapping the masked account hides it and shows the input field in its place, so a
        // different account can be typed.
        aliAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliAccount.setVisibility(View.GONE);
                inputAccount.setVisibility(View.VISIBLE);
                inputAccount.setFocusable(true);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        getMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // This changes the activity window's own attributes, so the whole screen behind the popup
        // fades; 1.0 is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (ClickUtils.isValidClick()) {
                    finish();
                }
                break;
            case R.id.change_money:
                if (ClickUtils.isValidClick()) {
                    // The current user's login is passed in as the account to show in masked form.
                    popGetMoney(AppSession.getInstance().getUser().getLogin());
                }
                break;
            case R.id.my_bill:
                if (ClickUtils.isValidClick()) {
                    startActivity(new Intent(this, BillActivity.class));
                }
                break;
        }
    }
}
