/*
 * Tests the PayScreen upgrade flow under Robolectric against the in-app billing helper, whose
 * owned inventory PaidStore fills before or during a test. A screen becomes premium only when the
 * inventory holds the sku with the expected payload: Options.premium turns true, the premium file
 * holds PREMIUM and the activity finishes. The tests also check the activation-code path, the help
 * email and the purchase-broadcast receiver's registration over the screen's life. Both the
 * inventory and the premium flag are static, so they are cleared after each test.
 */
package com.soltevel.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import inapp.billing.util.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    @After
    public void reset() {
        // The owned inventory is a static map, so a purchase left in it would make the next test's
        // screen open as premium.
        PaidStore.clear();
        Options.premium = false;
    }

    private PayScreen start() {
        return Robolectric.buildActivity(PayScreen.class).setup().get();
    }

    private String read(Activity screen, String file) throws Exception {
        return new String(Files.readAllBytes(screen.getFileStreamPath(file).toPath()));
    }

    private int receiversFor(Activity screen, String action) {
        int count = 0;
        // Counts every registration with the action, so a receiver registered twice shows as 2.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(screen.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void checksPremiumOnOpeningAndOnPurchaseBroadcast() throws Exception {
        PayScreen screen = start();
        assertEquals(1, receiversFor(screen, PURCHASES_UPDATED));
        assertFalse(Options.premium);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_advertising).getVisibility());
        assertFalse(screen.isFinishing());

        // The payload comes from the same resource the screen checks against; the broadcast then
        // makes the screen query the inventory again.
        PaidStore.own(screen.getString(R.string.sku), screen.getString(R.string.inapp_payload));
        screen.sendBroadcast(new Intent(PURCHASES_UPDATED));
        // Robolectric delivers the broadcast on the main looper, so nothing changes until it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Options.premium);
        assertEquals("PREMIUM", read(screen, PayScreen.premiumFile));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ownedPurchaseWithoutThePayloadIsNotPremium() {
        // The purchase must be owned before start because the inventory is queried during setup; a
        // null payload must not count as premium.
        PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.sku), null);
        PayScreen screen = start();
        assertFalse(Options.premium);
        assertFalse(screen.isFinishing());
        assertFalse(screen.getFileStreamPath(PayScreen.premiumFile).exists());
    }

    @Test
    public void buyingThroughGooglePlayIsCancelledByTheStandIn() {
        PayScreen screen = start();
        View adArea = screen.findViewById(R.id.ll_advertising);
        // The area is hidden first so the test can tell that the cancelled purchase shows it
        // again.
        adArea.setVisibility(View.GONE);
        screen.findViewById(R.id.bUpgrade).performClick();
        // The cancelled purchase shows the ad area again
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertFalse(Options.premium);
        assertFalse(screen.getFileStreamPath(PayScreen.premiumFile).exists());

        // The shown helper's handleActivityResult returns false for every call; a cancelled result
        // must leave the screen open.
        screen.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusesWrongActivationCodes() throws Exception {
        PayScreen screen = start();
        EditText code = screen.findViewById(R.id.editCode);
        TextView codeText = screen.findViewById(R.id.textCode);
        assertEquals(View.GONE, code.getVisibility());

        screen.findViewById(R.id.bPro).performClick();
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.tPara7)).getText().toString());
        // The id file holds a three-digit id from 100 to 999, since its first digit is never 0.
        String id = read(screen, screen.codeFile).trim();
        assertTrue(id, id.matches("[1-9][0-9][0-9]"));
        assertEquals("ID: " + id, codeText.getText().toString().trim());
        // A second click must not generate a new id.
        screen.findViewById(R.id.bPro).performClick();
        assertEquals("ID: " + id, codeText.getText().toString().trim());

        // The first digit of a code must be the id's first digit: this one differs
        String wrong = ((id.charAt(0) - '0' + 1) % 10) + "0000000";
        for (String typed : new String[] {"", "1234", wrong}) {
            // Resetting makes the latest toast come from this click, not from an earlier typed
            // value.
            ShadowToast.reset();
            code.setText(typed);
            screen.findViewById(R.id.bUpgrade).performClick();
            assertEquals(typed, "Invalid activation code", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(Options.premium);
        assertFalse(screen.isFinishing());
        assertFalse(screen.getFileStreamPath(PayScreen.premiumFile).exists());
    }

    @Test
    public void helpWritesAnEmailWithTheActivationId() throws Exception {
        PayScreen screen = start();
        screen.findViewById(R.id.bHelp).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getScheme());
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
        // The subject uses the id file's content as read, without trimming.
        assertEquals("Activation of " + screen.getString(R.string.app_name) + " ID " + read(screen, screen.codeFile),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void closingReleasesBillingAndAds() {
        ActivityController<PayScreen> controller = Robolectric.buildActivity(PayScreen.class).setup();
        PayScreen screen = controller.get();
        controller.pause().stop().destroy();
        // Destroying the screen must unregister its purchase receiver, leaving no receiver for the
        // action.
        assertEquals(0, receiversFor(screen, PURCHASES_UPDATED));
    }
}
