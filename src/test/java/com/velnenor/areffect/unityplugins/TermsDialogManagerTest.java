/*
 * Exercises the three dialogs TermsDialogManager shows for a Unity game: consent via
 * showTermsDialog(false), review via showTermsDialog(true), and the regal dialog. setUp points
 * UnityPlayer.currentActivity at a fresh Activity; each test then opens a dialog, idles the main
 * looper, and finds views by resource name through id and view. What reaches the game is read from
 * the UnityPlayer log, where UnitySendMessage logs object.method(message). sentToGame clears the
 * log after reading, so each check sees only new messages.
 */
package com.velnenor.areffect.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TermsDialogManagerTest {
    /**
     * Each list holds the single line logged for a submit or a cancel sent to the
     * TermsDialogManager object.
     */
    private static final List<String> SUBMIT = Arrays.asList("TermsDialogManager.OnSubmit()");
    private static final List<String> CANCEL = Arrays.asList("TermsDialogManager.OnCancel()");

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    }

    private static Dialog shown() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves against the current Activity's package, so it must run after setUp or any later
     * reassignment of currentActivity.
     */
    private static int id(String name, String type) {
        return UnityPlayer.currentActivity.getResources().getIdentifier(
                name, type, UnityPlayer.currentActivity.getPackageName());
    }

    /**
     * The generic return lets callers assign straight to TextView or View; a mismatched type fails
     * with ClassCastException at the assignment.
     */
    private static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name, "id"));
    }

    private static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> sentToGame() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        // Clearing means each call returns only messages since the previous one; two calls in a
        // row give an empty second list.
        ShadowLog.clear();
        return messages;
    }

    /**
     * Linked HTML yields URLSpans, and LinkMovementMethod is what makes them respond to taps, so
     * both are checked.
     */
    private static void assertClickableHtml(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
        assertTrue(textView.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void consentEnablesAcceptOnlyWhileTickedAndSubmits() {
        TermsDialogManager.showTermsDialog(false);
        Dialog dialog = shown();
        assertClickableHtml(view(dialog, "msg2"));
        assertClickableHtml(view(dialog, "msg4"));
        // Accept follows the checkbox both ways: disabled at first, enabled when ticked, disabled
        // when unticked; the third click ticks it again before accepting.
        assertFalse(view(dialog, "btnAccept").isEnabled());
        click(dialog, "checkBox");
        assertTrue(view(dialog, "btnAccept").isEnabled());
        click(dialog, "checkBox");
        assertFalse(view(dialog, "btnAccept").isEnabled());
        click(dialog, "checkBox");
        click(dialog, "btnAccept");
        assertFalse(dialog.isShowing());
        assertEquals(SUBMIT, sentToGame());
    }

    @Test
    public void consentDeclineBackAndTapOutsideSendCancel() {
        TermsDialogManager.showTermsDialog(false);
        Dialog dialog = shown();
        // Decline, Back and a touch outside each send one cancel; sentToGame clears between them,
        // so each assert sees only its own.
        click(dialog, "btnDecline");
        assertFalse(dialog.isShowing());
        assertEquals(CANCEL, sentToGame());

        TermsDialogManager.showTermsDialog(false);
        shown().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(CANCEL, sentToGame());

        TermsDialogManager.showTermsDialog(false);
        shown().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(CANCEL, sentToGame());
    }

    @Test
    public void reviewShowsOnlyOkAndCancellingSendsNothing() {
        TermsDialogManager.showTermsDialog(true);
        Dialog dialog = shown();
        // In review mode checkBox, btnDecline and borderLine are GONE, and btnAccept carries
        // terms_ok and is enabled from the start.
        assertEquals(View.GONE, view(dialog, "checkBox").getVisibility());
        assertEquals(View.GONE, view(dialog, "btnDecline").getVisibility());
        assertEquals(View.GONE, view(dialog, "borderLine").getVisibility());
        TextView ok = view(dialog, "btnAccept");
        assertEquals(UnityPlayer.currentActivity.getString(id("terms_ok", "string")), ok.getText().toString());
        assertTrue(ok.isEnabled());
        // Back dismisses the review without messaging the game, unlike the consent form, where it
        // sends a cancel.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.emptyList(), sentToGame());

        TermsDialogManager.showTermsDialog(true);
        click(shown(), "btnAccept");
        assertEquals(SUBMIT, sentToGame());

        // A controller is needed to recreate the Activity; the latest dialog after recreation
        // still has the checkbox GONE and Back still sends nothing, so the review form is kept.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        TermsDialogManager.showTermsDialog(true);
        // Called only to idle the looper so the dialog is up before recreation.
        shown();
        controller.recreate();
        Dialog recreated = shown();
        assertEquals(View.GONE, view(recreated, "checkBox").getVisibility());
        recreated.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), sentToGame());
    }

    @Test
    public void regalDialogShowsTitleTextAndImageAndSubmits() {
        TermsDialogManager.showRegalDialog();
        Dialog dialog = shown();
        // The regal dialog uses the same view ids: title set from labelRegalAndConditions, msg2
        // GONE, and msg4 holding linked HTML with an ImageSpan whose drawable is loaded. Accept is
        // enabled without a checkbox and sends a submit.
        assertEquals(UnityPlayer.currentActivity.getString(id("labelRegalAndConditions", "string")),
                ((TextView) view(dialog, "title")).getText().toString());
        assertEquals(View.GONE, view(dialog, "msg2").getVisibility());
        TextView message = view(dialog, "msg4");
        assertClickableHtml(message);
        Spanned text = (Spanned) message.getText();
        assertNotNull(text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable());
        TextView ok = view(dialog, "btnAccept");
        assertTrue(ok.isEnabled());
        click(dialog, "btnAccept");
        assertEquals(SUBMIT, sentToGame());
    }
}
