/*
 * Drives Home's hot-word list in tests. openHome starts the app through TestApp and runs the
 * looper with AppHost.settle until the list's adapter holds at least one row. shownWords and row
 * then walk only the rows RecyclerView has laid out, matching on their hot_word text, so a word
 * scrolled off screen is never found. touch and pullDown build MotionEvents from the view's size
 * and the uptime clock. pullDown also ends the refresh spinner's animation by hand, so the
 * layout's refresh listener still fires.
 */
package nxtest;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import nxhost.AppHost;

/**
 * Test support for Home and its hot-word tab: the app started for the stored user up to Home with
 * its words shown, the words on screen, and touches as a finger gives them.
 */
public final class HomeSupport {

    private HomeSupport() {
    }

    /** Starts the app from its launcher for the stored user and runs it until Home lists its hot words. */
    public static HomeActivity openHome() {
        HomeActivity home = (HomeActivity) TestApp.startToNextScreen();
        RecyclerView list = home.findViewById(R.id.hotwords_layout);
        // The wait goes on while the adapter is null or has zero items, for up to 15000 ms.
        AppHost.settle(15000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The words of the hot-word rows on screen, top first. */
    public static List<String> shownWords(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.hotwords_layout);
        List<String> words = new ArrayList<>();
        // Walks child views rather than adapter positions, so only attached rows are listed;
        // children without a hot_word view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.hot_word);
            if (word != null) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    /** The row on screen that shows this word. */
    public static View row(HomeActivity home, String word) {
        RecyclerView list = home.findViewById(R.id.hotwords_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.hot_word);
            if (text != null && text.getText().toString().equals(word)) {
                return list.getChildAt(i);
            }
        }
        // The message includes the words currently on screen, so a failure shows what was searched
        // among.
        throw new AssertionError("no row shows " + word + ": " + shownWords(home));
    }

    /** A finger put down on the view (ACTION_DOWN) or lifted (ACTION_UP) at its middle. */
    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point is the view's centre; e.g. a 200x80
        // view is touched at (100, 40).
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the event back to MotionEvent's pool after dispatch, so it must not be
        // touched afterwards.
        event.recycle();
    }

    /**
     * A finger drawn down the refresh layout from its top, then the app run until its spinner has
     * moved into place. Under Robolectric the window draws no frames, so the spinner never gets the
     * view's end-of-animation call on which the layout tells its listener to refresh; that call is
     * made here, as the view system makes it at the animation's last frame.
     */
    public static void pullDown(ViewGroup swipe) {
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger lands 10 px below the layout's top edge, so the gesture starts inside it.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirteen moves at y = 30, 60, ... 390, each stamped y ms after the down, give a steady
        // pull of 1 px per ms.
        for (int y = 30; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at y = 400, which is 390 px below where it landed and 420 ms after the
        // down.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 420, MotionEvent.ACTION_UP, x, 400, 0));
        View spinner = null;
        // The spinner is matched by its class's simple name because that class is not referenced
        // here; if several children match, the last one is kept.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                spinner = swipe.getChildAt(i);
            }
        }
        final View circle = spinner;
        // Waits up to 2000 ms until the spinner has no animation or its animation reports ended.
        AppHost.settle(2000, () -> circle.getAnimation() == null || circle.getAnimation().hasEnded());
        // View's onAnimationEnd is not public, so it is invoked by reflection on the spinner.
        ReflectionHelpers.callInstanceMethod(View.class, circle, "onAnimationEnd");
    }
}
