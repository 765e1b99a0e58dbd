/*
 * Checks what ArEffectClientFactory.createClient does for each state of the installed core: none,
 * one signed by another certificate, a genuine one of version 1, a genuine one, and a genuine one
 * beside an impostor. Each case installs packages through ArEffectExample.installCore, creates a
 * client, idles the main looper, then reads the latest dialog, its buttons and whether the
 * Activity finishes. Genuine means the SHA-256 digest of TEST_CERTIFICATE has been copied into the
 * array that ExpectedSignature.getExpectedDigest returns. That array and CoreFactory's version are
 * shared static state, so restore puts both back after each test. Calls reaching the core are seen
 * through the ArEffectCore log.
 */
package com.velnenor.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArEffectClientTest {
    private static final String CORE = "com.velnenor.areffect.core";
    private static final byte[] TEST_CERTIFICATE = "test's own core certificate".getBytes();

    /**
     * Copied as the instance is built, before any test writes into the shared array; JUnit builds
     * a new instance per test, so each test saves the value as it stands on entry.
     */
    private final byte[] savedDigest = ExpectedSignature.getExpectedDigest().clone();
    private Activity activity;
    private ArEffectClient.InitParam initParam;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        initParam = new ArEffectClient.InitParam();
        initParam.mInitMode = ArEffectClient.InitMode.HFG;
        initParam.mActivity = activity;
    }

    @After
    public void restore() {
        // Writes the saved bytes back into the same array instead of replacing it, since the
        // digest is reached only through that returned array; 2 is CoreFactory's starting version.
        System.arraycopy(savedDigest, 0, ExpectedSignature.getExpectedDigest(), 0, savedDigest.length);
        CoreFactory.setCoreVersion(2);
    }

    /** Behind the check: the test's own certificate is made the expected one. */
    private static void trustTestCertificate() throws Exception {
        // The 32-byte SHA-256 digest overwrites the start of the expected array in place, so a
        // core installed with TEST_CERTIFICATE then passes the signer check.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(TEST_CERTIFICATE);
        System.arraycopy(digest, 0, ExpectedSignature.getExpectedDigest(), 0, digest.length);
    }

    private AlertDialog createClientAndGetDialog() {
        // The client is dropped: callers only need the dialog it raises, which is on screen once
        // the main looper idles.
        ArEffectClientFactory.createClient(initParam);
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns null when nothing was shown, and the cast passes that null
        // through.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; idling afterwards lets the
        // click's work, such as finishing the Activity, run before the asserts.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the render cycle, audio, status and the UI switch; answers isStandardUIEnabled. */
    private static boolean makeEveryCall(ArEffectClient client) {
        client.onSurfaceCreated();
        client.onSurfaceChanged(640, 480);
        client.onUpdate();
        client.onDrawFrame();
        client.onEndDrawFrame();
        client.onRecordAudio(4096, 1024, 2);
        client.getStatus(8192);
        client.setStandardUIEnabled(true);
        boolean standardUIEnabled = client.isStandardUIEnabled();
        client.onDestroySurface();
        return standardUIEnabled;
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static List<String> coreLog() {
        // CoreFactory logs under ArEffectCore for createCore and for every core method, so an
        // empty list means no core was created.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArEffectCore")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void createClientRejectsMissingParameters() {
        // A null InitParam, a null mode, and a null Activity with a valid mode each throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ArEffectClientFactory.createClient(null));
        initParam.mInitMode = null;
        assertThrows(IllegalArgumentException.class, () -> ArEffectClientFactory.createClient(initParam));
        initParam.mInitMode = ArEffectClient.InitMode.VFG;
        initParam.mActivity = null;
        assertThrows(IllegalArgumentException.class, () -> ArEffectClientFactory.createClient(initParam));
    }

    @Test
    public void noCoreShowsLatestVersionDialogWithoutUpdateAndCancelFinishes() {
        // Nothing is installed and no activity resolves the store intent here, so the latest
        // version dialog shows with its positive button GONE and only cancel left.
        AlertDialog dialog = createClientAndGetDialog();
        assertEquals(string("error_latest_version_dialog_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(string("error_latest_version_dialog_text"), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(string("get_latest_version_dialog_cancel"),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Checked first so the finish is shown to come from the cancel click, not from creating
        // the client.
        assertFalse(activity.isFinishing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOrTapOutsideFinishesTheActivity() {
        AlertDialog dialog = createClientAndGetDialog();
        // Both a touch outside the dialog and Back finish the host Activity.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // A fresh Activity is needed because the first is already finishing; InitParam is reused
        // with only its Activity replaced.
        activity = Robolectric.setupActivity(Activity.class);
        initParam.mActivity = activity;
        createClientAndGetDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateOpensTheStoreWhenItCanTakeTheIntent() {
        // Registering a resolver for this exact intent, ACTION_VIEW on the market URI limited to
        // the store package, is what lets the positive button open the store.
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.velnenor.androidapp.cameraaddon.areffect"));
        store.setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        AlertDialog dialog = createClientAndGetDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The started intent's data and package show the store page was requested; the Activity
        // finishes as well.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
        assertEquals("com.android.vending", started.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clientWithoutCoreDoesNoHarmButStillChecksArguments() {
        // No core is installed. The client still answers every call, still rejects a zero width, a
        // zero audio buffer address and a zero status address, and forwards nothing.
        ArEffectClient client = ArEffectClientFactory.createClient(initParam);
        assertFalse(makeEveryCall(client));
        assertThrows(IllegalArgumentException.class, () -> client.onSurfaceChanged(0, 480));
        assertThrows(IllegalArgumentException.class, () -> client.onRecordAudio(0, 1024, 1));
        assertThrows(IllegalArgumentException.class, () -> client.getStatus(0));
        assertTrue(coreLog().isEmpty());
    }

    @Test
    public void coreOfAnotherSignerShowsFalseApplicationDialog() {
        // Installed under the core's package name but with a certificate whose digest is not
        // expected; the dialog has only a positive button, and createCore is never logged.
        ArEffectExample.installCore(CORE, ArEffectExample.STAND_IN_CERTIFICATE);
        AlertDialog dialog = createClientAndGetDialog();
        assertEquals(string("error_false_application_dialog_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(string("error_false_application_dialog_text"), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(coreLog().isEmpty());
    }

    @Test
    public void genuineCoreOfVersionOneShowsWrongVersionDialog() throws Exception {
        // The signer is trusted before installing and createClient, and the version is lowered to
        // 1 so only the version differs; restore sets it back to 2.
        trustTestCertificate();
        ArEffectExample.installCore(CORE, TEST_CERTIFICATE);
        CoreFactory.setCoreVersion(1);
        AlertDialog dialog = createClientAndGetDialog();
        assertEquals(string("error_wrong_version_dialog_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(string("error_wrong_version_dialog_text"), shadowOf(dialog).getMessage().toString());
        // The empty core log shows a version 1 core is never created.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(coreLog().isEmpty());
    }

    @Test
    public void genuineCoreReceivesEveryCall() throws Exception {
        trustTestCertificate();
        ArEffectExample.installCore(CORE, TEST_CERTIFICATE);
        ArEffectClient client = ArEffectClientFactory.createClient(initParam);
        // Finding no dialog after idling shows a genuine core at version 2 raises none.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(makeEveryCall(client));
        // createCore receives a context whose package is CORE, protocol version 2 and the very
        // InitParam by its toString; then each method follows in makeEveryCall's order, with
        // isStandardUIEnabled reporting the true just set.
        assertEquals(Arrays.asList("createCore(" + CORE + ", 2, " + initParam + ")",
                "onSurfaceCreated()", "onSurfaceChanged(640, 480)", "onUpdate()", "onDrawFrame()",
                "onEndDrawFrame()", "onRecordAudio(4096, 1024, 2)", "getStatus(8192)",
                "setStandardUIEnabled(true)", "isStandardUIEnabled() = true", "onDestroySurface()"),
                coreLog());
    }

    @Test
    public void genuineCoreIsChosenBesideAnImpostor() throws Exception {
        trustTestCertificate();
        ArEffectExample.installCore(CORE, TEST_CERTIFICATE);
        // Two packages answer ACTION_CORE_INFO; a single createCore for CORE is logged and no
        // error dialog shows, so the certificate, not the filter, decides which is used.
        ArEffectExample.installCore("com.velnenor.areffect.impostor", ArEffectExample.STAND_IN_CERTIFICATE);
        ArEffectClientFactory.createClient(initParam);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("createCore(" + CORE + ", 2, " + initParam + ")"), coreLog());
    }
}
