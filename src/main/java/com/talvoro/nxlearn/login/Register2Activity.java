/*
 * Verification-code screen that reads the code id and phone number from its intent and pushes
 * itself onto the shared ActivityStack; the back area closes it.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import unnamed.ActivityStack;

public class Register2Activity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private EditText codeInput;
    private TextView nextView;
    private TextView timeView;

    private String phone;
    private int codeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Pushed onto the same ActivityStack that Register3Activity clears with finishAll() after
        // a successful registration.
        ActivityStack.getInstance().push(this);
        initViews();
        readIntent();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        codeInput = (EditText) findViewById(R.id.input_identifying_code);
        nextView = (TextView) findViewById(R.id.next);
        timeView = (TextView) findViewById(R.id.time);

        backLayout.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // getIntExtra yields 0 when no int "id" extra is present.
        codeId = intent.getIntExtra("id", 0);
        phone = intent.getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
