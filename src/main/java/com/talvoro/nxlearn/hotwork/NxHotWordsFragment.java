/*
 * Shows a list of hot words from the app's server and lets the user publish a new word by voice or
 * typing. Once the activity exists, views are looked up, the list with its pull-to-refresh and
 * scroll paging is wired, the first load is requested and the speech recognizer is set up.
 * hotWordsAll is the list the adapter shows: older pages are appended at its end and newer words
 * are put at its front. Holding the speak button streams recognized text into the edit box, and
 * confirming sends that text to an external text-filter service before it becomes the search
 * keyword and HomeActivity starts playback. A tick listener rebuilds the whole list when its count
 * reaches 300.
 */
package com.talvoro.nxlearn.hotwork;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.FilterWordsDataBean;
import com.talvoro.nxlearn.databean.HotWordsV2DataBean;
import com.talvoro.nxlearn.models.HotWordsAdapter;
import com.talvoro.nxlearn.utility.NxHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.SpeechResultParser;
import unnamed.TickDispatcher;
import unnamed.TickListener;
import unnamed.ToastUtils;

/**
 * Acts as the touch listener of the speak button, the click listener of the confirm and cancel
 * views, and a tick listener for the periodic reload.
 */
public class NxHotWordsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, TickListener {

    private View lineOne;
    private RecyclerView recyclerView;
    private ImageView speakButton;
    private RelativeLayout speakLayout;
    private SpeechRecognizer recognizer;
    private EditText speakText;
    private SwipeRefreshLayout swipeLayout;
    private View lineTwo;
    private TextView confirmView;
    private TextView cancelView;
    private HotWordsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the body of the latest response, not the shown list; it starts as the empty list the
     * adapter is created with.
     */
    private List<HotWordsV2DataBean> hotWords;
    /**
     * The accumulated list handed to the adapter; each loadHotWords call replaces it with a new
     * empty list before its request is sent.
     */
    private List<HotWordsV2DataBean> hotWordsAll;
    private View speakBackground;
    /**
     * Scratch copy used only while newer words are placed in front of the current list.
     */
    private List<HotWordsV2DataBean> previousWords;
    private HomeActivity homeActivity;
    /**
     * Refreshed on every scroll callback and read once scrolling stops, to tell whether the last
     * row is on screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * loadHotWords applies a response only while this is true; it is cleared after the first
     * applied response and set again by onTick.
     */
    private boolean firstLoad = true;
    /**
     * Flips on every recognizer result so that only every other result is handled.
     */
    private boolean resultToggle = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are found through the activity, so this only works once the fragment's layout is
     * attached; init relies on these fields, so this must run first.
     */
    private void initViews() {
        recyclerView = getActivity().findViewById(R.id.hotwords_layout);
        speakButton = getActivity().findViewById(R.id.speak);
        speakLayout = getActivity().findViewById(R.id.speak_layout);
        speakText = getActivity().findViewById(R.id.speak_text);
        swipeLayout = getActivity().findViewById(R.id.swipe_layout);
        confirmView = getActivity().findViewById(R.id.make_sure);
        cancelView = getActivity().findViewById(R.id.cancel);
        speakBackground = getActivity().findViewById(R.id.speak_background);
        lineOne = getActivity().findViewById(R.id.line_one);
        lineTwo = getActivity().findViewById(R.id.line_two);

        speakButton.setOnTouchListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nx_hot_words, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come before init, because setupRecyclerView uses recyclerView and
        // swipeLayout.
        initViews();
        init();
    }

