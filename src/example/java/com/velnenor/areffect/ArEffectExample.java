/*
 * Drives the client and the Unity plug-in dialogs end to end under Robolectric and prints what
 * appears. run first registers a core package through installCore, then creates a client for a
 * plain Activity, pushes one frame through the render calls, and prints whatever dialog is
 * showing. It then points UnityPlayer.currentActivity at a second Activity, opens the terms,
 * review and regal dialogs in turn and clicks through each. Finally it echoes the log lines tagged
 * UnityPlayer and ArEffectCore. Each dialog lookup idles the main looper first, so anything posted
 * to it has run.
 */
package com.velnenor.areffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velnenor.areffect.unityplugins.TermsDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: plays the host's part under Robolectric. An app's Activity creates a client and
 * runs one frame; Unity shows the plug-in's dialogs. It prints each dialog and the stand-ins' logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ArEffectExample {
    /** The stand-in core's own certificate: not the one that ExpectedSignature names. */
    public static final byte[] STAND_IN_CERTIFICATE = "stand-in AR effect core".getBytes();

    /** Installs the stand-in core as a package whose InfoReceiver answers ACTION_CORE_INFO. */
    public static void installCore(String packageName, byte[] certificate) {
        // The package record that ShadowPackageManager hands back for packageName carries a single
        // Signature built from the certificate bytes, so any check of this package's signer sees
        // exactly those bytes.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.signatures = new Signature[] {new Signature(certificate)};
        // The receiver names InfoReceiver inside the package and shares its ApplicationInfo, so a
        // component resolved for the action below is owned by packageName.
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = "com.velnenor.areffect.InfoReceiver";
        receiver.packageName = packageName;
        receiver.applicationInfo = packageInfo.applicationInfo;
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Three registrations: the package, its receiver, and an ACTION_CORE_INFO filter on that
        // receiver. Calling this with another package name adds a second candidate, as the
        // impostor test does.
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateReceiver(receiver);
        packageManager.addIntentFilterForReceiver(
                new ComponentName(packageName, receiver.name),
                new IntentFilter("com.velnenor.areffect.ACTION_CORE_INFO"));
    }

    @Test
    public void run() {
        // STAND_IN_CERTIFICATE's digest is not the expected one, so the tests show this core being
        // refused with the false application dialog, which is what gets printed below.
        installCore("com.velnenor.areffect.core", STAND_IN_CERTIFICATE);
        Activity appActivity = Robolectric.setupActivity(Activity.class);
        ArEffectClient.InitParam initParam = new ArEffectClient.InitParam();
        initParam.mInitMode = ArEffectClient.InitMode.HFG;
        initParam.mActivity = appActivity;
        ArEffectClient client = ArEffectClientFactory.createClient(initParam);
        // The render calls follow a frame's order: surface creation, size 1280 by 720, update,
        // draw, end of draw. The tests show that with no usable core such calls log nothing under
        // ArEffectCore.
        client.onSurfaceCreated();
        client.onSurfaceChanged(1280, 720);
        client.onUpdate();
        client.onDrawFrame();
        client.onEndDrawFrame();
        print("App: createClient", showing());

        // The plug-in's dialogs are set up against UnityPlayer.currentActivity, so it is assigned
        // before any show call, as the tests also do in setUp.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        TermsDialogManager.showTermsDialog(false);
        Dialog terms = showing();
        print("Unity: showTermsDialog(false)", terms);
        // In this form Accept starts disabled; ticking checkBox first enables it, so the accept
        // click then submits.
        click(terms, "checkBox");
        click(terms, "btnAccept");
        // With true the checkbox is hidden and Accept is enabled at once, so it is clicked without
        // ticking.
        TermsDialogManager.showTermsDialog(true);
        Dialog review = showing();
        print("Unity: showTermsDialog(true)", review);
        click(review, "btnAccept");
        TermsDialogManager.showRegalDialog();
        Dialog regal = showing();
        print("Unity: showRegalDialog()", regal);
        click(regal, "btnAccept");

        // ShadowLog keeps every log call of the run; only the tags written by
        // UnityPlayer.UnitySendMessage and CoreFactory are echoed, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UnityPlayer") || item.tag.equals("ArEffectCore")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Returns the most recently shown dialog after idling; if none was ever shown,
     * ShadowDialog.getLatestDialog returns null.
     */
    private static Dialog showing() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id is resolved by name from the dialog's own package; idling after the click lets its
     * effects, such as dismissing, run before the next step.
     */
    private static void click(Dialog dialog, String idName) {
        dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void print(String call, Dialog dialog) {
        System.out.println(call + " shows:");
        print(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE along with its whole
     * subtree, so GONE buttons never print. Only TextViews with non-empty text print, Buttons
     * included as TextView subclasses, marked (disabled) when not enabled.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
