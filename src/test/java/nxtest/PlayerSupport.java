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
import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.SendCodeBody;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.player.control.NxPlayerFragment;
import com.talvoro.nxlearn.utility.NxHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import nxhost.AppHost;
import nxserver.StubServer;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.TickDispatcher;

/**
 * Test support for the video feed and comments. Each test gets its own stand-in server, so the feed
 * holds only the videos it puts there, the way the app publishes them (the file to the VOD upload,
 * then postNewVideo through the app's NxHttp). It also does the device's part in playing them.
 */
public final class PlayerSupport {
    private static final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());
    private static StubServer server;
    private static int phones;

    private PlayerSupport() {
    }

    /**
     * Starts a server of the test's own, points the app at it and gives the app the fresh state of
     * a new process (Robolectric keeps the app's classes, and so their static fields, between tests).
     */
    public static void start() throws Exception {
        server = new StubServer(AppHost.manifestVersionName());
        server.start();
        server.pointAppHere();
        set(AppSession.class, "instance", null);
        set(AppSession.class, "deviceId", null);
        set(AppSession.class, "lastSyncTime", 0L);
        set(TickDispatcher.class, "instance", null);
        set(ClickUtils.class, "lastClickTime", 0L);
        set(NxPlayerFragment.class, "videoList", new ArrayList<>());
        set(NxPlayerFragment.class, "adapter", null);
        NxPlayerFragment.resumeSkipped = false;
        AppSession.getInstance().initialize();
    }

    /** Stops the test's server and points the app back at the shared one. */
    public static void stop() throws Exception {
        server.stop();
        TestApp.server();
    }

    /** Registers an account (stage 1, the given grade) on the test's server; returns its token as sent in a request. */
    public static String signUp(int gradeId) throws IOException {
        String phone = String.format("139%08d", ++phones);
        NxHttp http = AppSession.getInstance().getHttp();
        NxUser user = new NxUser();
        user.setLogin(phone);
        CodeDataBean code = http.sendVerifyCode(user).execute().body();
        SendCodeBody check = new SendCodeBody();
        check.set_Id(code.getId());
        check.set_Code(server.lastCode(phone));
        check.setNumber(phone);
        http.checkCode(check).execute();
        RegisterBody body = new RegisterBody();
        body.set_Id((int) code.getId());
        body.set_Phone(phone);
        body.set_Password("secret1");
        body.setStagId(1);
        body.setGradeId(gradeId);
        String token = "Bearer " + http.Register(body).execute().body().getId_token();
        NxUserDto info = new NxUserDto();
        info.setName("用户" + phones);
        info.setStageId(1);
        info.setGradeId(gradeId);
        http.ChangeInfo(token, info).execute();
        return token;
    }

    public static String signUp() throws IOException {
        return signUp(1);
    }

    /** A fresh account (stage 1, the given grade) kept as a finished login keeps it; returns its token. */
    public static String signIn(int gradeId) throws IOException {
        AppSession session = AppSession.getInstance();
        session.setToken(signUp(gradeId));
        NxUserDto dto = session.getHttp().getAccount(session.getToken()).execute().body();
        session.setUserDto(dto);
        session.setUser(new NxUser(dto));
        session.saveUser();
        return session.getToken();
    }

    public static String signIn() throws IOException {
        return signIn(1);
    }

    /** Uploads a small file to the VOD upload stand-in and publishes it as a public video. */
    public static void postVideo(String token, String name) throws IOException {
        NxUploadDataBean body = new NxUploadDataBean();
        body.setName(name);
        body.setStorePath(uploadVod(name));
        body.setPublic(true);
        check(AppSession.getInstance().getHttp().postNewVideo(token, body).execute());
    }

    /** Posts a video as a comment on the video, as the recorder screen does. */
    public static void postVideoComment(String token, long videoId, String name) throws IOException {
        VCommentBody body = new VCommentBody();
        body.setId(videoId);
        body.setName(name);
        body.setStorePath(uploadVod(name));
        body.setIsPublic(true);
        check(AppSession.getInstance().getHttp().VComment(token, body).execute());
    }

    /** Posts a text comment on a video (a root when parentId is 0); returns its id. */
    public static long postComment(String token, long videoId, long parentId, String content) throws IOException {
        CommentBody body = new CommentBody();
        body.setVideoId(videoId);
        if (parentId != 0) {
            body.setParentId(parentId);
        }
        return postComment(token, body, content);
    }

    /** Posts a text comment on a video comment; returns its id. */
    public static long postTextOnVideoComment(String token, long videoCommentId, String content) throws IOException {
        CommentBody body = new CommentBody();
        body.setCommentVideoId(videoCommentId);
        return postComment(token, body, content);
    }

    private static long postComment(String token, CommentBody body, String content) throws IOException {
        body.setContent(content);
        body.setCreator(new CommentBody.CreatorBean());
        return check(AppSession.getInstance().getHttp().Comment(token, body).execute()).getId();
    }

    /** The account the token belongs to. */
    public static NxUserDto account(String token) throws IOException {
        return check(AppSession.getInstance().getHttp().getAccount(token).execute());
    }

    public static StubServer server() {
        return server;
    }

    private static <T> T check(Response<T> response) throws IOException {
        if (!AppSession.isHttpSuccess(response.code())) {
            throw new IOException("the server answered " + response.code());
        }
        return response.body();
    }

    /** POST vod/upload?name= with the file's bytes, as the upload SDK stand-in sends it; returns the video id. */
    private static String uploadVod(String name) throws IOException {
        URL url = new URL(System.getProperty("nxlearn.vod.endpoint") + "vod/upload?name=" + URLEncoder.encode(name + ".mp4", "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "video/mp4");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"").matcher(scanner.useDelimiter("\\A").next());
            if (!m.find()) {
                throw new IOException("no id in the upload reply");
            }
            return m.group(1);
        }
    }

    /**
     * Starts the app from its launcher to Home, waits until the hot words have given the feed its
     * word (when the user's grade has any), then taps the feed tab and waits until the first video
     * plays. Returns Home.
     */
    public static Activity openFeed(boolean gradeHasWords) {
        Activity home = TestApp.startToNextScreen();
        AppHost.settle(gradeHasWords ? 10000 : 1000, () -> AppSession.getDeviceId() != null);
        home.findViewById(R.id.btn_video).performClick();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        View noVideo = home.findViewById(R.id.have_no_video);
        AppHost.settle(10000, () -> feed.getAdapter().getItemCount() > 1 || noVideo.getVisibility() == View.VISIBLE);
        if (feed.getAdapter().getItemCount() > 1) {
            play(home, feed, 0);
        }
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // Home's own start asks for permissions; the tests look at what the feed starts.
        }
        return home;
    }

    public static Activity openFeed() {
        return openFeed(true);
    }

    /** The fragment of the given type that the activity holds. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether the VOD player stand-in behind the fragment's player controller (the named field) is playing. */
    public static boolean isStarted(Fragment fragment, String controllerField) throws ReflectiveOperationException {
        Field field = fragment.getClass().getDeclaredField(controllerField);
        field.setAccessible(true);
        Object controller = field.get(fragment);
        return (Boolean) controller.getClass().getMethod("isStarted").invoke(controller);
    }

    /**
     * Taps the comment button of the feed's row: the comment screen opens over Home, which goes to
     * the background as on a device. Waits until both comment tabs have their counts.
     */
    public static Activity openComments(Activity home, int position) {
        RecyclerView feed = home.findViewById(R.id.player_layout);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_comment).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        ReflectionHelpers.<Instrumentation>getField(home, "mInstrumentation").callActivityOnPause(home);
        Activity comments = AppHost.start(intent);
        TextView textTab = comments.findViewById(R.id.text_comment);
        TextView videoTab = comments.findViewById(R.id.video_comment);
        AppHost.settle(5000, () -> textTab.getText().toString().contains("(") && videoTab.getText().toString().contains("("));
        return comments;
    }

    /** Home comes back to the foreground after the screen over it has finished. */
    public static void backTo(Activity home) {
        ReflectionHelpers.<Instrumentation>getField(home, "mInstrumentation").callActivityOnResume(home);
        AppHost.settle(100);
    }

    /** Gives surfaces to the new TextureViews and waits until the row's cover is hidden by the first frame. */
    public static void play(Activity activity, RecyclerView list, int position) {
        AppHost.settle(5000, () -> {
            giveSurfaces(activity.getWindow().getDecorView());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            return row != null && row.itemView.findViewById(R.id.picView).getVisibility() == View.GONE;
        });
    }

    /**
     * A finger drags the list up by the distance over the time and lifts; a quick drag flings it
     * to the next page, a slow one shows what is below and lets it snap back. Waits until it rests.
     */
    public static void dragUp(RecyclerView list, int distance, long millis) {
        drag(list, list.getHeight() * 3 / 4f, -distance, millis);
        AppHost.settle(5000, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * A finger pulls the pull-to-refresh layout down from its top and lets go. The spinner's view
     * animation tells the layout's listener at its end, as a device's drawn frames do (Robolectric's
     * own animation runner never calls a view's onAnimationEnd).
     */
    public static void pullDown(Activity activity, View refreshLayout) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            drag(refreshLayout, refreshLayout.getHeight() / 8f, refreshLayout.getHeight() / 2, 500);
            drawFrames(activity, 1000);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Runs the app for the time while drawing its window frame by frame, as a device's screen does. */
    private static void drawFrames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            AppHost.settle(16);
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }

    private static void drag(View view, float y, int dy, long millis) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        int steps = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            AppHost.settle(millis / steps);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Waits, running the app, until the app's guard against quick repeated taps (one second of real time) lets the next tap through. */
    public static void pastTapGuard() {
        long end = System.currentTimeMillis() + 1000;
        AppHost.settle(10000, () -> System.currentTimeMillis() > end);
    }

    /** The TextureViews a row holds. */
    public static int textureViews(RecyclerView.ViewHolder row) {
        int count = 0;
        ViewGroup item = (ViewGroup) row.itemView;
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextureView) {
                count++;
            }
        }
        return count;
    }

    /**
     * The device's render thread: gives each attached TextureView its surface, once, as a
     * hardware-drawn window does on the view's first frame (Robolectric draws none).
     */
    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            if (textureView.isShown() && textureView.getSurfaceTextureListener() != null && surfaced.add(textureView)) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
