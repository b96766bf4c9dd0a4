/*
 * Shows a full-screen, page-snapping list of video comments attached to one video, plays the row
 * in focus through a single shared CommentPlayerController, and opens a slide-up panel of text
 * comments for whichever video's comment icon was tapped. onActivityCreated runs initViews and
 * then setupRecyclerViews. setupRecyclerViews depends on the views initViews found, registers for
 * ticks, fetches the first page of videos and builds both adapters. Scrolling to rest moves the
 * highlight, and rebinding the highlighted row starts its playback. The fragment and its inner
 * adapter share videoComments, parentComments, videoId and the like flags and counts inside them,
 * and every network reply mutates them by list index.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.OneVideoCommentDataBean;
import com.talvoro.nxlearn.databean.ParentCommentBean;
import com.talvoro.nxlearn.databean.ParentCommentVideoBean;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.recorder.view.NxRecorderActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.CommentPlayerController;
import com.bumptech.glide.Glide;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.TickDispatcher;
import unnamed.TickListener;

/**
 * Registers with TickDispatcher in setupRecyclerViews and unregisters in onDestroy. onTick reacts
 * to just one tick type.
 */
public class VideoCommentFragment extends Fragment implements TickListener {

    private ImageView cancelButton;
    private RecyclerView videoList;
    private RelativeLayout commentLayout;
    private RecyclerView twoVideoList;
    private TextView releaseVideoButton;
    private TextView sendButton;
    private EditText inputComment;
    private SwipeRefreshLayout swipeLayout;
    /**
     * A new popup is built on every showReleasePopup call. It is kept in a field so the button
     * listeners created in that call can dismiss it.
     */
    private PopupWindow releasePopup;
    private LinearLayoutManager videoLayoutManager;
    private LinearLayoutManager twoVideoLayoutManager;
    private VideoCommentAdapter videoAdapter;
    private TwoVideoCommentAdapter twoVideoAdapter;
    /**
     * One controller serves every video row. It is created in setupRecyclerViews, so onPause,
     * onDestroy, pausePlayer, resumePlayer and releasePlayer all assume that step has already run.
     */
    private CommentPlayerController videoPlayer;
    private OneVideoCommentDataBean videoCommentData;
    /**
     * Set by casting the host in setupRecyclerViews, so the host must be a CommentActivity or the
     * cast throws ClassCastException. It receives the total video count after each successful
     * load.
     */
    private CommentActivity commentActivity;
    private TextView noCommentView;
    /**
     * Lets videoPlayer.setItems run only for the first non-empty reply of loadVideoComments. Later
     * replies replace the videoComments field without passing the new list to the controller.
     */
    private boolean firstLoad = true;
    /**
     * The row chosen at the last idle scroll. It is compared with the first visible row so that a
     * scroll settling back on the same row does not restart playback.
     */
    private int lastPosition = 0;
    private int firstVisiblePosition;
    /**
     * Id of the parent video whose text comments the panel shows. It stays zero until a comment
     * icon is tapped, and it is reused by pull-to-refresh and by sendComment.
     */
    private long videoId;
    /**
     * Indexed by panel adapter position. sendComment appends to it, the parent like handlers edit
     * its items in place, and a refresh replaces it with whatever list the server returns.
     */
    private List<ParentCommentBean> parentComments = new ArrayList<>();
    /**
     * One index space is shared by the video adapter, the like handlers and the player controller.
     * The field starts as the empty list handed to the controller and is replaced by the list from
     * each successful load.
     */
    private List<OneVideoCommentDataBean.CommentVideosDTOListBean> videoComments = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching (third argument false), because the fragment manager adds the
     * returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videocomment, container, false);
    }

    /**
     * Views are looked up through the activity here rather than in onCreateView, after this
     * fragment's view has joined the activity's hierarchy. initViews must run first because
     * setupRecyclerViews uses the list views and buttons it finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupRecyclerViews();
    }

    /**
     * Every lookup goes through getActivity().findViewById, so each id is resolved across the
     * whole activity window. The first match there wins, not necessarily one inside this
     * fragment's layout.
     */
    private void initViews() {
        cancelButton = getActivity().findViewById(R.id.cancel_comment);
        videoList = getActivity().findViewById(R.id.video_layout);
        commentLayout = getActivity().findViewById(R.id.comment_layout);
        twoVideoList = getActivity().findViewById(R.id.two_video_layout);
        releaseVideoButton = getActivity().findViewById(R.id.release_video);
        sendButton = getActivity().findViewById(R.id.send_message1);
        inputComment = getActivity().findViewById(R.id.input_comment1);
        swipeLayout = getActivity().findViewById(R.id.swipe_layout1);
        noCommentView = getActivity().findViewById(R.id.have_no_videocomment);

        // Tapping the panel's own background hides it, the same as the cancel button.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentPanel();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected. Text made only of spaces is still
                // sent.
                String content = inputComment.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
                } else {
                    // Posts against the videoId set by the last comment icon tap. The keyboard is
                    // hidden at once, but the input is cleared only when the server accepts the
                    // comment.
                    sendComment(content, videoId);
                    hideKeyboard(inputComment);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentPanel();
            }
        });
        releaseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReleasePopup();
            }
        });
        // Pull-to-refresh always reloads page 0 for the current videoId.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                loadTwoVideoComments(videoId, 0);
            }
        });
    }

    /**
     * The load below is started before the adapters exist. Retrofit delivers the reply later on
     * the main thread, after this method has returned, so the adapter and controller are normally
     * in place when the callback reads them.
     */
    private void setupRecyclerViews() {
        TickDispatcher.getInstance().addListener(this);
        commentActivity = (CommentActivity) getActivity();
        // Fetches page 0 of the video list for the id stored in AppSession. The later steps create
        // empty lists and views that the reply fills in.
        loadVideoComments(AppSession.getCommentVideoId(), 0);
        videoLayoutManager = new LinearLayoutManager(getActivity());
        videoLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videoLayoutManager.findFirstVisibleItemPosition();
        videoList.setLayoutManager(videoLayoutManager);
        twoVideoLayoutManager = new LinearLayoutManager(getActivity());
        twoVideoList.setLayoutManager(twoVideoLayoutManager);

        // Makes each fling settle on a single row, so at rest the first visible row is the one the
        // scroll listener treats as current.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper(); //限制滑动为单个滑动效果
        pagerSnapHelper.attachToRecyclerView(videoList);
        videoList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        // The controller gets the application context and the videoComments list as it is at this
        // moment, which is still the empty initial list. The loaded rows reach it later through
        // setItems.
        videoPlayer = new CommentPlayerController(getActivity().getApplicationContext(), new AliyunVodPlayer(getActivity()), videoComments);
        // The adapter holds the same controller instance, so a row's playback and the fragment's
        // pause, resume and stop calls act on one player.
        videoAdapter = new VideoCommentAdapter(videoPlayer, getLayoutInflater(), getActivity());
        videoList.setAdapter(videoAdapter);
        twoVideoAdapter = new TwoVideoCommentAdapter(getActivity());
        twoVideoList.setAdapter(twoVideoAdapter);

        twoVideoAdapter.setOnLikeClickListener(new TwoVideoCommentAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(long id, int position) {
                // The tap does nothing when ClickUtils.isValidClick() returns false. A tap decides
                // between like and dislike from the current loved flag.
                if (ClickUtils.isValidClick()) {
                    // position indexes parentComments as it stood when the row was bound, so the
                    // flag read here decides the request sent.
                    if (parentComments.get(position).isLoved()) {
                        dislikeParentComment(id, position);
                    } else {
                        likeParentComment(id, position);
                    }
                }
            }
        });

        // Only the scroll state changes matter here. onScrolled does nothing.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            // Worked case: lastPosition is 0 and a fling settles on row 1. At IDLE, 1 differs from
            // 0, so the player stops, lastPosition takes the last visible row (1 when a single row
            // fills the list) and row 1 is highlighted. A fling back to row 0 stops the player
            // again, highlights 0 and resets lastPosition to 0.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //获取第一个可见view的位置
                firstVisiblePosition = videoLayoutManager.findFirstVisibleItemPosition();
                // The returned index is not used.
                videoPlayer.getCurrentIndex();
                // The highlight moves only when scrolling fully stops. Dragging and settling
                // states do not change which row plays.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastPosition != firstVisiblePosition) {
                        // Stops the current playback before highlighting the new row, so two rows
                        // never play through the shared controller at once.
                        videoPlayer.stop();
                        if (firstVisiblePosition == 0) {
                            videoAdapter.setHighlightPosition(firstVisiblePosition);
                            lastPosition = 0;
                        } else {
                            // lastPosition takes the last visible row, not the first. With one row
                            // on screen these are the same index.
                            lastPosition = videoLayoutManager.findLastVisibleItemPosition();
                            videoAdapter.setHighlightPosition(firstVisiblePosition);
                        }
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (lastPosition > firstVisiblePosition) {
                    }
                    if (lastPosition < firstVisiblePosition) {
                    }
                }
            }
        });
    }

    /**
     * On an accepted reply it passes the total count to the host and swaps videoComments for the
     * returned list. The first non-empty list is handed to the controller, and each non-empty
     * reply refreshes the whole adapter. A null body changes nothing. An empty or missing list
     * shows the no-comment view.
     */
    private void loadVideoComments(long videoId, int page) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            String token = AppSession.getInstance().getToken();
            // Requests page number page with a page size of 20 and the sort string "id,asc". Each
            // success is judged by AppSession.isHttpSuccess on the HTTP code.
            Call<OneVideoCommentDataBean> call = AppSession.getInstance().getHttp().
                    getVideoComment(videoId, token, page, 20, "id,asc");
            call.enqueue(new Callback<OneVideoCommentDataBean>() {
                @Override
                public void onResponse(Call<OneVideoCommentDataBean> call, Response<OneVideoCommentDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        videoCommentData = response.body();
                        if (videoCommentData != null) {
                            int videoCount = videoCommentData.getParentCommentVideoTotalCount();
                            commentActivity.setVideoCount(videoCount);
                            // The adapter reads this field on every bind, so it sees the new list.
                            // Holders created earlier keep the list reference they were given at
                            // creation.
                            videoComments = videoCommentData.getCommentVideosDTOList();
                            // A null or empty list falls to the else branch and only shows the
                            // placeholder. It does not clear rows shown from an earlier load.
                            if (videoComments != null && videoComments.size() > 0) {
                                if (firstLoad) {
                                    firstLoad = false;
                                    videoPlayer.setItems(videoComments);
                                }
                                if (videoAdapter != null) {
                                    videoAdapter.notifyDataSetChanged();
                                }
                            } else {
                                //视频为空时显示提示
                                noCommentView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OneVideoCommentDataBean> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadTwoVideoComments(long videoId, int page) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            // The rows shown stay in parentComments until the reply replaces them, so a like or a
            // sent comment during the load works on the rows on screen. The spinner is cleared at
            // once rather than when the reply comes.
            swipeLayout.setRefreshing(false);
            String token = AppSession.getInstance().getToken();
            Call<List<ParentCommentBean>> call = AppSession.getInstance().getHttp().
                    getTwoVideoComment(videoId, token, page, 20, "id,asc");
            call.enqueue(new Callback<List<ParentCommentBean>>() {
                @Override
                public void onResponse(Call<List<ParentCommentBean>> call, Response<List<ParentCommentBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        // The server's page 0 replaces the list outright. A comment appended by
                        // sendComment, or a like change made in the meantime, is replaced by
                        // whatever the reply contains.
                        parentComments = response.body();
                        if (twoVideoAdapter != null) {
                            swipeLayout.setRefreshing(false);
                            twoVideoAdapter.setComments(parentComments);
                            twoVideoAdapter.notifyDataSetChanged();
                        }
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The panel is made visible before its animation starts so that the slide-in is drawn. The
     * listener has no effects.
     */
    private void showCommentPanel() {
        Animation bottomSpread = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_spread);
        bottomSpread.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Setting VISIBLE first also lets the panel show when it was left GONE by
        // hideCommentPanel.
        commentLayout.setVisibility(View.VISIBLE);
        commentLayout.startAnimation(bottomSpread);
    }

    /**
     * The panel stays visible while the retract animation runs and is set to GONE only in
     * onAnimationEnd. Hiding it earlier would skip the slide-out.
     */
    private void hideCommentPanel() {
        Animation bottomRetract = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_retract);
        bottomRetract.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                commentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        commentLayout.startAnimation(bottomRetract);
    }

    /**
     * Each call inflates a new layout and a new full-screen PopupWindow. The fourth constructor
     * argument, true, makes it focusable, so it takes input until dismissed.
     */
    private void showReleasePopup() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_releasevideo, null, false);
        releasePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        releasePopup.setAnimationStyle(R.style.popwin_anim_style);
        releasePopup.setOutsideTouchable(true);
        releasePopup.setTouchable(true);
        // Positions the popup at the window origin. The button serves only to supply the window
        // token.
        releasePopup.showAtLocation(releaseVideoButton, Gravity.NO_GRAVITY, 0, 0);
        releasePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        TextView sendOriginal = (TextView) contentView.findViewById(R.id.send_original);
        TextView commentOption = (TextView) contentView.findViewById(R.id.comment);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePopup.dismiss();
            }
        });
        // Both options dismiss the popup before starting NxRecorderActivity. They differ only in
        // the recorder_status extra, 2 here and 1 for sendOriginal, and both pass style 3.
        commentOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePopup.dismiss();
                Intent intent = new Intent(getActivity(), NxRecorderActivity.class);
                intent.putExtra("recorder_status", 2);
                intent.putExtra("style", 3);
                startActivity(intent);
            }
        });
        sendOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePopup.dismiss();
                Intent intent = new Intent(getActivity(), NxRecorderActivity.class);
                intent.putExtra("recorder_status", 1);
                intent.putExtra("style", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the request body from the signed-in user's id and login, the typed text and the
     * target video id, then posts it with the session token. On an accepted reply the returned
     * comment is added locally without a reload.
     */
    private void sendComment(String content, long videoId) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            CommentBody commentBody = new CommentBody();
            CommentBody.CreatorBean creator = new CommentBody.CreatorBean();
            // The login is sent as the creator's name field.
            creator.setId(AppSession.getInstance().getUser().getId());
            creator.setName(AppSession.getInstance().getUser().getLogin());
            commentBody.setContent(content);
            commentBody.setCreator(creator);
            commentBody.setCommentVideoId(videoId);
            String token = AppSession.getInstance().getToken();
            Call<ParentCommentBean> call = AppSession.getInstance().getHttp().postComment(token, commentBody);
            call.enqueue(new Callback<ParentCommentBean>() {
                @Override
                public void onResponse(Call<ParentCommentBean> call, Response<ParentCommentBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        ParentCommentBean commentData = response.body();
                        // Appends at the end and hands the list to the adapter again, so the new
                        // comment appears at once as the last row.
                        parentComments.add(commentData);
                        twoVideoAdapter.setComments(parentComments);
                        // The input is cleared only here. After a failed post the text stays in
                        // place for another try.
                        inputComment.setText("");
                        twoVideoAdapter.notifyDataSetChanged();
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success requires both an accepted HTTP code and a body whose code is the string "0". Any
     * other body code shows the server's message and leaves local state as it was.
     */
    private void likeVideoComment(long videoCommentId, int position) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<LikeDataBean> call = AppSession.getInstance().getHttp().likeVideoComment(AppSession.getInstance().getToken(), videoCommentId);
            call.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        LikeDataBean data = response.body();
                        if (data != null && data.getCode().equals("0")) {
                            // The flag is set locally and the count raised by one, so 5 likes
                            // become 6 without refetching the video.
                            videoComments.get(position).getParentCommentVideo().setLoved(true);
                            long likeCount = videoComments.get(position).getParentCommentVideo().getLikeCount();
                            videoComments.get(position).getParentCommentVideo().setLikeCount(likeCount + 1);
                            // Rebinds only this row. If it is the highlighted row,
                            // onBindViewHolder calls initVideoView on it again.
                            videoAdapter.notifyItemChanged(position);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data != null ? data.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This mirrors likeVideoComment. On code "0" it clears the loved flag and lowers the local
     * count by one, so 6 becomes 5.
     */
    private void dislikeVideoComment(long videoCommentId, int position) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<LikeDataBean> call = AppSession.getInstance().getHttp().disLikeVideoComment(AppSession.getInstance().getToken(), videoCommentId);
            call.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        LikeDataBean data = response.body();
                        if (data != null && data.getCode().equals("0")) {
                            videoComments.get(position).getParentCommentVideo().setLoved(false);
                            long likeCount = videoComments.get(position).getParentCommentVideo().getLikeCount();
                            videoComments.get(position).getParentCommentVideo().setLikeCount(likeCount - 1);
                            videoAdapter.notifyItemChanged(position);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data != null ? data.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same accept rule as likeVideoComment: an accepted HTTP code plus body code "0".
     * It works on parentComments and the panel adapter instead of the video list.
     */
    private void likeParentComment(long id, int position) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            String token = AppSession.getInstance().getToken();
            Call<LikeDataBean> call = AppSession.getInstance().getHttp().likeComment(token, id);
            call.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        LikeDataBean data = response.body();
                        if (data != null && data.getCode().equals("0")) {
                            parentComments.get(position).setLoved(true);
                            long likeCount = parentComments.get(position).getLikeCount();
                            parentComments.get(position).setLikeCount(likeCount + 1);
                            // The list is handed to the adapter again before the row is refreshed,
                            // so the adapter reads the same list instance this method just edited.
                            twoVideoAdapter.setComments(parentComments);
                            twoVideoAdapter.notifyItemChanged(position);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data != null ? data.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parent-comment counterpart of dislikeVideoComment. On body code "0" it clears the flag
     * and lowers the count, so 3 becomes 2.
     */
    private void dislikeParentComment(long id, int position) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            String token = AppSession.getInstance().getToken();
            Call<LikeDataBean> call = AppSession.getInstance().getHttp().disLikeComment(token, id);
            call.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        LikeDataBean data = response.body();
                        if (data != null && data.getCode().equals("0")) {
                            parentComments.get(position).setLoved(false);
                            long likeCount = parentComments.get(position).getLikeCount();
                            parentComments.get(position).setLikeCount(likeCount - 1);
                            twoVideoAdapter.setComments(parentComments);
                            twoVideoAdapter.notifyItemChanged(position);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), data != null ? data.getMsg() : getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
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
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the controller first and then unregisters, so the dispatcher stops calling onTick
     * on this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
        TickDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pauses whether or not any videos were loaded, unlike pausePlayer.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    /**
     * Skips the controller when no video rows are loaded. The same guard applies in resumePlayer.
     */
    public void pausePlayer() {
        if (videoComments != null && videoComments.size() > 0) {
            videoPlayer.pause();
        }
    }

    public void resumePlayer() {
        if (videoComments != null && videoComments.size() > 0) {
            videoPlayer.resume();
        }
    }

    /**
     * Releases without the empty-list guard that pausePlayer and resumePlayer use.
     */
    public void releasePlayer() {
        videoPlayer.release();
    }

    /**
     * An inner class, so it reads and writes the fragment's videoComments, videoId and methods
     * directly. Only the row at highlightPosition starts playback when bound.
     */
    class VideoCommentAdapter extends RecyclerView.Adapter {
        private CommentPlayerController videoPlayer;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Holds the holder most recently created. Each onCreateViewHolder overwrites it.
         */
        private VideoCommentHolder holder;
        /**
         * Starts at 0, so the first row plays as soon as it is bound after the first load.
         */
        private int highlightPosition = 0;

        public VideoCommentAdapter(CommentPlayerController videoPlayer, LayoutInflater inflater, Context context) {
            this.videoPlayer = videoPlayer;
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.item_player, viewGroup, false);
            // Each holder gets the controller and the videoComments reference current at the
            // moment it is created.
            holder = new VideoCommentHolder(view, videoPlayer, context, videoComments);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            VideoCommentHolder videoCommentHolder = (VideoCommentHolder) viewHolder;
            // These three views are hidden on every bind, because a recycled holder may come from
            // any row.
            videoCommentHolder.getHotwordLayout().setVisibility(View.GONE);
            videoCommentHolder.getCorrelationImage().setVisibility(View.GONE);
            videoCommentHolder.getFollowImage().setVisibility(View.GONE);
            // The listeners capture the bound position and read videoComments at that index when
            // tapped, so they act on whatever row the list holds at that index then.
            videoCommentHolder.getCommentIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the id in the fragment makes later refreshes and sent comments
                    // target this video until another comment icon is tapped.
                    videoId = videoComments.get(position).getParentCommentVideo().getId();
                    loadTwoVideoComments(videoId, 0);
                    showCommentPanel();
                }
            });
            videoCommentHolder.getLikeIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtils.isValidClick rejects do nothing. The current loved flag
                    // chooses between the dislike and like requests.
                    if (ClickUtils.isValidClick()) {
                        if (videoComments.get(position).getParentCommentVideo().isLoved()) {
                            dislikeVideoComment(videoComments.get(position).getParentCommentVideo().getId(), position);
                        } else {
                            likeVideoComment(videoComments.get(position).getParentCommentVideo().getId(), position);
                        }
                    }
                }
            });
            // The display fields are filled only when the list has rows. Listeners above are
            // attached regardless.
            if (videoComments != null && videoComments.size() > 0) {
                //加载视频图片
                if (videoComments.get(position).getParentCommentVideo().getImageUrl() != null) {
                    Glide.with(context).load(videoComments.get(position).getParentCommentVideo().getImageUrl()).
                            into(videoCommentHolder.getPictureView());
                } else {
                    Glide.with(context).load(R.drawable.error_head_image).apply(AppSession.defaultImageOptions()).
                            into(videoCommentHolder.getPictureView());
                }
                // Both branches show the count as text: 12 gives "12" and 0 gives "0". The same
                // holds for the like count below.
                if (videoComments.get(position).getParentCommentVideo().getCommentCount() != 0) {
                    videoCommentHolder.getCommentText().setText(videoComments.get(position).getParentCommentVideo().getCommentCount() + "");
                } else {
                    videoCommentHolder.getCommentText().setText("0");
                }
                if (videoComments.get(position).getParentCommentVideo().getLikeCount() != 0) {
                    videoCommentHolder.getLikeText().setText(videoComments.get(position).getParentCommentVideo().getLikeCount() + "");
                } else {
                    videoCommentHolder.getLikeText().setText("0");
                }
                // The filled icon like1 marks a video the user has liked. Like callbacks flip this
                // flag and rebind the row.
                if (videoComments.get(position).getParentCommentVideo().isLoved()) {
                    videoCommentHolder.getLikeIcon().setImageResource(R.drawable.like1);
                } else {
                    videoCommentHolder.getLikeIcon().setImageResource(R.drawable.like);
                }

                //解析作者
                ParentCommentVideoBean.CreatorBean creator = videoComments.get(position).getParentCommentVideo().getCreator();
                // When the creator is null, the author image, name and click listener are left
                // untouched on this bind.
                if (creator != null) {
                    if (creator.getImageUrl() != null) {
                        Glide.with(context).load(creator.getImageUrl()).apply(AppSession.defaultImageOptions()).
                                into(videoCommentHolder.getAuthorImage());
                    } else {
                        Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).
                                into(videoCommentHolder.getAuthorImage());
                    }
                    if (creator.getName() != null) {
                        videoCommentHolder.getAuthorName().setText(creator.getName());
                    } else {
                        videoCommentHolder.getAuthorName().setText(getResources().getString(R.string.not_setup));
                    }

                    videoCommentHolder.getAuthorInfoLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the friend page only for another user's video. Tapping your
                            // own name does nothing.
                            if (!creator.getLogin().equals(AppSession.getInstance().getUser().getLogin())) {
                                Intent intent = new Intent(getActivity(), FriendActivity.class);
                                intent.putExtra("login", creator.getLogin());
                                intent.putExtra("style", 3);
                                startActivity(intent);
                            }
                        }
                    });
                }
                //解析视频名称
                if (videoComments.get(position).getParentCommentVideo().getName() != null) {
                    videoCommentHolder.getVideoTitle().setText(videoComments.get(position).getParentCommentVideo().getName());
                } else {
                    videoCommentHolder.getVideoTitle().setText(getResources().getString(R.string.not_setup));
                }
            }
            //start play
            if (position == highlightPosition) {
                // Only the highlighted row gets its position and starts its video view. Every
                // other row binds static content only.
                videoCommentHolder.setPosition(position);
                videoCommentHolder.initVideoView();
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows rather than an exception.
            return videoComments != null ? videoComments.size() : 0;
        }

        /**
         * Rebinds only the new position, which starts playback there. Stopping the previous row is
         * left to the scroll listener, which calls videoPlayer.stop first.
         */
        public void setHighlightPosition(int position) {
            highlightPosition = position;
            notifyItemChanged(position);
        }
    }

    /**
     * Uses the given view's window token. A null InputMethodManager is skipped without error.
     */
    private void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only tick type 106 is handled. The controller acts only when its current index is 0 or more,
     * meaning it has a current item.
     */
    @Override
    public void onTick(int tickType) {
        switch (tickType) {
            case 106:
                if (videoPlayer.getCurrentIndex() >= 0) {
                    // The texture view is reattached before resuming, so playback resumes with its
                    // output view already attached.
                    videoPlayer.attachTextureView();
                    videoPlayer.resume();
                }
                break;

            default:
                break;
        }
    }
}
