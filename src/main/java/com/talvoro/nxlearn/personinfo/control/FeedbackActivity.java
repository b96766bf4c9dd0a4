/*
 * Collects free-text feedback, shows a live character count while the user types, and posts the
 * text with the current user's id and a fixed suggestions type. The screen closes only when the
 * server replies with body code "0". Any other reply, a failed call or missing network shows a
 * toast and keeps the screen open so the user can retry.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.FeedBackBody;

import unnamed.AppSession;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.NetworkUtil;
import retrofit2.Response;
import unnamed.ClickUtils;
import unnamed.ToastUtils;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private EditText inputMessage;
    private TextView inputCount;
    private Button mSubmission;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindView();
        setListeners();
    }

    private void bindView() {
        inputMessage = (EditText) findViewById(R.id.input_message);
        inputCount = (TextView) findViewById(R.id.text_count1);
        mSubmission = (Button) findViewById(R.id.submission);
        mBack = (ImageView) findViewById(R.id.back);
        mSubmission.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void setListeners() {
        inputMessage.addTextChangedListener(textWatcher);
    }

    /**
     * This is a field initializer, so the watcher exists before onCreate runs and is non-null when
     * setListeners attaches it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence;
            // The count is the length of the full text, spaces included, while submission strips
            // spaces. For example, "a b " shows 4 but sends "ab".
            inputCount.setText(""+temp.length());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (ClickUtils.isValidClick()) {
                    finish();
                }
                break;
            case R.id.submission:
                if (ClickUtils.isValidClick()) {
                    // Only the space character is removed; other whitespace such as newlines stays
                    // and counts as content. Text made only of spaces is rejected with the prompt
                    // below.
                    String content = inputMessage.getText().toString().replaceAll(" ", "");
                    if (!content.equals("")) {
                        submitFeedback(content);
                    } else {
                        ToastUtils.showToast(this, "请输入有效内容", Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    private void submitFeedback(final String content) {
        FeedBackBody body = new FeedBackBody();
        // The user id is read from the session at send time.
        body.setUserId(AppSession.getInstance().getUser().getId());
        body.setSuggestionsContent(content);
        body.setSuggestionsType("改进");
        if (NetworkUtil.isNetworkAvailable(FeedbackActivity.this)) {
            AppSession.getInstance().getHttp().feedback(AppSession.getInstance().getToken(), body).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        ChangeInfoDataBean bean = response.body();
                        // Success needs both a non-null body and code "0"; anything else shows
                        // feedback_fail.
                        if (bean != null && bean.getCode().equals("0")) {
                            ToastUtils.showToastResource(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT);
                            // Closing only on success leaves the typed text in place after any
                            // failure.
                            finish();
                        } else {
                            ToastUtils.showToastResource(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT);
                        }

                    } else {
                        ToastUtils.showToastResource(FeedbackActivity.this, R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(FeedbackActivity.this, R.string.error_server, Toast.LENGTH_SHORT);

                }
            });
        } else {
            ToastUtils.showToastResource(this, R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }
}
