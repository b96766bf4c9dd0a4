/*
 * Checks two screens that no other screen in the app opens, so the test starts or hosts each one
 * directly. The report activity is launched from a bare intent, and its first text shows the
 * report title. The play fragment is added to an empty FragmentActivity. The test then checks that
 * the list in the fragment's layout is attached to the window and is the same object the fragment
 * keeps in its private playerList field.
 */
package com.talvoro.nxlearn.player.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import nxhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The report screen and the play fragment: nothing opens them; started and hosted here. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedPlayerScreensTest {

    @Test
    public void reportScreenAndPlayFragmentShowTheirLayouts() throws Exception {
        // AppHost.start launches the activity from the intent alone, so no extras reach
        // ReportActivity.
        Activity report = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        ViewGroup content = report.findViewById(android.R.id.content);
        // The title is the first child of the first view under the content frame, so a change to
        // the layout's nesting breaks this cast chain before the text is compared.
        assertEquals("举报", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        // setup() takes the host through its lifecycle to resumed, so the fragment added next is
        // attached to a visible window.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NxPlayFragment fragment = new NxPlayFragment();
        // commitNow runs the transaction synchronously, so getView() on the next line already
        // returns the inflated layout rather than null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.player_layout);
        assertTrue(list.isAttachedToWindow());
        // Reflection reads the private field, which shows the fragment kept the very list it
        // inflated and not another instance.
        Field playerList = NxPlayFragment.class.getDeclaredField("playerList");
        playerList.setAccessible(true);
        assertSame(list, playerList.get(fragment));
    }
}
