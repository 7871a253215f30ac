/*
 * Robolectric tests of how the app starts: on a first run the splash (FlickerPageActivity) opens
 * the intro and the intro opens MainActivity; a later splash opens MainActivity directly; back
 * during the splash opens nothing; a newer server version keeps the splash with its update dialog.
 * giveLocationFix and splash are helpers shared by the tests, and the first test relies on state
 * kept between its two splash runs. The server and waitFor come from AppTest.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.syvoza.myapplication.ui.FlickerPageActivity;
import com.syvoza.myapplication.ui.IntroduceActivity;
import com.syvoza.myapplication.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTest {

    /** Gives the device a location fix at the centre of 沈阳, as the host would. */
    static void giveLocationFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8057);
        fix.setLongitude(123.4315);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Starts the splash, lets the version reply and the minimum wait pass, and returns what it opened. */
    static Intent splash() throws Exception {
        FlickerPageActivity splash = Robolectric.buildActivity(FlickerPageActivity.class).setup().get();
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed posts such as the
            // splash's minimum wait run in simulated time rather than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The poll stops when the splash finishes after routing or when an AlertDialog, such
            // as the update prompt, holds it open.
            return splash.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        // Gives null when the splash started nothing, which is what the update-dialog test
        // asserts.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Drags the intro's pager to its last page and past it, as a person swipes. */
    static void swipePastEnd(Activity intro) {
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // Each drag moves 400 px to the left, and a simulated second lets the page settle before
        // the next drag.
        for (int i = 0; i < 3; i++) {
            pager.beginFakeDrag();
            pager.fakeDragBy(-400);
            pager.endFakeDrag();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // This last drag is begun and moved but never ended, so the pager is pulled past its last
        // page; the first test then expects the intro to be finishing.
        pager.beginFakeDrag();
        pager.fakeDragBy(-400);
    }

    @Test
    public void firstRunShowsIntroThenMainAndLaterStartsGoStraightToMain() throws Exception {
        giveLocationFix();
        Intent next = splash();
        assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
        swipePastEnd(intro);
        assertTrue(intro.isFinishing());
        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView address = main.findViewById(R.id.tv_address), riders = main.findViewById(R.id.tv_num);
        // The rider count ends in 位 only once the reply is shown, and the address must also be
        // filled before the count is checked.
        waitFor(() -> riders.getText().toString().endsWith("位") && address.getText().length() > 0);
        assertEquals("3位", riders.getText().toString());

        // A second splash in the same test goes straight to MainActivity, so getting through the
        // intro is remembered between starts.
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() throws Exception {
        ActivityController<FlickerPageActivity> c = Robolectric.buildActivity(FlickerPageActivity.class).setup();
        // Back is pressed and the splash destroyed before the version reply and the minimum wait,
        // so any routing they would trigger must be dropped.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        for (int i = 0; i < 50; i++) {   // the version reply arrives, and the wait passes
            // Real sleeps give the test server's reply time to arrive, while idleFor moves looper
            // time on: 50 rounds give 5 s of looper time and at least 1 s of real time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void newerServerVersionKeepsTheSplashWithItsUpdateDialog() throws Exception {
        // The server now reports version "2", which the splash treats as newer.
        server.setVersion("2");
        assertNull(splash());
        Dialog update = ShadowDialog.getLatestDialog();
        // Five more simulated seconds pass the splash's minimum wait, yet the dialog must still be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(update.isShowing());
    }
}
