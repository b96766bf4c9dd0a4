/*
 * Tests that Register2Activity starts from an intent carrying an id and a phone, and that its back
 * view finishes it.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Intent;

import com.talvoro.nxlearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nxhost.AppHost;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Register2ActivityTest {

    /** A screen of another version that nothing opens: it starts from its intent and its back closes it. */
    @Test
    public void startsAndBackClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register2Activity.class)
                .putExtra("id", 1).putExtra("phone", "13800000000");
        // Both extras are put so the screen has the values it starts from.
        Activity register2 = AppHost.start(intent);

        register2.findViewById(R.id.back_layout).performClick();
        // isFinishing being true after the tap proves back called finish on the screen.
        assertTrue(register2.isFinishing());
    }
}
