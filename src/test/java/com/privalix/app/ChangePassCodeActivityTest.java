/*
 * Drives the Change Passcode screen under Robolectric the way a user would: it types digits into
 * whichever box has the focus and clicks the change button, against a local PinApiStub listening
 * on the port in Config.URL_AWS. Before each test, the stub learns MOBILE with pin 1234, the
 * launcher activity starts, the same pin and mobile go into preferences, and the first
 * old-passcode box takes the focus. The stub is stopped after each test.
 */
package com.privalix.app;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privalix.helper.Config;
import com.privalix.helper.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import pinapi.PinApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePassCodeActivityTest {
    private static final String MOBILE = "9876543210";
    private PinApiStub pinApi;
    private ChangePassCodeActivity activity;

    @Before
    public void open() throws Exception {
        // The port comes from the configured base address, so the activity's requests reach this
        // server. If the address names no port, getPort gives -1 and the server cannot be created.
        pinApi = new PinApiStub(URI.create(Config.URL_AWS).getPort());
        pinApi.pins.put(MOBILE, "1234");
        pinApi.start();
        // The cast only holds while the manifest's launcher activity is ChangePassCodeActivity.
        activity = (ChangePassCodeActivity) StartApp.launch();
        // setPin depends on PreferenceManager.init having already run while the app launched. The
        // mobile number is written straight to the preferences because PreferenceManager has no
        // setter for it.
        PreferenceManager.setPin("1234");
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("mobile", MOBILE).apply();
        // type() writes into the focused box, so this focus is where every test's typing begins.
        activity.etPass1.requestFocus();
    }

    @After
    public void stopPinApi() {
        pinApi.stop();
    }

    /**
     * Searches the whole window for the focused view and gives null if there is none. type() casts
     * the result, so a focused view that is not an EditText fails the cast.
     */
    private View focus() {
        return activity.getWindow().getDecorView().findFocus();
    }

    /** Types each digit into the box that has the focus, as a user would. */
    private void type(String digits) {
        // Each digit is appended on its own, so anything reacting to a change can move the focus
        // before the next digit arrives. Each digit goes into whichever box holds the focus at
        // that moment.
        for (char digit : digits.toCharArray()) {
            ((EditText) focus()).append(String.valueOf(digit));
        }
    }

    /**
     * Joins the boxes' texts in the order given. Empty boxes add nothing, so boxes that were all
     * cleared give "".
     */
    private static String text(EditText... boxes) {
        StringBuilder text = new StringBuilder();
        for (EditText box : boxes) {
            text.append(box.getText());
        }
        return text.toString();
    }

    private String newAndConfirm() {
        return text(activity.etNewPass1, activity.etNewPass2, activity.etNewPass3, activity.etNewPass4,
                activity.etConPass1, activity.etConPass2, activity.etConPass3, activity.etConPass4);
    }

    /**
     * Types the old passcode 1234, then the new digits, then the confirm digits, all in one
     * stream, and clicks change. It then waits at most 500 × 20 ms, about 10 s, while the progress
     * dialog shows, idling the main looper each time so callbacks posted from the request get to
     * run. If pd was never created, the wait ends at once.
     */
    private void changeTo(String newPin, String confirm) throws InterruptedException {
        type("1234" + newPin + confirm);
        activity.btnChangePassCode.performClick();
        for (int i = 0; i < 500 && activity.pd != null && activity.pd.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensWithTitleAndUpArrowRowsHiddenAndDigitsMasked() {
        assertEquals("Change Passcode", activity.toolbar.getTitle().toString());
        assertEquals(Color.WHITE, ((TextView) activity.toolbar.getChildAt(0)).getCurrentTextColor());
        // A nonzero result of the bit test means the up arrow is shown.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.GONE, activity.llNewPin.getVisibility());
        assertEquals(View.GONE, activity.llConfPin.getVisibility());
        for (EditText box : new EditText[] {activity.etPass1, activity.etPass2, activity.etPass3, activity.etPass4,
                activity.etNewPass1, activity.etNewPass2, activity.etNewPass3, activity.etNewPass4,
                activity.etConPass1, activity.etConPass2, activity.etConPass3, activity.etConPass4}) {
            // The first character of the transformed "7" shows whether each box masks its digit as
            // '*'.
            assertEquals('*', box.getTransformationMethod().getTransformation("7", box).charAt(0));
        }
    }

    @Test
    public void upArrowClosesTheScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPasscodeShowsTheNewRowsAndFocusMovesBoxByBox() {
        // After two digits the focus sits on the third box. The fourth correct digit reveals both
        // rows and moves the focus to the first new box, and three confirm digits leave it on the
        // last confirm box.
        type("12");
        assertSame(activity.etPass3, focus());
        type("34");
        assertEquals(View.VISIBLE, activity.llNewPin.getVisibility());
        assertEquals(View.VISIBLE, activity.llConfPin.getVisibility());
        assertSame(activity.etNewPass1, focus());
        type("5678");
        assertSame(activity.etConPass1, focus());
        type("567");
        assertSame(activity.etConPass4, focus());
    }

    @Test
    public void wrongPasscodeClearsTheBoxes() {
        type("1235");
        // The toast text is compared exactly, spelling included, and exactly one toast must have
        // been shown.
        assertEquals("Wront Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", text(activity.etPass1, activity.etPass2, activity.etPass3, activity.etPass4));
        assertSame(activity.etPass1, focus());
        assertEquals(View.GONE, activity.llNewPin.getVisibility());
    }

    @Test
    public void deletingALastDigitKeepsTheOtherDigitsAndTheFocus() {
        // Clearing the last old box must not set off the passcode check. The "4" that follows then
        // fills that box and the focus moves on, so "5678" fills the new row.
        type("1234");
        activity.etPass4.requestFocus();
        activity.etPass4.getText().clear();
        assertEquals("123", text(activity.etPass1, activity.etPass2, activity.etPass3, activity.etPass4));
        assertEquals(0, ShadowToast.shownToastCount());
        type("45678");
        activity.etNewPass4.requestFocus();
        activity.etNewPass4.getText().clear();
        assertSame(activity.etNewPass4, focus());
    }

    @Test
    public void oldPasscodeCanNotBeTheNewOne() {
        // The new pin 1234 equals the old one, so the new and confirm boxes are emptied and the
        // focus goes back to the first new box.
        type("12341234");
        assertEquals("Old Passcode can not be used", ShadowToast.getTextOfLatestToast());
        assertEquals("", newAndConfirm());
        assertSame(activity.etNewPass1, focus());
    }

    @Test
    public void changesThePasscodeThroughThePinApi() throws InterruptedException {
        // On success the server's map, the stored pin and the isVarified flag "1" all change, and
        // the screen finishes.
        changeTo("5678", "5678");
        assertEquals("Passcode changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", pinApi.pins.get(MOBILE));
        assertEquals("5678", PreferenceManager.getPin());
        assertEquals("1", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("isVarified", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinApiRefusingAnUnknownMobileKeepsTheScreen() throws InterruptedException {
        // With no known numbers the server answers Failed, so the stored pin stays 1234 and the
        // screen stays open.
        pinApi.pins.clear();
        changeTo("5678", "5678");
        assertEquals("Pin not Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PreferenceManager.getPin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestDismissesTheDialog() throws InterruptedException {
        // With the server stopped the request cannot connect. The wait loop then ends only because
        // the dialog has been dismissed.
        pinApi.stop();
        changeTo("5678", "5678");
        assertFalse(activity.pd.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmDifferingFromNewClearsBoth() throws InterruptedException {
        // The confirm digits 5679 differ from the new digits 5678 in the last place, which must
        // empty both rows.
        changeTo("5678", "5679");
        assertEquals("Passcode does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("", newAndConfirm());
    }

    @Test
    public void nothingTypedIsBlank() {
        // Clicking with no digits typed at all must give the blank-passcode toast.
        activity.btnChangePassCode.performClick();
        assertEquals("Passcode can not be blank", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheAlert() throws InterruptedException {
        // The shadow makes getActiveNetworkInfo return null, so a connection check sees no
        // network. The alert shows, and neither the server's map nor the stored pin changes.
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        changeTo("5678", "5678");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("1234", pinApi.pins.get(MOBILE));
        assertEquals("1234", PreferenceManager.getPin());
    }
}
