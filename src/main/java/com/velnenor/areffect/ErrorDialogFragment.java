/*
 * Shows one of three modal error dialogs for a missing or unusable core, chosen by an integer type
 * stored in the fragment's arguments. All text comes from string resources looked up by name in
 * the host app's package. Cancelling, or pressing any button, finishes the host activity. The
 * update dialogs can also open the store listing first.
 */
package com.velnenor.areffect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Latest version is used when no core package was found, false application when only
     * foreign-signed packages were found, and wrong version when the core reports the unknown
     * version.
     */
    static final int TYPE_LATEST_VERSION = 1;
    static final int TYPE_FALSE_APPLICATION = 2;
    static final int TYPE_WRONG_VERSION = 3;

    private int dialogType;

    /**
     * The type is kept in the arguments bundle rather than a field, so the fragment still knows
     * its type after the system recreates it.
     */
    public static ErrorDialogFragment newInstance(int dialogType) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dtype", dialogType);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing with back finishes the host activity, so the app does not keep running
        // without a core.
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogType = getArguments().getInt("dtype");

        Dialog dialog = null;
        if (dialogType == TYPE_LATEST_VERSION) {
            dialog = createLatestVersionDialog();
        } else if (dialogType == TYPE_FALSE_APPLICATION) {
            dialog = createFalseApplicationDialog();
        } else if (dialogType == TYPE_WRONG_VERSION) {
            dialog = createWrongVersionDialog();
        }
        // A type outside the three constants leaves the dialog null.
        return dialog;
    }

    private Dialog createLatestVersionDialog() {
        String pkg = getActivity().getPackageName();
        Resources r = getActivity().getResources();

        // getIdentifier returns 0 for a name the host app does not define, so these strings must
        // exist in the host's resources.
        return createUpdateDialog(r.getIdentifier("error_latest_version_dialog_title", "string", pkg),
                r.getIdentifier("error_latest_version_dialog_text", "string", pkg),
                r.getIdentifier("get_latest_version_dialog_cancel", "string", pkg),
                r.getIdentifier("get_latest_version_dialog_update", "string", pkg));
    }

    private Dialog createWrongVersionDialog() {
        String pkg = getActivity().getPackageName();
        Resources r = getActivity().getResources();

        // This reuses the latest-version button labels and differs only in title and text.
        return createUpdateDialog(r.getIdentifier("error_wrong_version_dialog_title", "string", pkg),
                r.getIdentifier("error_wrong_version_dialog_text", "string", pkg),
                r.getIdentifier("get_latest_version_dialog_cancel", "string", pkg),
                r.getIdentifier("get_latest_version_dialog_update", "string", pkg));
    }

    private Dialog createFalseApplicationDialog() {
        String pkg = getActivity().getPackageName();
        Resources r = getActivity().getResources();
        int titleId = r.getIdentifier("error_false_application_dialog_title", "string", pkg);
        int messageId = r.getIdentifier("error_false_application_dialog_text", "string", pkg);
        int okTextId = r.getIdentifier("error_false_application_dialog_ok", "string", pkg);

        // This dialog has no update action. Its only button closes the activity.
        return new AlertDialog.Builder(getActivity())
        .setTitle(titleId)
        .setMessage(messageId)
        .setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        }).create();
    }

    /**
     * Builds a cancel-and-update dialog that points at the core's store listing. The cancel button
     * always finishes the activity.
     */
    private Dialog createUpdateDialog(int titleId, int messageId, int cancelTextId, int updateTextId) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.velnenor.androidapp.cameraaddon.areffect"));
        // Restricting the intent to the store app's package means resolveActivity finds nothing
        // when that app is absent.
        viewIntent.setPackage("com.android.vending");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(titleId)
        .setMessage(messageId)
        .setNegativeButton(cancelTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        });

        // The update button is only offered when the store can handle the intent
        if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Starts the store before finishing, so the listing opens on top as the host activity
            // closes.
            builder.setPositiveButton(updateTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    getActivity().startActivity(viewIntent);
                    getActivity().finish();
                }
            });
        }

        return builder.create();
    }
}
