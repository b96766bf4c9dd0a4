/*
 * Runs each feed test against a server of its own and drives the feed and comment screens the way
 * a device would. start and stop switch servers and reset the static fields the app keeps between
 * tests, so the two calls must pair up around each test. The publishing helpers post through the
 * app's NxHttp client and throw IOException when the status is not a success. openFeed,
 * openComments, leave and backTo move activities through their lifecycle with Instrumentation
 * calls. play, giveSurfaces, drag and pullDown supply surfaces, touches and drawn frames, while
 * AppHost.settle advances the app's clock between them.
 */
package nxtest;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.player.control.NxPlayerFragment;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import nxhost.AppHost;
import nxserver.StubServer;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.TickDispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the video feed and comments. Each test has a stand-in server of its own, so the
 * feed holds only the videos the test publishes the way the app does (the file to the VOD upload,
 * then NxHttp). It also does the device's part: surfaces for TextureViews, touches, drawn frames.
 */
public final class PlayerSupport {
    /**
     * TextureViews that already have a surface. Weak keys let the views of finished screens be
     * collected, and membership keeps any view from getting a second surface.
     */
    private static final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());
    /**
     * Set by start and stopped by stop; server() returns null before the first start.
     */
    private static StubServer server;

    private PlayerSupport() {
    }

    /** Starts the test's server and points the app, in the state of a new process, at it. */
    public static void start() throws Exception {
        // The server comes first, so the session built after the reset is initialized with it
        // running.
        server = TestApp.ownServer();
        newProcess();
        AppSession.getInstance().initialize();
    }

    /** Stops the test's server and points the app, in the state of a new process, back at the shared one. */
    public static void stop() throws Exception {
        server.stop();
        newProcess();
        TestApp.server();
    }

    /** Robolectric keeps the app's classes loaded between tests: their static fields go back to a new process's values. */
    private static void newProcess() {
        // Clearing the singleton fields means the next getInstance calls start from nothing, as in
        // a new process.
        ReflectionHelpers.setStaticField(AppSession.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSession.class, "searchKeyword", null);
        ReflectionHelpers.setStaticField(TickDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // videoList gets a new empty list rather than null.
        ReflectionHelpers.setStaticField(NxPlayerFragment.class, "videoList", new ArrayList<>());
        NxPlayerFragment.resumeSkipped = false;
    }

    public static StubServer server() {
        return server;
    }

    /** Runs the steps while the app's server holds its answers: each request waits there until the steps are done. */
    public static void whileServerWaits(Runnable steps) {
        // Holds the monitor of the server's app field while the steps run.
        synchronized (ReflectionHelpers.<Object>getField(server, "app")) {
            steps.run();
        }
    }

    public static NxUserDto account(String token) throws IOException {
        return check(AppSession.getInstance().getHttp().getAccount(token).execute());
    }

    /** Publishes a public video: its file to the VOD upload stand-in, then postNewVideo. */
    public static void postVideo(String token, String name) throws IOException {
        NxUploadDataBean body = new NxUploadDataBean();
        body.setName(name);
        // The uploaded content is the name's UTF-8 bytes, so each video's file differs by its
        // name.
        body.setStorePath(TestApp.uploadVod(token, name + ".mp4", name.getBytes(StandardCharsets.UTF_8)).get("id").getAsString());
        body.setPublic(true);
        check(AppSession.getInstance().getHttp().postNewVideo(token, body).execute());
    }

    /** Posts a video as a comment on the video, as the recorder screen does. */
    public static void postVideoComment(String token, long videoId, String name) throws IOException {
        VCommentBody body = new VCommentBody();
        body.setId(videoId);
        body.setName(name);
        body.setStorePath(TestApp.uploadVod(token, name + ".mp4", name.getBytes(StandardCharsets.UTF_8)).get("id").getAsString());
        body.setIsPublic(true);
        check(AppSession.getInstance().getHttp().postVideoComment(token, body).execute());
    }

    /** Posts a text comment on a video (a root when parentId is 0) or, with commentVideoId, on a video comment. */
    public static long postComment(String token, Long videoId, Long parentId, Long commentVideoId, String content) throws IOException {
        CommentBody body = new CommentBody();
        body.setVideoId(videoId);
        // A parentId of 0 makes a root comment; a commentVideoId attaches the comment to a video
        // comment.
        body.setParentId(parentId);
        body.setCommentVideoId(commentVideoId);
        body.setContent(content);
        // An empty creator object is sent with the comment.
        body.setCreator(new CommentBody.CreatorBean());
        return check(AppSession.getInstance().getHttp().postComment(token, body).execute()).getId();
    }

    private static <T> T check(Response<T> response) throws IOException {
        // Success is judged by AppSession.isHttpSuccess, the app's own check; otherwise the status
        // code is reported in the exception.
        if (!AppSession.isHttpSuccess(response.code())) {
            throw new IOException("the server answered " + response.code());
        }
        return response.body();
    }

    /**
     * Starts the app from its launcher to Home, waits until the hot words have given the feed its
     * word (when the user's grade has any), taps the feed tab and waits until the first video plays.
     */
    public static Activity openFeed(boolean gradeHasWords) {
        Activity home = TestApp.startToNextScreen();
        // When the grade has words, waits up to 10000 ms for the search keyword; otherwise it only
        // settles for 1000 ms.
        AppHost.settle(gradeHasWords ? 10000 : 1000, () -> AppSession.getSearchKeyword() != null);
        home.findViewById(R.id.btn_video).performClick();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        View noVideo = home.findViewById(R.id.have_no_video);
        // Counts the feed as loaded when it has more than one item or the no-video notice is
        // visible.
        AppHost.settle(10000, () -> feed.getAdapter().getItemCount() > 1 || noVideo.getVisibility() == View.VISIBLE);
        if (feed.getAdapter().getItemCount() > 1) {
            play(home, feed, 0);
        }
        // Drains the started-activity queue, taking one intent per pass, until
        // getNextStartedActivity returns null.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Home asks for its permissions when it starts; the tests look at what the feed starts.
        }
        return home;
    }

    public static Activity openFeed() {
        return openFeed(true);
    }

    /** Taps the feed row's comment button; the comment screen opens over Home, which is paused as on a device. */
    public static Activity openComments(Activity home, int position) {
        TestApp.row(home.findViewById(R.id.player_layout), position).findViewById(R.id.iv_comment).performClick();
        // The comment intent is taken before Home is paused, then started with AppHost.start.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // mInstrumentation is Activity's private field. Pausing Home here puts it in the state the
        // system gives the activity underneath.
        ReflectionHelpers.<Instrumentation>getField(home, "mInstrumentation").callActivityOnPause(home);
        Activity comments = AppHost.start(intent);
        TextView textTab = comments.findViewById(R.id.text_comment);
        TextView videoTab = comments.findViewById(R.id.video_comment);
        // Both tab labels gain a "(" once their counts arrive; waits up to 5000 ms.
        AppHost.settle(5000, () -> textTab.getText().toString().contains("(") && videoTab.getText().toString().contains("("));
        return comments;
    }

    /** The user leaves the screen: it finishes and is paused, stopped and destroyed. */
    public static void leave(Activity activity) {
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        // finish is called before the callbacks, so isFinishing is true during onPause, onStop and
        // onDestroy.
        activity.finish();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** Whether the tick dispatcher still tells the listener its ticks. */
    public static boolean hearsTicks(Object listener) {
        // Reads the dispatcher's private listeners list, where membership is decided by equals.
        return ReflectionHelpers.<List<?>>getField(TickDispatcher.getInstance(), "listeners").contains(listener);
    }

    /** Home comes back to the foreground after the screen over it has finished. */
    public static void backTo(Activity home) {
        ReflectionHelpers.<Instrumentation>getField(home, "mInstrumentation").callActivityOnResume(home);
        // A 100 ms settle lets work posted from onResume run.
        AppHost.settle(100);
    }

    /** Gives surfaces to the new TextureViews and waits until the row's cover is hidden by the first frame. */
    public static void play(Activity activity, RecyclerView list, int position) {
        // Surfaces are handed out inside the wait condition, so rows that scroll in or get a new
        // TextureView during the wait also get theirs.
        AppHost.settle(5000, () -> {
            giveSurfaces(activity.getWindow().getDecorView());
            View row = TestApp.row(list, position);
            // picView becoming GONE is taken as the sign that the first frame has replaced the
            // cover.
            return row != null && row.findViewById(R.id.picView).getVisibility() == View.GONE;
        });
    }

    /** The device's render thread: each shown TextureView gets its surface once, as on its first drawn frame. */
    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            // surfaced.add is the last test in the condition. So a view is recorded only when it
            // is shown and has a listener, and add returns false for a view already given a
            // surface.
            if (textureView.isShown() && textureView.getSurfaceTextureListener() != null && surfaced.add(textureView)) {
                // The surface size is the view's laid-out width and height.
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static int textureViews(View row) {
        int count = 0;
        // Counts only direct TextureView children, not deeper ones; row must be a ViewGroup.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            count += ((ViewGroup) row).getChildAt(i) instanceof TextureView ? 1 : 0;
        }
        return count;
    }

    public static void tapAndWaitForToast(View view, String toast) {
        ShadowToast.reset();
        view.performClick();
        AppHost.settle(5000, () -> ShadowToast.showedToast(toast));
        // The assertion after the wait makes a missing toast fail with the toast's text as the
        // message.
        assertTrue(toast, ShadowToast.showedToast(toast));
    }

    /**
     * A finger drags the list up by the distance over the time and lifts; a quick drag flings to the
     * next page, a slow one shows what is below and lets it snap back. Waits until it rests.
     */
    public static void dragUp(RecyclerView list, int distance, long millis) {
        // Starts three-quarters of the way down and moves by -distance, so the content scrolls up;
        // e.g. with a height of 1600 and a distance of 800, the finger goes from y 1200 to 400.
        drag(list, list.getHeight() * 3 / 4f, -distance, millis);
        AppHost.settle(5000, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * A finger put on the list and dragged up slowly, held there until done holds (up to millis of
     * the app's clock), then lifted without a fling.
     */
    public static void dragUp(RecyclerView list, long millis, BooleanSupplier done) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 20 px each, 20 ms apart, for 100 px in all.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        AppHost.settle(millis, done);
        // The lift is stamped now or 1000 ms after the down, whichever is later. It comes at the
        // last move's y, so even when done holds quickly the long gap leaves no speed for a fling.
        long up = Math.max(SystemClock.uptimeMillis(), time + 1000);
        list.dispatchTouchEvent(MotionEvent.obtain(time, up, MotionEvent.ACTION_UP, x, y - 100, 0));
        AppHost.settle(3000, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * A finger pulls the pull-to-refresh layout down and lets go. Frames are drawn as on a device, so
     * the spinner's view animation ends and tells the listener (Robolectric's runner never would).
     */
    public static void pullDown(Activity activity, View refreshLayout) {
        // Real view animations let the spinner advance with the drawn frames; the finally block
        // turns them off again for later tests.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Pulls from one eighth of the height down by half the height over 500 ms; e.g. a
            // height of 1600 goes from y 200 to 1000.
            drag(refreshLayout, refreshLayout.getHeight() / 8f, refreshLayout.getHeight() / 2, 500);
            View decor = activity.getWindow().getDecorView();
            // An offscreen bitmap the size of the decor view is the target for the draws below.
            Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            // 60 frames of 16 ms each, about 960 ms of app time in all.
            for (int frame = 0; frame < 60; frame++) {
                AppHost.settle(16);
                // Before each draw, AttachInfo's mDrawingTime is set to the advanced clock, the
                // time view animations read during draw.
                ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                decor.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static void drag(View view, float y, int dy, long millis) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each after millis/10 of app time, to y + dy*i/10 with integer division; e.g.
        // a dy of 800 gives steps of 80 px.
        for (int i = 1; i <= 10; i++) {
            AppHost.settle(millis / 10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The activity's fragment of the type. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment that is an instance of type, and throws AssertionError when
        // there is none.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether the VOD player stand-in behind the fragment's player controller (the named field) plays. */
    public static boolean isStarted(Fragment fragment, String controllerField) throws ReflectiveOperationException {
        Object controller = ReflectionHelpers.getField(fragment, controllerField);
        // isStarted is called by reflection because the controller's type is not referenced here;
        // the result is cast to Boolean.
        return (Boolean) controller.getClass().getMethod("isStarted").invoke(controller);
    }
}
