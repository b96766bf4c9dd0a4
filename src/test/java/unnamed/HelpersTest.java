package unnamed;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void finishAllClosesEveryPushedActivity() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.getInstance().push(first);
        ActivityStack.getInstance().push(second);

        ActivityStack.getInstance().finishAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aTickListenerMayLeaveInItsOwnTick() {
        final TickDispatcher ticks = new TickDispatcher();
        List<Integer> heard = new ArrayList<>();
        ticks.addListener(new TickListener() {
            @Override
            public void onTick(int tick) {
                ticks.removeListener(this);
            }
        });
        ticks.addListener(heard::add);
        ticks.notifyTick(0);
        ticks.notifyTick(1);
        assertEquals(Arrays.asList(0, 1), heard);
    }

    @Test
    public void timestampNameNeedsADotSuffix() {
        assertTrue(TimestampNameUtils.createTimestampName(".jpg").matches("\\d+\\.jpg"));
        assertEquals("", TimestampNameUtils.createTimestampName("jpg"));
    }

    @Test
    public void tokenGetsTheBearerPrefixOnce() {
        AppSession session = AppSession.getInstance();
        session.setToken("abc");
        assertEquals("Bearer abc", session.getToken());
        session.setToken("Bearer xyz");
        assertEquals("Bearer xyz", session.getToken());
    }

    @Test
    public void phoneMustBeElevenDigitsWithAKnownPrefix() {
        assertTrue(AppSession.isValidPhone("13812345678"));
        assertTrue(AppSession.isValidPhone("16612345678"));
        assertTrue(AppSession.isValidPhone("19912345678"));
        assertFalse(AppSession.isValidPhone("12812345678"));
        assertFalse(AppSession.isValidPhone("1381234567"));
        assertFalse(AppSession.isValidPhone(""));
    }

    @Test
    public void onlyTwoHundredToTwoHundredSixIsSuccess() {
        assertTrue(AppSession.isHttpSuccess(200));
        assertTrue(AppSession.isHttpSuccess(206));
        assertFalse(AppSession.isHttpSuccess(207));
        assertFalse(AppSession.isHttpSuccess(304));
        assertFalse(AppSession.isHttpSuccess(500));
    }

    @Test
    public void timeAgoBuckets() {
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("刚刚", AppSession.timeAgo(now - 10));
        assertEquals("今天", AppSession.timeAgo(now - 3600));
        assertEquals("本周", AppSession.timeAgo(now - 2 * 86400));
        assertEquals("很久之前", AppSession.timeAgo(now - 30 * 86400));
    }
}
