package unnamed;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // NxApp joins the build with the shared layer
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
    public void timestampNameNeedsADotSuffix() {
        assertTrue(TimestampNameUtils.createTimestampName(".jpg").matches("\\d+\\.jpg"));
        assertEquals("", TimestampNameUtils.createTimestampName("jpg"));
    }
}
