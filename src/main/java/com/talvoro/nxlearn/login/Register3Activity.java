/*
 * Last registration form. The user picks a school stage and a grade from drop-down lists and sets
 * a password, then the form posts these choices together with the code id and phone number
 * received from the verification step. Stage and grade are sent as 1-based list positions. Both
 * are chosen through one popup helper, whose adapter writes the picked text into the matching view
 * and the matching id field. A successful reply stores the returned token in AppSession, opens
 * RecommendActivity with the phone number, and finishes every screen on the ActivityStack, this
 * one included.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.RegisterTokenDataBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.NetworkUtil;

public class Register3Activity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView registerButton;
    private TextView stageView;
    private TextView gradeView;
    private EditText passwordInput;

    /**
     * Body of the last register reply; only its id token is read.
     */
    private RegisterTokenDataBean tokenData;
    private ActivityStack activityStack;
    /**
     * The latest popup, kept in a field so that a row click in GradeAdapter can dismiss it; each
     * time a list is opened it is replaced by a new window.
     */
    private PopupWindow gradePopup;

    private String phone;
    /**
     * Ids start at 1, matching the first entry of each list, so a user who never opens a popup
     * registers with stage 1 and grade 1.
     */
    private int gradeId = 1;
    private int stageId = 1;
    private int codeId;

    // 学段选择的数据
    private List<String> stageNames = new ArrayList<>();
    // 年级选择的数据
    private List<String> secondaryGradeNames = new ArrayList<>();
    /**
     * Twelve half-year grades, offered when the stage view shows 小学; secondaryGradeNames holds
     * only the first six.
     */
    private List<String> allGradeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        activityStack = ActivityStack.getInstance();
        // Pushed so that activityStack.finishAll() after registration also closes this screen.
        activityStack.push(this);
        initViews();
        readIntent();
    }

    /**
     * 设置控件
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        registerButton = (TextView) findViewById(R.id.register);
        stageView = (TextView) findViewById(R.id.jieduan);
        gradeView = (TextView) findViewById(R.id.nianji);
        passwordInput = (EditText) findViewById(R.id.input_password);

        backLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        stageView.setOnClickListener(this);
        gradeView.setOnClickListener(this);
    }

    /**
     * 读取传值
     */
    private void readIntent() {
        // The lists are filled here, before any popup can open. onCreate calls this once, so
        // entries are not added twice.
        populateLists();
        Intent intent = getIntent();
        codeId = intent.getIntExtra("id", 0);
        phone = intent.getStringExtra("phone");
    }

    /**
     * 填充数据
     */
    private void populateLists() {
        // 设置学段
        stageNames.add("小学");
        stageNames.add("初中");
        stageNames.add("高中");

        // 设置年级
        secondaryGradeNames.add("一年级上");
        secondaryGradeNames.add("一年级下");
        secondaryGradeNames.add("二年级上");
        secondaryGradeNames.add("二年级下");
        secondaryGradeNames.add("三年级上");
        secondaryGradeNames.add("三年级下");

        allGradeNames.add("一年级上");
        allGradeNames.add("一年级下");
        allGradeNames.add("二年级上");
        allGradeNames.add("二年级下");
        allGradeNames.add("三年级上");
        allGradeNames.add("三年级下");
        allGradeNames.add("四年级上");
        allGradeNames.add("四年级下");
        allGradeNames.add("五年级上");
        allGradeNames.add("五年级下");
        allGradeNames.add("六年级上");
        allGradeNames.add("六年级下");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.jieduan:
                // 选择学段
                showGradePopup(stageNames, 1);
                break;

            case R.id.nianji:
                // 选择年级
                if (!stageView.getText().toString().equals("小学")) {
                    showGradePopup(secondaryGradeNames, 2);
                } else {
                    showGradePopup(allGradeNames, 2);
                }
                break;

            case R.id.register:
                // 点击注册后
                // 如果有密码就注册
                // 无密码提示填写密码
                String password = passwordInput.getText().toString();
                // Only a completely empty password is rejected locally; no other rule is checked
                // before sending.
                if (!password.equals("")) {
                    register(password);
                } else {
                    Toast.makeText(Register3Activity.this, getResources().getString(R.string.hint_pass), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 注册
     * 注册成功进入推荐码页面
     */
    private void register(String password) {
        // An offline device gets the bad_net toast and no request is made.
        if (NetworkUtil.isNetworkAvailable(this)) {
            RegisterBody body = new RegisterBody();
            // codeId comes from the "id" extra and is 0 if that extra was absent.
            body.set_Id(codeId);
            body.set_Phone(phone);
            body.set_Password(password);
            body.setStageId(stageId);
            body.setGradeId(gradeId);
            AppSession.getInstance().getHttp().register(body).enqueue(new Callback<RegisterTokenDataBean>() {
                @Override
                public void onResponse(Call<RegisterTokenDataBean> call, Response<RegisterTokenDataBean> response) {
                    // A success status with a null body leaves the form unchanged and shows
                    // nothing.
                    if (AppSession.isHttpSuccess(response.code())) {
                        tokenData = response.body();
                        if (tokenData != null) {
                            // 注册成功
                            Toast.makeText(Register3Activity.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                            // The token must be in AppSession before RecommendActivity starts,
                            // because that screen sends it with the referrer and account requests.
                            AppSession.getInstance().setToken(tokenData.getId_token());

                            // 进入设置推荐码页面
                            Intent intent = new Intent(Register3Activity.this, RecommendActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            // The next screen is started first, then every screen on the stack is
                            // finished, so pressing back from the referrer page does not lead into
                            // the registration flow.
                            activityStack.finishAll();
                        }
                    } else {
                        // 服务器错误
                        Toast.makeText(Register3Activity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterTokenDataBean> call, Throwable t) {
                    Toast.makeText(Register3Activity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 无网络
            Toast.makeText(Register3Activity.this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择学段和年级时显示下拉框
     *
     * @param names 传入的学段和年级的list
     * @param num   是学段还是年级的标识
     */
    private void showGradePopup(List<String> names, final int mode) {
        // 填充布局文件
        View gradeLayout = LayoutInflater.from(this).inflate(R.layout.pop_grade, null, false);

        // A focusable popup that fills the width and wraps its list. It is always anchored 5
        // pixels below the stage view, even when opened for a grade, and a touch outside it closes
        // it.
        gradePopup = new PopupWindow(gradeLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        // 设置动画效果
        gradePopup.setAnimationStyle(R.style.popwin2_anim_style);

        // 设置外部可点击
        gradePopup.setOutsideTouchable(true);

        // 设置可触摸
        gradePopup.setTouchable(true);

        // 在指定控件的底部显示
        gradePopup.showAsDropDown(stageView, 0, 5);

        // 设置消失监听
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 设置recyclerview展示选项
        RecyclerView gradeList = gradeLayout.findViewById(R.id.grade_recycler);
        gradeList.setLayoutManager(new LinearLayoutManager(Register3Activity.this));
        // The adapter keeps the same list reference it is given, so it shows whichever list was
        // passed in.
        GradeAdapter adapter = new GradeAdapter(Register3Activity.this, names, mode);
        gradeList.setAdapter(adapter);
    }

    /**
     * Inner adapter for the popup list; being non-static, it writes straight into the activity's
     * views, its id fields and the current popup.
     */
    public class GradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> items;
        private Context context;
        private int mode;

        private GradeAdapter(Context context, List<String> items, int mode) {
            this.items = items;
            this.context = context;
            this.mode = mode;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View layout = LayoutInflater.from(context).inflate(R.layout.item_gradepop, viewGroup, false);
            return new GradeViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            GradeViewHolder itemViewHolder = (GradeViewHolder) viewHolder;
            itemViewHolder.textView.setText(items.get(position));
            itemViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        stageView.setText(items.get(position));
                        // Position is 0-based and the ids are 1-based: tapping 初中 at position 1
                        // sets stageId to 2, and tapping 三年级上 at position 4 sets gradeId to 5.
                        stageId = position + 1;
                    } else if (mode == 2) {
                        gradeView.setText(items.get(position));
                        gradeId = position + 1;
                    }

                    // Dismisses the popup held in the field, which is the window this list belongs
                    // to unless a newer one has been opened.
                    gradePopup.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the list that was passed in: 3 stages, or 6 or 12 grades.
            return items.size();
        }

        class GradeViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            RelativeLayout layout;

            public GradeViewHolder(View layout) {
                super(layout);
                // The click listener is set on the grade_layout view inside the item, not on the
                // item root.
                textView = layout.findViewById(R.id.text);
                this.layout = layout.findViewById(R.id.grade_layout);
            }
        }
    }
}
