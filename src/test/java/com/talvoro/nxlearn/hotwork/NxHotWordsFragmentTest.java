/*
 * Robolectric tests drive the home screen's hot-words tab against the test server. They cover
 * paging the grade's word list with pull-down refresh and end-of-list loading, opening the video
 * feed on a tapped or typed word, putting dictation results into the search box, and a removed tab
 * receiving no more ticks. Each test signs in through TestApp and opens HomeActivity through
 * HomeSupport. Replies arrive asynchronously, so every check first runs AppHost.settle with a
 * condition. wordsTab finds the fragment by type, which lets tests reach its dictation listener or
 * remove it.
 */
package com.talvoro.nxlearn.hotwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUserDto;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import nxhost.AppHost;
import nxserver.StubServer;
import nxtest.HomeSupport;
import nxtest.TestApp;
import unnamed.AppSession;
import unnamed.TickDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxHotWordsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /**
     * Runs TestApp.server() after every test as well as before the class, because tests here set
     * the nxlearn.server or nxlearn.baidu property to an address where nothing answers, and the
     * next test must not start from that.
     */
    @After
    public void pointBack() throws Exception {
        TestApp.server();
    }

    /**
     * Pads the number to two digits, so every word shares one format and word(7) ends in "07".
     */
    private static String word(int i) {
        return String.format("词%02d", i);
    }

    @Test
    public void wordsOfTheUsersGradePageUpAndDown() throws Exception {
        StubServer server = TestApp.server();
        TestApp.signIn();
        // 六年级下 of 小学 holds no seed words: only the ones published here
        NxUserDto grade = new NxUserDto();
        grade.setStageId(1);
        grade.setGradeId(12);
        AppSession.getInstance().getHttp().changeInfo(AppSession.getInstance().getToken(), grade).execute();
        // Publishes 25 words one second apart, at base + i * 1000 ms, so word(25) is the newest
        // and word(1) the oldest.
        for (int i = 1; i <= 25; i++) {
            server.publishHotWord(1, 12, word(i), 1600000000000L + i * 1000L);
        }
        HomeActivity home = HomeSupport.openHome();
        RecyclerView list = home.findViewById(R.id.hotwords_layout);
        ViewGroup swipe = home.findViewById(R.id.swipe_layout);
        // Item counts here run one above the number of words: 21 for the first 20 words, 26 once
        // all 25 are in, then 28 and 29 after pulls add two words and then one.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(word(25), HomeSupport.shownWords(home).get(0));
        // Lists newest first, so position i holds word(25 - i); each of the first 20 rows must fit
        // inside the list's width, and the word is the failure message.
        for (int i = 0; i < 20; i++) {
            View word = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hot_word);
            assertTrue(word(25 - i), word.getX() >= 0 && word.getX() + word.getWidth() <= list.getWidth());
        }

        // nothing newer yet: the pull finds nothing
        HomeSupport.pullDown(swipe);
        // Waits up to 10 s for the pull's reply, then reads the toast only after one has appeared.
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.not_message), ShadowToast.getTextOfLatestToast());

        // the end of the list brings the older words
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // 26 items means the five older words, word(5) down to word(1), came in the second page.
        AppHost.settle(10000, () -> list.getAdapter().getItemCount() == 26);
        assertEquals(26, list.getAdapter().getItemCount());
        // Position 24 is the last of the 25 word rows, so after settling, word(1) is bound and
        // shown.
        list.scrollToPosition(24);
        AppHost.settle(500);
        assertTrue(HomeSupport.shownWords(home).contains(word(1)));

        // newer words published since: a pull puts them in front
        server.publishHotWord(1, 12, word(26), 1600000000000L + 26 * 1000L);
        server.publishHotWord(1, 12, word(27), 1600000000000L + 27 * 1000L);
        list.scrollToPosition(0);
        AppHost.settle(500);
        HomeSupport.pullDown(swipe);
        AppHost.settle(10000, () -> list.getAdapter().getItemCount() == 28);
        // Scrolls back to the top after the pull, so shownWords starts at position 0 and its first
        // three entries are the newest words.
        list.scrollToPosition(0);
        AppHost.settle(500);
        assertEquals(Arrays.asList(word(27), word(26), word(25)), HomeSupport.shownWords(home).subList(0, 3));

        // the oldest word was reached before: the end of the list asks for nothing more, also
        // after a pull has brought another newer word
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        server.publishHotWord(1, 12, word(28), 1600000000000L + 28 * 1000L);
        list.scrollToPosition(0);
        AppHost.settle(500);
        HomeSupport.pullDown(swipe);
        AppHost.settle(10000, () -> list.getAdapter().getItemCount() == 29);
        // Clears earlier toasts, so any toast from here on comes from this last scroll to the end.
        // The 3 s wait then runs out without one, and assertNull proves the scroll asked for
        // nothing.
        ShadowToast.reset();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle(3000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAWordOpensTheFeedOnIt() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        HomeSupport.row(home, "加法").performClick();
        ViewPager pager = home.findViewById(R.id.fragment_pager);
        TextView feedWord = home.findViewById(R.id.video_name);
        // A tapped word switches the pager to page 1 and becomes the search keyword with search
        // mode 1. The wait ends once the feed's title view turns visible.
        AppHost.settle(10000, () -> feedWord.getVisibility() == View.VISIBLE);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("加法", AppSession.getSearchKeyword());
        assertEquals(1, AppSession.getInstance().getSearchMode());
        assertEquals("加法", feedWord.getText().toString());
    }

    @Test
    public void spokenWordsLandInTheSearchBox() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        View speak = home.findViewById(R.id.speak);
        EditText box = home.findViewById(R.id.speak_text);
        // The heard words are set while the speak view is held, before the release ends the
        // session, so that session's result carries them.
        HomeSupport.touch(speak, MotionEvent.ACTION_DOWN);
        SpeechRecognizer.setHeardWords("三角形的面积");
        HomeSupport.touch(speak, MotionEvent.ACTION_UP);
        AppHost.settle(5000, () -> box.getText().length() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.speak_layout).getVisibility());
        assertEquals("三角形的面积", box.getText().toString());

        HomeSupport.touch(speak, MotionEvent.ACTION_DOWN);
        SpeechRecognizer.setHeardWords("圆的周长");
        HomeSupport.touch(speak, MotionEvent.ACTION_UP);
        // the next session's words go in at the cursor
        AppHost.settle(5000, () -> box.getText().length() > 6);
        assertEquals("三角形的面积圆的周长", box.getText().toString());
    }

    @Test
    public void aLongDictationInsertsEachHandledSegmentOnce() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        EditText box = home.findViewById(R.id.speak_text);
        // Reads the fragment's private recognizerListener so results can be fed in directly,
        // without the speak view.
        RecognizerListener dictation = ReflectionHelpers.getField(wordsTab(home), "recognizerListener");
        // three results of one session; the tab reads every other one
        dictation.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"圆的\"}]}]}"), false);
        dictation.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\"，\"}]}]}"), false);
        dictation.onResult(new RecognizerResult("{\"sn\":3,\"ws\":[{\"cw\":[{\"w\":\"周长\"}]}]}"), true);
        // Only the texts of sn 1 and sn 3 reach the box, each once, after the third result arrives
        // with the last flag true.
        assertEquals("圆的周长", box.getText().toString());
    }

    @Test
    public void aWordsTabTakenAwayWhileItsReloadFailsHearsNoMoreTicks() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        Fragment words = wordsTab(home);
        // Points the session at an address where nothing answers, so the reload started by the
        // tick fails.
        System.setProperty("nxlearn.server", "http://127.0.0.1:1/");
        AppSession.getInstance().initialize();
        // a grade change reloads the words; the tab goes before the reload's failure comes
        TickDispatcher.getInstance().notifyTick(300);
        // commitNow removes the tab at once, before the failed reload can report back.
        home.getSupportFragmentManager().beginTransaction().remove(words).commitNow();
        AppHost.settle(2000);
        // The test has no assertion: it passes as long as nothing throws while the failure and
        // this second tick are handled after the tab is gone.
        TickDispatcher.getInstance().notifyTick(300);
        AppHost.settle(2000);
    }

    private static Fragment wordsTab(HomeActivity home) {
        // Finds the hot-words tab by type among the activity's fragments, and fails the test with
        // an AssertionError when none is attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NxHotWordsFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no hot-words tab");
    }

    @Test
    public void typedWordsPassTheTextFilterBeforeTheFeedOpens() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        // Waits until the session holds a Baidu token, because later steps read it, replace it and
        // restore it.
        AppHost.settle(10000, () -> AppSession.getInstance().getBaiduToken() != null);
        View speak = home.findViewById(R.id.speak);
        EditText box = home.findViewById(R.id.speak_text);
        View sure = home.findViewById(R.id.make_sure);
        ViewPager pager = home.findViewById(R.id.fragment_pager);
        // Press and release open the speech layout; no heard words are set, so the box stays for
        // typing.
        HomeSupport.touch(speak, MotionEvent.ACTION_DOWN);
        HomeSupport.touch(speak, MotionEvent.ACTION_UP);

        // the sure button takes one tap a second (ClickUtils counts real time)
        AppHost.settle(2500);
        // An empty box gives the input_hotwords toast at once, which is why it is read without
        // waiting.
        box.setText("");
        sure.performClick();
        assertEquals(home.getString(R.string.input_hotwords), ShadowToast.getTextOfLatestToast());

        ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the confirm tap gives bad_net. The previous network info is kept
        // in online and put back afterwards.
        shadowOf(net).setActiveNetworkInfo(null);
        AppHost.settle(2500);
        box.setText("分数加法");
        sure.performClick();
        assertEquals(home.getString(R.string.bad_net), ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);

        // Points the text filter at an address where nothing answers, giving error_server;
        // TestApp.server() is then called, as pointBack does.
        System.setProperty("nxlearn.baidu", "http://127.0.0.1:1/");
        AppHost.settle(2500);
        sure.performClick();
        AppHost.settle(10000, () -> home.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        TestApp.server();

        // an expired token: the filter answers its error, without a result
        String token = AppSession.getInstance().getBaiduToken();
        AppSession.getInstance().setBaiduToken("expired");
        AppHost.settle(2500);
        // Clears the last error_server toast, so the wait below ends only on this tap's answer.
        ShadowToast.reset();
        sure.performClick();
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        AppSession.getInstance().setBaiduToken(token);

        AppHost.settle(2500);
        // Text the filter refuses gives a toast that names the refused part in brackets, and the
        // pager stays on page 0.
        box.setText("网上赌博");
        sure.performClick();
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast().contains("赌博"));
        assertEquals("(赌博)包含非法字符，无法发表", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        AppHost.settle(2500);
        box.setText("分数加法");
        sure.performClick();
        // Text the filter accepts opens the feed on page 1 with search mode 2, where a tapped word
        // gives mode 1, and hides the speech layout.
        AppHost.settle(10000, () -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("分数加法", AppSession.getSearchKeyword());
        assertEquals(2, AppSession.getInstance().getSearchMode());
        assertEquals(View.GONE, home.findViewById(R.id.speak_layout).getVisibility());
    }
}
