/*
 * Creates the data shown on the works-and-likes tab through the app's own NxHttp client, then
 * opens that tab and does what a device's renderer would. postWorks uploads a video file and a
 * cover through TestApp.uploadVod, then posts each work for the account the token belongs to.
 * works reads those works back, and likeAllWorksOf likes each of them from a second account.
 * openLoveTab waits until both tab counters are filled. surfaceReady and textureIn give a
 * TextureView its surface, and scrollTo waits for a list to come to rest.
 */
package nxtest;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.StageBean;
import com.talvoro.nxlearn.databean.SubjectBean;
import com.talvoro.nxlearn.utility.NxHttp;

import java.io.IOException;
import java.util.List;

import nxhost.AppHost;
import unnamed.AppSession;

/**
 * Test support for the works and likes tab: works made the way the program makes them (video and
 * cover sent to the VOD upload stand-in, then postNewVideo through the app's NxHttp), likes given
 * through NxHttp, and the surface a device's GPU gives a TextureView.
 */
public final class LoveSupport {

    private LoveSupport() {
    }

    /** Posts count works named prefix0, prefix1, ... for the account of this token. */
    public static void postWorks(String token, String prefix, int count) throws IOException {
        NxHttp http = AppSession.getInstance().getHttp();
        // The creator id is looked up once from the token and set on every work below.
        long creatorId = http.getAccount(token).execute().body().getId();
        for (int i = 0; i < count; i++) {
            NxUploadDataBean body = new NxUploadDataBean();
            body.setName(prefix + i);
            // The id field of the upload answer becomes the work's store path.
            body.setStorePath(TestApp.uploadVod(token, prefix + i + ".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}).get("id").getAsString());
            // For the cover image, the url field of the upload answer is used instead of the id.
            body.setImageUrl(TestApp.uploadVod(token, prefix + i + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}).get("url").getAsString());
            body.setPublic(true);
            body.setCreatorId(creatorId);
            SubjectBean subject = new SubjectBean();
            // Every work gets the same subject, id 1, and the same stage, id 3, with the names
            // below.
            subject.setId(1);
            subject.setName("数学");
            StageBean stage = new StageBean();
            stage.setId(3);
            stage.setName("高中");
            body.setSubject(subject);
            body.setStage(stage);
            // Any status other than 200 stops the loop with an IOException; works posted before it
            // stay on the server.
            int code = http.postNewVideo(token, body).execute().code();
            if (code != 200) {
                throw new IOException("postNewVideo answered " + code);
            }
        }
    }

    /** The works of the account of this token (first page of 100), through getOwnVideo. */
    public static List<NxLikeVideoDataBean.ListBean> works(String token) throws IOException {
        // Asks for page 0 with 100 items sorted by id ascending, so works past the first 100 are
        // left out.
        return AppSession.getInstance().getHttp().getOwnVideo(token, 0, 100, "id,asc").execute().body().getList();
    }

    /** The account of likerToken likes every work of the account of ownerToken. */
    public static void likeAllWorksOf(String ownerToken, String likerToken) throws IOException {
        for (NxLikeVideoDataBean.ListBean work : works(ownerToken)) {
            // The like response is not checked, so a failed like does not stop the loop.
            AppSession.getInstance().getHttp().likeVideo(likerToken, work.getId()).execute();
        }
    }

    /** Starts the app for the stored user and opens Home's third tab (works and likes) once both lists loaded. */
    public static HomeActivity openLoveTab() {
        Activity home = TestApp.startToNextScreen();
        // Fails at once when the start ends on a screen other than Home, instead of later at a
        // missing view.
        if (!(home instanceof HomeActivity)) {
            throw new IllegalStateException("not Home: " + home);
        }
        home.findViewById(R.id.btn_like).performClick();
        // Waits up to 15000 ms until both the works and like labels contain "(", which is how the
        // code tells that their counts are shown.
        AppHost.settle(15000, () -> TestApp.text(home.findViewById(R.id.works)).contains("(") && TestApp.text(home.findViewById(R.id.like)).contains("("));
        return (HomeActivity) home;
    }

    /** Gives the TextureView its surface, as the window's hardware renderer does on a device. */
    public static void surfaceReady(TextureView view) {
        // Calls the view's own listener with a new SurfaceTexture and a size of 720x1280; the
        // listener must already be set.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
    }

    /** The first TextureView inside the view, or null. */
    public static TextureView textureIn(View view) {
        // A depth-first search over children in order, in which the view itself counts as a match.
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = textureIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list to the position and runs the app until the scroll settled. */
    public static void scrollTo(RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
        // A 300 ms settle comes first so the smooth scroll has begun; right after the call the
        // state can still be idle, and the wait below would end at once.
        AppHost.settle(300);
        AppHost.settle(5000, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }
}
