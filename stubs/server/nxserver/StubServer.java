package nxserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands for the app's server (the NxHttp endpoints under api/) and the outside servers the app
 * calls: Baidu AIP (OAuth token and text check), the Aliyun OSS object store (avatar upload) and
 * the VOD upload service of the stand-in upload SDK. One JDK HttpServer on a free loopback port
 * keeps everything in memory; seed content comes from stubs/server/seed.json (see Seed). No SMS
 * goes out: the codes are read with lastCode. Orders are created and stay unpaid.
 */
public class StubServer {

    private final String appVersion;
    private HttpServer http;
    private ExecutorService executor;
    private AppApi app;
    private OutsideApi outside;

    /**
     * @param appVersion the version the server publishes (api/version); the splash screen goes on
     *                   when it equals the installed versionName
     */
    public StubServer(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Loads the seed and starts listening on 127.0.0.1 at a free port.
     */
    public synchronized void start() throws IOException {
        Seed seed = Seed.load();
        app = new AppApi(this, seed, appVersion);
        outside = new OutsideApi(this);
        final Http.Router router = new Http.Router();
        app.register(router);
        outside.register(router);
        // Without TCP_NODELAY each reply waits ~40 ms on the client's delayed ACK. The JDK reads
        // this once, when its first HttpServer is made.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
        // The real hosts sit at fixed addresses. This stub binds loopback port 0 so the system
        // picks a free port, which means url() and pointAppHere() only work after start().
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> Http.serve(exchange, router));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "nxserver");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
    }

    /**
     * The base URL, ending in a slash: http://127.0.0.1:port/
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /**
     * Points the app's settings (nxlearn.server, nxlearn.baidu, nxlearn.oss.endpoint,
     * nxlearn.vod.endpoint) at this server.
     */
    public void pointAppHere() {
        System.setProperty("nxlearn.server", url());
        System.setProperty("nxlearn.baidu", url());
        System.setProperty("nxlearn.oss.endpoint", url());
        System.setProperty("nxlearn.vod.endpoint", url());
    }

    /**
     * The last verification code sent to this phone (register or password reset), or null.
     */
    public String lastCode(String phone) {
        return app.lastCode(phone);
    }

    /**
     * The watch time, in seconds, this phone's user has uploaded with the statistics.
     */
    public long watchSeconds(String phone) {
        return app.watchSeconds(phone);
    }

    /**
     * Publishes a hot word for one stage and grade, as the operators do; beginTime is epoch
     * milliseconds.
     */
    public void publishHotWord(int stageId, int gradeId, String name, long beginTime) {
        app.publishHotWord(stageId, gradeId, name, beginTime);
    }

    /**
     * Each order of this phone's user, oldest first, as "product vender status" (e.g. "3 wx UNPAID").
     */
    public List<String> orders(String phone) {
        return app.orders(phone);
    }

    /**
     * Review, as the operators do it: the video fails review and its author is told (system
     * message, title 7).
     */
    public void rejectVideo(long videoId) {
        app.rejectVideo(videoId);
    }

    /**
     * Review: the video comment fails review and its author is told (system message, title 7).
     */
    public void rejectVideoComment(long videoCommentId) {
        app.rejectVideoComment(videoCommentId);
    }

    /**
     * Review: the reports on this comment are turned down and each whistleblower is told (system
     * message, title 8).
     */
    public void dismissReports(long commentId) {
        app.dismissReports(commentId);
    }

    /**
     * The reasons of the reports kept for this comment, oldest first.
     */
    public List<String> reportReasons(long commentId) {
        return app.reportReasons(commentId);
    }

    AppApi app() {
        return app;
    }

    OutsideApi outside() {
        return outside;
    }
}
