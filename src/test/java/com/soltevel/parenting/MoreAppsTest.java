/*
 * Drives the MoreApps screen under Robolectric and checks what the user sees: which of the five
 * app rows show, their titles and icons, when the class spinner appears, and which store page a
 * row click opens. Each test builds a fresh activity, then changes spinner positions or clicks
 * rows, and idles the main looper after every selection so the screen's selection callbacks have
 * run before anything is asserted. Options.premium is static and one test sets it, so it is reset
 * after every test.
 */
package com.soltevel.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Index i is row i + 1, which is how assertRows and its failure messages number the rows.
     */
    private static final int[] ROWS = {R.id.lApp1, R.id.lApp2, R.id.lApp3, R.id.lApp4, R.id.lApp5};

    @After
    public void reset() {
        // The flag is static and outlives the test, so without this a premium run would hide the
        // ads in every later test.
        Options.premium = false;
    }

    private MoreApps start() {
        MoreApps screen = Robolectric.buildActivity(MoreApps.class).setup().get();
        // Runs whatever setup left queued on the main looper, such as the spinners' first
        // selection callbacks, before the test reads the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // setSelection only queues the listener call; idling delivers it so the rows reflect the
        // new position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the first visibleRows rows show and the rest of the five are hidden. */
    private void assertRows(MoreApps screen, int visibleRows) {
        for (int i = 0; i < ROWS.length; i++) {
            // Hidden rows are expected INVISIBLE, not GONE; with visibleRows 3, rows 1 to 3 must
            // be VISIBLE and rows 4 and 5 INVISIBLE.
            assertEquals("row " + (i + 1), i < visibleRows ? View.VISIBLE : View.INVISIBLE,
                    screen.findViewById(ROWS[i]).getVisibility());
        }
    }

    private String title(MoreApps screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Uri openedAfterClick(MoreApps screen, int row) {
        screen.findViewById(row).performClick();
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so each
        // call sees the intent from this click.
        return shadowOf(screen).getNextStartedActivity().getData();
    }

    @Test
    public void browsesByCategory() {
        MoreApps screen = start();
        assertRows(screen, 5);
        assertEquals("Quantitative Aptitude Quiz", title(screen, R.id.tApp1));
        assertEquals("Computer Quiz", title(screen, R.id.tApp5));
        assertEquals("Computer awareness quiz", title(screen, R.id.stApp5));
        assertNotNull(screen.findViewById(R.id.iApp5).getBackground());
        assertEquals(View.INVISIBLE, screen.classSpinner.getVisibility());

        // Category position 1 is the only one shown here to reveal the class spinner; positions 0,
        // 2 and 3 keep it hidden.
        select(screen.categorySpinner, 1);
        assertEquals(View.VISIBLE, screen.classSpinner.getVisibility());

        select(screen.categorySpinner, 2);
        assertRows(screen, 3);
        assertEquals("UPSC Quiz", title(screen, R.id.tApp1));
        assertEquals(View.INVISIBLE, screen.classSpinner.getVisibility());

        select(screen.categorySpinner, 3);
        assertRows(screen, 3);
        assertEquals("World History", title(screen, R.id.tApp1));
        assertEquals("Beauty Tips", title(screen, R.id.tApp3));
    }

    @Test
    public void browsesSchoolAppsByClass() {
        MoreApps screen = start();
        select(screen.categorySpinner, 1);
        // Class position 0 lists a single app, while positions 1 to 5 each list four.
        assertRows(screen, 1);
        assertEquals(Uri.parse("market://details?id=com.tabexam.imo1"), openedAfterClick(screen, R.id.lApp1));

        // firstPackages[position - 1] is the expected first app for class positions 1 to 5;
        // position 3, for example, expects com.tabexam.imo4.
        String[] firstPackages = {"imo2", "imo_new3", "imo4", "imo5", "imo6free"};
        for (int position = 1; position <= 5; position++) {
            select(screen.classSpinner, position);
            assertRows(screen, 4);
            assertEquals(Uri.parse("market://details?id=com.tabexam." + firstPackages[position - 1]),
                    openedAfterClick(screen, R.id.lApp1));
        }
    }

    @Test
    public void opensTheStorePageAndFallsBackToTheWeb() {
        MoreApps screen = start();
        screen.findViewById(R.id.lApp2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Without a resolver check, the first intent started is the market: one.
        assertEquals(Uri.parse("market://details?id=com.soltevel.logical_reasoning"), opened.getData());

        // Nothing handles market: but a browser handles https
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.soltevel.indiagk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, startActivity throws when nothing resolves the intent, so the
        // market: attempt fails and only the registered https intent can start, which forces the
        // screen's web fallback.
        shadowOf(screen.getApplication()).checkActivities(true);
        assertEquals(web.getData(), openedAfterClick(screen, R.id.lApp4));
    }

    @Test
    public void showsAdsUnlessPremium() {
        MoreApps screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_advertising).getVisibility());
        assertNotNull(screen.adView);
        assertNotNull(screen.adRequest);

        Options.premium = true;
        // The premium screen goes through its whole lifecycle; the test fails if pausing, stopping
        // or destroying throws while adView is null.
        MoreApps premium = Robolectric.buildActivity(MoreApps.class).setup().pause().stop().destroy().get();
        assertEquals(View.GONE, premium.findViewById(R.id.ll_advertising).getVisibility());
        assertNull(premium.adView);
    }
}
