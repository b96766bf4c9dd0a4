/*
 * Shows the text comments of the video whose id AppSession holds, and lets the user post, reply
 * to, like and report them. Root comments are fetched 20 per page: first on creation, then when
 * scrolling stops on the last row, and again from page 0 on pull-to-refresh or after a root
 * comment is posted. Replies are fetched 5 per page for each root. allComments grows page by page
 * in step with the adapter, so every position an adapter callback passes in is also an index into
 * allComments. The reply popup records replyParentId and replyPosition, which the later reply post
 * and report read. Every post first passes a filter-word check.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.FilterWordsDataBean;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.OneTextCommentDataBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.databean.ReportBean;
import com.talvoro.nxlearn.databean.ReportBody;
import com.talvoro.nxlearn.databean.ReportDataBean;
import com.talvoro.nxlearn.utility.NxHttp;
import com.talvoro.nxlearn.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;
import unnamed.ClickUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 评论页面
 */

public class TextCommentFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the body of the most recent root-comment response. Each page that arrives overwrites
     * it.
     */
    private OneTextCommentDataBean commentData;//接收评论响应的暂存变量
    /**
     * Replaced by an empty list before each page request, then by the list from the response. That
     * list is what is handed to the adapter.
     */
    private List<OneTextCommentDataBean.CommentsListBean> pageComments;//暂存一页评论

    private RecyclerView commentList;//评论列表
    private TextView noCommentView;//无评论界面
    private TextView sendButton;//发送评论按钮
    private RelativeLayout inputLayout;//评论输入框界面
    private EditText inputEdit;//输入评论内容
    private SwipeRefreshLayout swipeLayout;//下拉刷新控件
    /**
     * A new popup is built each time showReplyPopup runs, and this field always points at the
     * latest one so its own buttons can dismiss it.
     */
    private PopupWindow replyPopup;//回复etc选择
    /**
     * Rebuilt on every showReportPopup call. reportComment dismisses it after a successful report.
     */
    private PopupWindow reportPopup;//选择举报原因
    private ReportAdapter reportAdapter;//举报理由适配器
    /**
     * Its row positions must line up with the indexes in allComments. The like, reply and
     * load-more handlers all index allComments with positions the adapter reports.
     */
    private OneTextCommentAdapter adapter;
    /**
     * The host activity, cast once. It receives the server's total count of root comments after
     * every page.
     */
    private CommentActivity commentActivity;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Used by every page load, including refresh and the reload after a post.
     */
    private long videoId;//长期储存视频id
    /**
     * Every root comment loaded so far, in the order the pages arrived. It is cleared only by
     * refresh and by a successful root post.
     */
    private List<OneTextCommentDataBean.CommentsListBean> allComments;//所有评论
    /**
     * Zero-based number of the next page to request. It goes up by one only after an HTTP-success
     * answer. For example, after pages 0 and 1 have both come back, it is 2.
     */
    private int page = 0;//页数
    /**
     * Decides whether a non-empty page replaces the adapter's contents or is appended to them. The
     * first non-empty page clears it, and only a successful root post sets it back to true.
     */
    private boolean firstPage = true;//第一页
    /**
     * True from the moment a page of root comments is requested until its answer or failure
     * arrives. No other page is asked for, and no refresh starts, in the meantime.
     */
    private boolean loading = false;//正在加载一页评论
    /**
     * Set by the popup's Reply choice. The send button reads it to choose sendType 2 instead of 1,
     * then clears it.
     */
    private boolean replying = false;//是回复别人的评论
    /**
     * Updated on every scroll so the idle check can tell whether the last row is on screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * Maps each root comment id to the next reply page to request. loadComments seeds an entry
     * with 0 for each root it receives, and loadReplies raises it after each successful answer.
     */
    private Map<Long ,Integer> replyPages = new HashMap<>();//id 加载进度
    /**
     * Holds the body of the last reply page received.
     */
    private List<ParentCommentBean>sonComments = new ArrayList<>();//二级评论暂存
    /**
     * Filled once with six reasons. The same list is reused each time the report popup opens, so
     * the selections made last time are still set.
     */
    private List<ReportBean> reportReasons = new ArrayList<>();//举报理由
    /**
     * Adapter position of the root row a reply is aimed at. postReply reads it when its answer
     * arrives.
     */
    private int replyPosition;//回复超过两级评论位置
    /**
     * Id of the comment picked in the popup. It becomes the parentId of a reply and the commentId
     * of a report.
     */
    private long replyParentId;//回复超过两级评论的父评论id

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_textcomment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The views are looked up through the activity, so the lookups wait until the activity has
        // its layout. initViews must run first because initCommentList uses the views it finds.
        super.onActivityCreated(savedInstanceState);

        initViews();

        initCommentList();

    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener. Any other id falls through to the
        // empty default.
        switch (v.getId()) {
            case R.id.send_message://发送按钮
                String inputComment = inputEdit.getText().toString();
                // Reply mode is checked before the empty-text check. The flag, the keyboard and
                // the input text are reset right away, before the filter check has answered.
                if (replying) {//回复二级评论
                    checkContentAndSend(inputComment, 2);
                    replying = false;
                    hideKeyboard(inputEdit);
                    inputEdit.setText("");
                } else if (inputComment.equals("")) {//本地检查
                    Toast.makeText(getActivity(), getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
                } else {//发送根评论
                    // sendType 1 makes the filter check call postComment once the text passes.
                    checkContentAndSend(inputComment, 1);
                    hideKeyboard(inputEdit);
                    inputEdit.setText("");
                }
                break;
            default:
        }
    }

    //初始化View
    private void initViews() {

         // Each view is found through the activity's window, not this fragment's own view. So
         // every id must be present once the activity's layout holds the fragment.
         commentList = (RecyclerView) getActivity().findViewById(R.id.one_level_comment);
         noCommentView = (TextView) getActivity().findViewById(R.id.have_no_comment);
         sendButton = (TextView) getActivity().findViewById(R.id.send_message);
        inputEdit = (EditText) getActivity().findViewById(R.id.input_comment);
         inputLayout = (RelativeLayout) getActivity().findViewById(R.id.input_message_layout);
         swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_layout);

        // Only the send button is wired here. The input row is shown later by the Reply choice in
        // the popup.
        sendButton.setOnClickListener(this);
    }

    //初始化评论列表
    private void initCommentList() {

        // The cast assumes this fragment is only ever hosted by CommentActivity.
        commentActivity = (CommentActivity) getActivity();
        // Runs once per call of this method and appends six reasons to reportReasons.
        initReportReasons();

        // Both lists must exist before loadComments, because its callback adds to them.
        pageComments = new ArrayList<>();
        allComments = new ArrayList<>();
        // The id is read once and cached here. postComment and postReply read
        // AppSession.getCommentVideoId() again when they build the request body.
        videoId = AppSession.getCommentVideoId();//长期储存
        // The request is asynchronous, and Retrofit delivers its answer later on the main thread.
        // By then the adapter, layout manager and listeners below have all been set.
        loadComments(videoId,page);//加载第一页数据

        layoutManager = new CustomLinearLayoutManager(getActivity());
        // This manager must be a LinearLayoutManager so that findLastVisibleItemPosition works in
        // onScrolled.
        commentList.setLayoutManager(layoutManager);


        adapter = new OneTextCommentAdapter(getActivity());
        commentList.setAdapter(adapter);
        // Turns adapter clicks into network actions. The position it passes indexes allComments.
        adapter.setListener(new OneTextCommentAdapter.OnCommentActionListener() {

            //加载更多评论
            @Override
            public void onMoreRepliesClick(long id, int position) {
                // The root id must already be a key in replyPages, because loadReplies reads the
                // next page number from it.
                loadReplies(id, position);
            }

            //回复（点击回复按钮）
            @Override
            public void onReplyClick(long id, String name, int position) {
                // Saves the target first, because the popup's Reply and Report choices act on
                // these fields later.
                replyPosition = position;
                replyParentId = id;
                showReplyPopup(name);
            }

            //点击根评论点赞
            @Override
            public void onLikeClick(long id, int position) {
                // Acts only when ClickUtils accepts the click. The local isLoved flag decides
                // between like and dislike, and it only changes when the server says yes.
                if (ClickUtils.isValidClick()) {
                    if (allComments.get(position).getParentComment().isLoved()) {
                        dislikeComment(id, position);
                    } else {
                        likeComment(id, position);
                    }
                }
            }

            //点击回复的点赞
            @Override
            public void onReplyLikeClick(long commentId, int position, int subPosition) {
                if (ClickUtils.isValidClick()) {
                    // subPosition indexes the reply list held by the root at position.
                    if (allComments.get(position).getFirstSonCommentList().get(subPosition).isLoved()) {
                        dislikeReply(commentId, position, subPosition);
                    } else {
                        likeReply(commentId, position, subPosition);
                    }
                }

            }

        });


        // Pages through root comments: the next page is requested only when scrolling comes to
        // rest and the last row is visible.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // All three conditions must hold. For example, with 20 rows showing and
                    // lastVisiblePosition 19, 19 + 1 equals 20 and page 1 is requested. While a
                    // request is out, loading blocks a second one.
                    if (!loading && !adapter.isNoMoreData() && ((lastVisiblePosition + 1) == adapter.getItemCount())) {
                        loadComments(videoId, page);
                    }
                    if (adapter.isNoMoreData()) {
                        adapter.getItemCount();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step so that onScrollStateChanged can compare it with
                // the row count once motion stops.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        //下拉刷新数据
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a page is still on its way. This stops old and new
                // pages from mixing, and the spinner is turned off by hand because no answer will
                // do it.
                if (loading) {//上一页尚未返回
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // The local list and the adapter are both emptied, so positions and indexes stay
                // aligned for the reload.
                allComments.clear();//清空一级评论列表
                // The reload starts at page 0. loadComments raises page again once the server
                // answers.
                page = 0;//页数重置
                adapter.clearComments();//清空一级评论列表
                loadComments(videoId, page);//重新加载所有一级评论
            }
        });

    }

    //写入举报理由
    private void initReportReasons() {
        addReportReason("色情低俗");
        addReportReason("政治敏感");
        addReportReason("违法犯罪");
        addReportReason("涉嫌欺诈");
        addReportReason("造谣传谣");
        addReportReason("其他原因");
    }

    //添加一条举报理由
    private void addReportReason(String message) {
        // Every reason starts out unselected. Clicks in the report popup switch the flag.
        ReportBean reason = new ReportBean();
        reason.setClick(false);
        reason.setMessage(message);
        reportReasons.add(reason);
    }

    //加载评论
    private void loadComments(final long videoId, int page) {

        // Without an activity it returns quietly. Without a network it also shows a toast. In both
        // cases loading stays false, so a later scroll can try again.
        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Reset before the request so stale entries from an earlier page cannot be read while this
        // one is pending.
        pageComments = new ArrayList<>();//先重置储存当页评论的List
        // Set only after the guards pass, so an early return never leaves it stuck at true.
        loading = true;

        AppSession.getInstance().getHttp().getOneTextComment(
                videoId,
                AppSession.getInstance().getToken(),
                page, 20, "id,asc")
                .enqueue(new Callback<OneTextCommentDataBean>() {
                    @Override
                    public void onResponse(Call<OneTextCommentDataBean> call, Response<OneTextCommentDataBean> response) {
                        // Cleared on every answer, whatever its status, so paging and refresh are
                        // unblocked again.
                        loading = false;
                        if (AppSession.isHttpSuccess(response.code())) {
                            commentData = response.body();

                            if (commentData != null) {//防止空异常
                                // The activity shows the server's total count of root comments,
                                // not the number loaded so far.
                                commentActivity.setTextCount(commentData.getParentCommentTotalCount());//设置评论数目

                                // The refresh spinner is stopped only when a body came back.
                                swipeLayout.setRefreshing(false);
                                pageComments = commentData.getCommentsList();
                                if (pageComments != null && pageComments.size() > 0) {

                                    noCommentView.setVisibility(View.GONE);

                                    // Appended in arrival order, so index n here matches adapter
                                    // row n.
                                    allComments.addAll(pageComments);//每次获取到一页评论时加入列表，方便存取

                                    for (int i = 0; i < pageComments.size(); i++) {//放入根ID
                                        // Every root in the page starts at reply page 0. A root
                                        // seen again after a reload has its counter reset.
                                        replyPages.put(pageComments.get(i).getParentComment().getId(), 0);
                                    }

                                    if (firstPage) {//第一次加载
                                        adapter.setComments(pageComments);
                                        // A short page means no more pages. For example, 13
                                        // comments make this the last page. A final page of
                                        // exactly 20 leaves paging on, and the next request comes
                                        // back empty and turns it off in the else branch below.
                                        if (pageComments.size() < 20) {//一页中评论少于20条，即为最后一页
                                            adapter.setHasMore(false);
                                        }
                                        // A full redraw is needed because setComments replaces the
                                        // whole adapter list.
                                        adapter.notifyDataSetChanged();//初次完全重置
                                        firstPage = false;
                                    } else {//加载更多
                                        if (pageComments.size() < 20) {//最后一页
                                            // The second argument tells the adapter whether more
                                            // pages remain, using the same rule of fewer than 20.
                                            adapter.appendComments(pageComments, false);
                                        } else {
                                            adapter.appendComments(pageComments, true);
                                        }
                                    }
                                } else {//评论数为0
                                    // An empty first page shows the no-comment text. An empty
                                    // later page only ends paging.
                                    if (firstPage) {
                                        noCommentView.setVisibility(View.VISIBLE);
                                    }
                                    adapter.setHasMore(false);//防止无评论仍然显示“查看更多”界面
                                }
                            }

                            // The counter advances on any HTTP success, even one with a null body
                            // or an empty list.
                            TextCommentFragment.this.page++;

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneTextCommentDataBean> call, Throwable t) {
                        // A failure leaves page as it was, so the next scroll to the bottom asks
                        // for the same page again.
                        loading = false;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //加载回复
    private void loadReplies(long commentId, int position) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        // Unboxes the stored Integer, so the root id must have been seeded by loadComments.
        final int replyPage = replyPages.get(commentId);

        AppSession.getInstance().getHttp().getTwoTextComment(
                commentId,
                AppSession.getInstance().getToken(),
                replyPage, 5, "id,asc")
                .enqueue(new Callback<List<ParentCommentBean>>() {
                    @Override
                    public void onResponse(Call<List<ParentCommentBean>> call, Response<List<ParentCommentBean>> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            sonComments = response.body();
                            // Page 0 drops the replies the root already holds, so the first
                            // fetched page replaces them instead of repeating them.
                            if (replyPage == 0) {//第一页，清空之前的回复
                                allComments.get(position).getFirstSonCommentList().clear();
                            }
                            if (sonComments != null && sonComments.size() > 0) {
                                // Later pages are appended after the ones already shown, since the
                                // requests sort by id ascending.
                                allComments.get(position).addFirstSonCommentList(sonComments);//相应的位置加上回复
                                adapter.notifyItemChanged(position);//刷新父评论下的回复
                            }
                            // Moves on even when the page was empty. For example, after pages 0
                            // and 1 the stored value is 2.
                            replyPages.put(commentId, replyPage + 1);

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ParentCommentBean>> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    //回复etc选择窗口
    private void showReplyPopup(final String name) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_reply, null, false);
        // Passing true makes the popup focusable, so it takes key input and the back key while it
        // is shown.
        replyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        replyPopup.setAnimationStyle(R.style.popwin_anim_style);
        replyPopup.setOutsideTouchable(false);
        replyPopup.setTouchable(true);
        replyPopup.showAsDropDown(commentList, 0, 0);//位置
        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView reply = (TextView) view.findViewById(R.id.reply);
        TextView report = (TextView) view.findViewById(R.id.report);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPopup.dismiss();
                // Shows the input row, which stays hidden until a reply is chosen.
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.setHint("回复 " + name + ":");
                // Tells the send button to post this text as a reply to replyParentId.
                replying = true;//正在回复
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPopup.dismiss();
                // The report goes against replyParentId, the comment this popup was opened for.
                showReportPopup();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPopup.dismiss();
            }
        });
    }

    //显示举报理由界面
    private void showReportPopup() {
        View reportView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_report, null, false);
        reportPopup = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        reportPopup.setAnimationStyle(R.style.popwin_anim_style);
        reportPopup.setOutsideTouchable(false);
        reportPopup.setTouchable(true);
        reportPopup.showAsDropDown(commentList, 0, 0);
        reportPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        RecyclerView reasonList = (RecyclerView) reportView.findViewById(R.id.report_layout);
        TextView okButton = (TextView) reportView.findViewById(R.id.make_sure);
        TextView noButton = (TextView) reportView.findViewById(R.id.cancel);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPopup.dismiss();
            }
        });

        //点击确定后举报
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK sends the joined reasons at once. The popup closes only if the report
                // succeeds, so it stays open after an error.
                reportComment(getSelectedReasons());
            }
        });

        reasonList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reportAdapter = new ReportAdapter(getActivity(), reportReasons);
        reasonList.setAdapter(reportAdapter);
        reportAdapter.setListener(new ReportAdapter.OnReportClickListener() {

            //设置单个理由被选择的状态
            @Override
            public void onReportClick(int position) {
                // Switches the flag. Any number of reasons can be selected together.
                if (reportReasons.get(position).isClick()) {
                    reportReasons.get(position).setClick(false);
                } else {
                    reportReasons.get(position).setClick(true);
                }
                // Redraws the whole list because only the flag inside the bean changed.
                reportAdapter.notifyDataSetChanged();
            }
        });
    }

    //获得所有被选中的评论理由，用于举报
    private String getSelectedReasons() {
        String message = "";
        for (int i = 0; i < reportReasons.size(); i++) {
            if (reportReasons.get(i).isClick()) {
                message += reportReasons.get(i).getMessage() + ",";
            }
        }
        // Removes only the comma left by the final selected reason.
        if (message.endsWith(",")) {
            message = message.substring(0, message.length() - 1);
        }
        return message;
    }

    //发送评论
    private void postComment(String content) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        CommentBody commentBody = new CommentBody();
        CommentBody.CreatorBean creatorBean = new CommentBody.CreatorBean();
        creatorBean.setId(AppSession.getInstance().getUserDto().getId());
        creatorBean.setName(AppSession.getInstance().getUserDto().getLogin());

        commentBody.setContent(content);
        commentBody.setCreator(creatorBean);
        // Reads the id from AppSession again, while the reload below uses the cached videoId
        // field.
        commentBody.setVideoId(AppSession.getCommentVideoId());

        AppSession.getInstance().getHttp().postComment(
                AppSession.getInstance().getToken(),
                commentBody)
                .enqueue(new Callback<ParentCommentBean>() {
                    @Override
                    public void onResponse(Call<ParentCommentBean> call, Response<ParentCommentBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            // Back in first-page mode, the reloaded page goes through setComments
                            // and replaces the adapter's rows. page is reset before the request is
                            // sent.
                            firstPage = true;
                            allComments.clear();//清空一级评论列表
                            page = 0;//页数重置
                            loadComments(videoId, page);//重新加载所有一级评论

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ParentCommentBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    //发送回复
    private void postReply(String content) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        CommentBody commentBody = new CommentBody();
        CommentBody.CreatorBean creatorBean = new CommentBody.CreatorBean();
        creatorBean.setId(AppSession.getInstance().getUserDto().getId());
        creatorBean.setName(AppSession.getInstance().getUserDto().getLogin());
        commentBody.setContent(content);
        commentBody.setCreator(creatorBean);
        commentBody.setVideoId(AppSession.getCommentVideoId());
        // Only this field separates a reply from the root post built in postComment.
        commentBody.setParentId(replyParentId);

        AppSession.getInstance().getHttp().postComment(
                AppSession.getInstance().getToken(),
                commentBody)
                .enqueue(new Callback<ParentCommentBean>() {
                    @Override
                    public void onResponse(Call<ParentCommentBean> call, Response<ParentCommentBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            ParentCommentBean parentCommentBean = response.body();
                            List<ParentCommentBean> replies = new ArrayList<>();

                            if (parentCommentBean != null) {
                                replies.add(parentCommentBean);
                                // replyPosition is read when the answer arrives, so another Reply
                                // click in the meantime changes which row gets it.
                                allComments.get(replyPosition).addFirstSonCommentList(replies);//相应的位置加上回复
                                adapter.notifyItemChanged(replyPosition);//刷新父评论下的回复
                                // The text and hint are cleared only when a body came back.
                                inputEdit.setText("");
                                inputEdit.setHint("");
                            }

                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ParentCommentBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    //举报
    private void reportComment(String reason) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        ReportBody reportBody = new ReportBody();
        reportBody.setCommentId(replyParentId);
        reportBody.setReason(reason);
        reportBody.setWhistleblowerId(AppSession.getInstance().getUserDto().getId());

        AppSession.getInstance().getHttp()
                .report(AppSession.getInstance().getToken(), reportBody)
                .enqueue(new Callback<ReportDataBean>() {
                    @Override
                    public void onResponse(Call<ReportDataBean> call, Response<ReportDataBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            // The dismiss comes before the toast. The popup stays open on any
                            // other status so the user can send again.
                            reportPopup.dismiss();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "举报成功，待审核", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getContext(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ReportDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        // Only the reply counters are cleared. The other lists are rebuilt the next time
        // initCommentList runs.
        super.onDestroy();
        replyPages.clear();
    }

    //点赞根评论
    private void likeComment(long id, final int position) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        AppSession.getInstance().getHttp().likeComment(
                AppSession.getInstance().getToken(),
                id)
                .enqueue(new Callback<LikeDataBean>() {
                    @Override
                    public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            LikeDataBean likeData = response.body();
                            // Code "0" means the server accepted the like. Otherwise its msg is
                            // shown, or a generic error if there was no body.
                            if (likeData != null && likeData.getCode().equals("0")) {
                                allComments.get(position).getParentComment().setLoved(true);
                                long likeCount = allComments.get(position).getParentComment().getLikeCount();
                                // The count is raised locally instead of being fetched again. For
                                // example, 7 becomes 8, and the row is redrawn.
                                allComments.get(position).getParentComment().setLikeCount(likeCount + 1);
                                adapter.notifyItemChanged(position);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData != null ? likeData.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<LikeDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    //取消点赞根评论
    private void dislikeComment(long id, final int position) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        AppSession.getInstance().getHttp().disLikeComment(
                AppSession.getInstance().getToken(),
                id)
                .enqueue(new Callback<LikeDataBean>() {
                    @Override
                    public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            LikeDataBean likeData = response.body();
                            if (likeData != null && likeData.getCode().equals("0")) {
                                allComments.get(position).getParentComment().setLoved(false);
                                long likeCount = allComments.get(position).getParentComment().getLikeCount();
                                allComments.get(position).getParentComment().setLikeCount(likeCount - 1);
                                adapter.notifyItemChanged(position);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData != null ? likeData.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<LikeDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    //点赞2级及以上
    private void likeReply(long id, final int position, final int replyPosition) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        AppSession.getInstance().getHttp().likeComment(
                AppSession.getInstance().getToken(),
                id)
                .enqueue(new Callback<LikeDataBean>() {
                    @Override
                    public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            LikeDataBean likeData = response.body();
                            if (likeData != null && likeData.getCode().equals("0")) {
                                // The reply is found through its root row. The whole root row is
                                // redrawn because replies are drawn inside it.
                                allComments.get(position).getFirstSonCommentList().get(replyPosition).setLoved(true);
                                long likeCount = allComments.get(position).getFirstSonCommentList().get(replyPosition).getLikeCount();
                                allComments.get(position).getFirstSonCommentList().get(replyPosition).setLikeCount(likeCount + 1);
                                adapter.notifyItemChanged(position);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData != null ? likeData.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<LikeDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    //取消点赞2级及以上
    private void dislikeReply(long id, final int position, final int replyPosition) {

        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }

        AppSession.getInstance().getHttp().disLikeComment(
                AppSession.getInstance().getToken(),
                id)
                .enqueue(new Callback<LikeDataBean>() {
                    @Override
                    public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {

                        if (AppSession.isHttpSuccess(response.code())) {
                            LikeDataBean likeData = response.body();
                            if (likeData != null && likeData.getCode().equals("0")) {
                                allComments.get(position).getFirstSonCommentList().get(replyPosition).setLoved(false);
                                long likeCount = allComments.get(position).getFirstSonCommentList().get(replyPosition).getLikeCount();
                                allComments.get(position).getFirstSonCommentList().get(replyPosition).setLikeCount(likeCount - 1);
                                adapter.notifyItemChanged(position);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), likeData != null ? likeData.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<LikeDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    //直接使用刚加的评论获得屏蔽词判断结果
    private void checkContentAndSend(final String content, final int sendType) {
        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
            return;
        }

        // A separate Retrofit client is built on every call, because this service has its own base
        // URL apart from the app's HTTP client.
        new Retrofit.Builder()
                .baseUrl(System.getProperty("nxlearn.baidu", "https://aip.baidubce.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NxHttp.class)
                .getBDFilterWords("application/x-www-form-urlencoded", AppSession.getInstance().getBaiduToken(), content)
                .enqueue(new Callback<FilterWordsDataBean>() {
                    @Override
                    public void onResponse(Call<FilterWordsDataBean> call, Response<FilterWordsDataBean> response) {
                        if (AppSession.isHttpSuccess(response.code())) {
                            FilterWordsDataBean filterResult = response.body();
                            if (filterResult != null) {
                                // getResult is used without a null check, so a successful body
                                // must carry a result object.
                                List<FilterWordsDataBean.ResultBean.RejectBean> reject = filterResult.getResult().getReject();
                                if (reject != null && reject.size() > 0) {
                                    // Only the first hit of the first reject entry is shown in the
                                    // message.
                                    String hit = reject.get(0).getHit().get(0);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "(" + hit + ")包含非法字符，无法发表", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Posting happens only here, after a successful answer with no
                                    // reject entries. A failed or rejected check posts nothing.
                                    if (sendType == 1) {
                                        postComment(content);
                                    } else if (sendType == 2) {
                                        postReply(content);
                                    }

                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FilterWordsDataBean> call, Throwable t) {
                        if (getActivity() != null) {
                            ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                        }
                    }
                });


    }

    private void hideKeyboard(View view) {
        // Works through the view's window token, so the view must still be attached. A null
        // manager is skipped.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
