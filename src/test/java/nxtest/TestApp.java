package nxtest;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.databean.CodeDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.SendCodeBody;
import com.talvoro.nxlearn.utility.NxHttp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import nxhost.AppHost;
import nxserver.StubServer;
import unnamed.AppSession;

/**
 * Test support: one stand-in server for the tests of a sandbox (or one of a test's own), accounts
 * made through the app's own NxHttp the way the register screens make them, and what the tests of
 * every area read off the screen (a text, a list's row) or wait out (the tap guard).
 */
public final class TestApp {
    private static StubServer server;
    private static StubServer current;
    private static int phones;

    private TestApp() {
    }

    /** Starts the stand-in server once and points the app's settings at it; call from @BeforeClass. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(AppHost.manifestVersionName());
            server.start();
        }
        server.pointAppHere();
        current = server;
        return server;
    }

    /** Starts a server of the test's own and points the app at it, until server() points it back. */
    public static synchronized StubServer ownServer() throws Exception {
        current = new StubServer(AppHost.manifestVersionName());
        current.start();
        current.pointAppHere();
        return current;
    }

    /** A phone number no test has used yet. */
    public static synchronized String newPhone() {
        return String.format("138%08d", ++phones + System.identityHashCode(TestApp.class) % 1000000 * 100);
    }

    /** Registers an account on the server (code requested, checked, account made); returns its token. */
    public static String signUp(String phone, String password) throws IOException {
        NxHttp http = AppSession.getInstance().getHttp();
        NxUser user = new NxUser();
        user.setLogin(phone);
        CodeDataBean code = http.sendVerifyCode(user).execute().body();
        SendCodeBody check = new SendCodeBody();
        check.set_Id(code.getId());
        check.set_Code(current.lastCode(phone));
        check.setNumber(phone);
        http.checkCode(check).execute();
        RegisterBody body = new RegisterBody();
        body.set_Id((int) code.getId());
        body.set_Phone(phone);
        body.set_Password(password);
        body.setStageId(1);
        body.setGradeId(1);
        return http.register(body).execute().body().getId_token();
    }

    /** Registers a fresh account and keeps it as a finished login does, so the next start logs in by itself. */
    public static NxUserDto signIn() throws IOException {
        String phone = newPhone();
        AppSession session = AppSession.getInstance();
        session.setToken(signUp(phone, "secret1"));
        NxUserDto dto = session.getHttp().getAccount(session.getToken()).execute().body();
        session.setUserDto(dto);
        session.setUser(new NxUser(dto));
        session.saveUser();
        return dto;
    }

    /**
     * Sends a file to the VOD store with the upload credential of this token, as the upload SDK
     * does; returns the store's answer ({"id", "url"}).
     */
    public static JsonObject uploadVod(String token, String name, byte[] bytes) throws IOException {
        NxVodCredential credential = AppSession.getInstance().getHttp().getVodCredential(token).execute().body();
        URL url = new URL(System.getProperty("nxlearn.vod.endpoint") + "vod/upload?name=" + URLEncoder.encode(name, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setRequestProperty("x-vod-access-key-id", credential.getAccessKeyId());
        connection.setRequestProperty("x-vod-security-token", credential.getSecurityToken());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    /** Starts the app from its launcher and runs it until the launcher has opened the next screen. */
    public static Activity startToNextScreen() {
        return AppHost.next(AppHost.launch(), 15000);
    }

    /** The text a TextView shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view of the list's row, or null when the row is not laid out. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Runs the app until its guard against quick repeated taps (one second of real time) lets a tap through. */
    public static void pastTapGuard() {
        long end = System.currentTimeMillis() + 1000;
        AppHost.settle(10000, () -> System.currentTimeMillis() > end);
    }
}