    private void init() {
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        homeActivity = (HomeActivity) getActivity();
        // Registered here and removed in onDestroyView.
        TickDispatcher.getInstance().addListener(this);
        setupRecyclerView();
        loadHotWords();    //加载热词
        initSpeechRecognizer();
        // Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1; older devices
        // get RECORD_AUDIO at install. The request uses code 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int perm = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO);
            if (perm != PackageManager.PERMISSION_GRANTED) { // 没有该权限，请求语音识别权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }
    //加载热词或者刷新
    private void loadHotWords() {
        // Both lists are rebuilt before the request, so the adapter is given fresh data rather
        // than data appended to old entries.
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            hotWords = new ArrayList<>();
            hotWordsAll = new ArrayList<>();
            Call<List<HotWordsV2DataBean>> listApiCall = AppSession.getInstance().getHttp().getHotWordsV2(AppSession.getInstance().getToken(), AppSession.getInstance().getUserDto().getStage().getId(), AppSession.getInstance().getUserDto().getGrade().getId());
            listApiCall.enqueue(new Callback<List<HotWordsV2DataBean>>() {

                @Override
                public void onResponse(Call<List<HotWordsV2DataBean>> call, Response<List<HotWordsV2DataBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        hotWords = response.body();
                        // When firstLoad is false the body is only stored in hotWords and the
                        // adapter is left untouched.
                        if (firstLoad) {
                            // Tabs in the host activity become clickable only after the first
                            // successful load.
                            homeActivity.setTabsClickable();
                            if (adapter != null) {
                                // A fresh list pages on from its end again.
                                adapter.setHasMore(true);
                                if (hotWords != null && hotWords.size() > 0) {
                                    // The first word of the response becomes the current search
                                    // keyword.
                                    AppSession.setSearchKeyword(hotWords.get(0).getName());
                                    hotWordsAll.addAll(hotWords);
                                    adapter.setData(hotWordsAll);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    hotWordsAll.addAll(hotWords);
                                    adapter.setData(hotWordsAll);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            firstLoad = false;
                        }
                    }else if (getActivity() != null) {
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<HotWordsV2DataBean>> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }


    }
    //下拉刷新和分页
    private void loadHotWordsByPage(long beginTime, String type) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<List<HotWordsV2DataBean>> listApiCall = AppSession.getInstance().getHttp().getHotWordsByPage(AppSession.getInstance().getToken(), AppSession.getInstance().getUserDto().getStage().getId(), AppSession.getInstance().getUserDto().getGrade().getId(), beginTime, type);
            listApiCall.enqueue(new Callback<List<HotWordsV2DataBean>>() {
                @Override
                public void onResponse(Call<List<HotWordsV2DataBean>> call, Response<List<HotWordsV2DataBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        hotWords = response.body();
                        if (hotWords != null && hotWords.size() > 0) {
                            // Older words are appended, and the first word of this page becomes
                            // the search keyword.
                            if (type.equals("down")) {
                                AppSession.setSearchKeyword(hotWords.get(0).getName());
                                hotWordsAll.addAll(hotWords);
                                adapter.setData(hotWordsAll);
                                swipeLayout.setRefreshing(false);
                                // Pages hold up to 20 words, so a short page ends bottom paging: a
                                // reply of 12 words sets hasMore to false, while a full 20 keeps
                                // it true.
                                if (hotWords.size() < 20) {
                                    adapter.setHasMore(false);
                                } else {
                                    adapter.setHasMore(true);
                                }
                            } else   if (type.equals("up")) {
                                // The copy is needed because hotWordsAll is cleared next; without
                                // it the older entries would be lost before they are added back
                                // after the new ones.
                                previousWords = new ArrayList<>();
                                previousWords.addAll(hotWordsAll);
                                hotWordsAll.clear();
                                hotWordsAll.addAll(hotWords);
                                hotWordsAll.addAll(previousWords);
                                adapter.setData(hotWordsAll);
                                swipeLayout.setRefreshing(false);
                                // Newer words say nothing about older ones: bottom paging stays as it was.
                                adapter.notifyDataSetChanged();
                                // Scrolls so that the rows the user was looking at stay near the
                                // same place after the new words push them down. With 20 new words
                                // and a last visible position of 5, the target is 24.
                                layoutManager.scrollToPosition(hotWords.size() + layoutManager.findLastVisibleItemPosition() - 1);
                            }
                        } else {
                            // An empty page shows a message; only a "down" request marks the end
                            // of paging, because an empty "up" page says nothing about older
                            // words.
                            ToastUtils.showToastResource(getActivity(), R.string.not_message, Toast.LENGTH_SHORT);
                            if (type.equals("down")) {
                                adapter.setHasMore(false);
                            }
                            swipeLayout.setRefreshing(false);
                        }
                    }else {
                        // A non-success status code shows the server error and stops the refresh
                        // indicator.
                        if (getActivity() != null) {
                            ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                        }
                        swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Call<List<HotWordsV2DataBean>> call, Throwable t) {
                    if (getActivity() != null) {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                    swipeLayout.setRefreshing(false);
                }
            });
        } else {
            // Without a network no request is made, and the refresh indicator is stopped at once.
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
            swipeLayout.setRefreshing(false);
        }
    }
    /**
     * The adapter starts on the empty hotWords list; loads later switch it to hotWordsAll through
     * setData.
     */
    private void setupRecyclerView() {
        hotWords = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new HotWordsAdapter(getActivity(), hotWords);
        // Tapping a word sets search mode 1, starts playback in the host activity and closes the
        // keyboard.
        adapter.setWordClickListener(new HotWordsAdapter.WordClickListener() {
            @Override
            public void onWordClicked() {
                AppSession.getInstance().setSearchMode(1);
                homeActivity.startPlayback();
                hideKeyboard(speakText);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once the adapter reports no more data, reaching the bottom does nothing.
                    if (adapter.isNoMoreData()) {
                    } else if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        // Reached when the last row is visible and scrolling has stopped: with 40
                        // items and last visible position 39, the next older page is requested
                        // from item 39's beginTime.
                        if (hotWordsAll!=null && hotWordsAll.size() > 0) {
                            loadHotWordsByPage(hotWordsAll.get(hotWordsAll.size() - 1).getBeginTime(), "down");
                        }
                    }

                }
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for words newer than the first shown word; with an empty
                // list there is no reference time, so only a message is shown.
                if (hotWordsAll!=null && hotWordsAll.size() > 0) {
                    loadHotWordsByPage(hotWordsAll.get(0).getBeginTime(), "up");
                } else {
                    ToastUtils.showToastResource(getActivity(), R.string.not_message, Toast.LENGTH_SHORT);
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Pressing the speak button opens the voice panel and starts listening; releasing it stops
     * listening but leaves the panel and its buttons open so the text can be edited, confirmed or
     * cancelled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                speakBackground.setVisibility(View.VISIBLE);
                // Each part animates in only when it is hidden, so a second press while the panel
                // is open starts listening again without replaying its opening animations.
                if (speakLayout.getVisibility() != View.VISIBLE) {
                    speakLayout.setVisibility(View.VISIBLE);
                    Animation spreadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_spread);
                    speakLayout.setAnimation(spreadAnim);
                }
                // Listening starts on every press, and results go to recognizerListener.
                recognizer.startListening(recognizerListener);
                if (lineOne.getVisibility() != View.VISIBLE && lineTwo.getVisibility() != View.VISIBLE) {
                    lineOne.setVisibility(View.VISIBLE);
                    lineTwo.setVisibility(View.VISIBLE);
                    Animation lineOneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.line_one_anim);
                    Animation lineTwoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.line_two_anim);
                    lineOne.setAnimation(lineOneAnim);
                    lineTwo.setAnimation(lineTwoAnim);
                }
                // Both buttons must be hidden for them to reappear together, which keeps their
                // animations paired.
                if (confirmView.getVisibility() != View.VISIBLE && cancelView.getVisibility() != View.VISIBLE) {
                    confirmView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.VISIBLE);
                    Animation leftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_scale_spread);
                    cancelView.setAnimation(leftAnim);
                    Animation rightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_scale_spread);
                    confirmView.setAnimation(rightAnim);
                }
                break;
            // Only the indicator lines are hidden on release; the case then falls through to
            // default.
            case MotionEvent.ACTION_UP:
                lineOne.setVisibility(View.GONE);
                lineTwo.setVisibility(View.GONE);
                lineOne.clearAnimation();
                lineTwo.clearAnimation();
                recognizer.stopListening();
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the panel with animations; confirm sends the typed or spoken text for
        // filtering.
        switch (v.getId()) {
            case R.id.cancel:
                hideKeyboard(speakText);
                // Each button is set to GONE in its animation's end callback, so it stays visible
                // while it retracts.
                if (confirmView.getVisibility() == View.VISIBLE && cancelView.getVisibility() == View.VISIBLE) {
                    Animation leftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_scale_retract);
                    leftAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cancelView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    cancelView.setAnimation(leftAnim);
                    Animation rightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_scale_retract);
                    rightAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            confirmView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    confirmView.setAnimation(rightAnim);
                }
                // The background goes at once, while the panel waits for its retract animation to
                // end before it is hidden and its text is cleared.
                speakBackground.setVisibility(View.GONE);
                Animation retractAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_retract);
                retractAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        speakLayout.setVisibility(View.GONE);
                        speakText.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                speakLayout.setAnimation(retractAnim);
                break;
            case R.id.make_sure:
                // Confirm is acted on only when ClickUtils.isValidClick returns true.
                if (ClickUtils.isValidClick()) {
                    String searchWords = speakText.getText().toString();
                    // Only an exactly empty string is refused; text made of spaces is still sent.
                    if (!searchWords.equals("")) {
                        publishWord(searchWords);

                    } else {
                        ToastUtils.showToastResource(getActivity(), R.string.input_hotwords,
                                Toast.LENGTH_SHORT);
                    }
                }

                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view; nothing happens if no
     * input manager is returned.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //讯飞语音识别部分
    private void initSpeechRecognizer() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        recognizer = SpeechRecognizer.createRecognizer(getActivity(), null);
        // 设置听写参数
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("subject", null);
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        // Results come back as JSON in Mandarin Chinese, with punctuation turned on by asr_ptt.
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点
        recognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点
        recognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");
    }

    //recognizer回调监听
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {


        }

        @Override
        public void onEndOfSpeech() {


        }

        // Every result callback is logged, then passed on or skipped by resultToggle.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.e("====", "" + results);

            // 每两次回调只处理一次结果
            if (resultToggle) {
                // With results A, B and C in turn, A and C are handled and B is dropped. The
                // toggle is not reset when listening starts, so it carries over from one press to
                // the next.
                handleSpeechResult(results);
                resultToggle = false;
            } else {
                resultToggle = true;
            }
        }

        // Recognition errors are ignored, so no message is shown when recognition fails.
        @Override
        public void onError(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * Segments are keyed by each result's sn. The LinkedHashMap keeps first-insertion order, so
     * the rebuilt text follows the order in which sn values first arrived. It is emptied after
     * each insert, since the inserted text stays in the box. If the JSON fails to parse, sn stays
     * null, and the map accepts that as a key too.
     */
    private final HashMap<String, String> resultMap = new LinkedHashMap<>();

    //解析结果，处理并显示出来
    private void handleSpeechResult(RecognizerResult results) {
        //1. 解析结果集
        String resultData = SpeechResultParser.parse(results.getResultString());
        //2. 获取结果Json
        String sn = null;
        // The displayed text comes from SpeechResultParser; the raw JSON is read again here only
        // for its sn field.
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //3. 以Json的sn为key，将结果集分段存储到resultMap中去
        resultMap.put(sn, resultData);
        //4. 将结果重新拼装
        StringBuffer finalText = new StringBuffer();
        // The map holds only the segments not yet inserted, so text already in the box is not
        // inserted again.
        for (String key : resultMap.keySet()) {
            finalText.append(resultMap.get(key));
        }
        //5. 将结果插入输入框
        insertText(speakText, finalText.toString());
        // Clearing after the insert means each call adds only the segment it just received.
        resultMap.clear();
    }

    //记住光标位置，在其后插入
    private void insertText(EditText editText, String result) {
        // Text is inserted at the cursor and later text moves right: with "ab" and the cursor at
        // 1, inserting "X" gives "aXb".
        int start = editText.getSelectionStart();
        Editable edit = editText.getText();
        edit.insert(start, result);
    }

    //发送热词
    private void publishWord(String searchWords) {
        // Sends the word to an external text-filter service and publishes it only if the reply has
        // a result with no reject entries.
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            // The base URL can be overridden by the nxlearn.baidu system property; a new Retrofit
            // instance is built on each call.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("nxlearn.baidu", "https://aip.baidubce.com/")).addConverterFactory(GsonConverterFactory.create()).build();
            NxHttp http = retrofit.create(NxHttp.class);
            //参数
            String token = AppSession.getInstance().getBaiduToken();
            // The request is sent form-encoded, with the token taken from AppSession.
            Call<FilterWordsDataBean> listApiCall = http.getBDFilterWords("application/x-www-form-urlencoded", token, searchWords);
            listApiCall.enqueue(new Callback<FilterWordsDataBean>() {
                @Override
                public void onResponse(Call<FilterWordsDataBean> call, Response<FilterWordsDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        FilterWordsDataBean filterWordsDataBean = response.body();
                        // An error reply (an expired token, say) comes without a result.
                        if (filterWordsDataBean != null && filterWordsDataBean.getResult() == null) {
                            ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                        } else if (filterWordsDataBean != null) {
                            List<FilterWordsDataBean.ResultBean.RejectBean> reject = filterWordsDataBean.getResult().getReject();
                            // Any reject entry blocks publishing. Only the first hit of the first
                            // entry is shown to the user, and none where the entry lists none.
                            if (reject != null && reject.size() > 0) {
                                List<String> hits = reject.get(0).getHit();
                                String hit = hits != null && hits.size() > 0 ? hits.get(0) : "";
                                ToastUtils.showToast(getActivity(), "(" + hit + ")" + "包含非法字符，无法发表", Toast.LENGTH_SHORT);
                            } else {
                                // An accepted word becomes the search keyword and switches the
                                // search mode to 2 before playback starts.
                                AppSession.setSearchKeyword(searchWords);
                                //评论页变成2
                                AppSession.getInstance().setSearchMode(2);
                                homeActivity.startPlayback();
                                //隐藏动画
                                confirmView.setVisibility(View.GONE);
                                cancelView.setVisibility(View.GONE);
                                speakBackground.setVisibility(View.GONE);
                                speakLayout.setVisibility(View.GONE);
                                hideKeyboard(speakText);
                            }
                        }
                    } else {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<FilterWordsDataBean> call, Throwable t) {
                    // A transport failure shows the same server error as a failed status code.
                    ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // Without a network the word is not sent and only a message is shown.
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with init, which runs again when the view is made again.
        TickDispatcher.getInstance().removeListener(this);
    }

    // 计数到300时重新加载热词
    @Override
    public void onTick(int count) {
        // firstLoad must be set first, because loadHotWords ignores its response otherwise; the
        // reload then replaces the whole shown list instead of appending to it.
        if (count == 300) {
            firstLoad = true;
            loadHotWords();
        }
    }
}
