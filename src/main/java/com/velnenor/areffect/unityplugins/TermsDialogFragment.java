/*
 * Shows a full-screen terms dialog built from named resources, with two HTML messages whose links
 * can be clicked. The looked flag chooses the mode. When it is false the user must tick the
 * checkbox to enable accept, and can decline. When it is true the checkbox, decline button and
 * border line are hidden, and accept is relabelled and enabled at once. Accept sends OnSubmit to
 * the Unity object "TermsDialogManager"; decline sends OnCancel, and so does cancelling, but only
 * when looked is false.
 */
package com.velnenor.areffect.unityplugins;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class TermsDialogFragment extends DialogFragment {
    /**
     * True when the user has already seen the terms; newInstance puts it in the arguments bundle and
     * onCreateDialog reads it from there, so it survives the fragment being recreated.
     */
    protected boolean looked;
    /**
     * Kept in a field so the checkbox listener can toggle it. It is null until onCreateDialog
     * assigns it.
     */
    private Button mAcceptButton;
    //===========================================================
    // Constructors	
    //===========================================================	
    public static TermsDialogFragment newInstance(boolean looked) {
        TermsDialogFragment fragment = new TermsDialogFragment();
        Bundle args = new Bundle();
        // The instance field stays at its default until onCreateDialog copies this value back into
        // looked.
        args.putBoolean("looked", looked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // looked holds the value read in onCreateDialog. For example, back pressed with looked
        // false sends OnCancel, while with looked true the dialog just closes.
        super.onCancel(dialog);
        dialog.dismiss();
        if (looked == false)
            UnityPlayer.UnitySendMessage("TermsDialogManager", "OnCancel", "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read first, because the visibility choices below and onCancel all depend on it.
        looked = getArguments().getBoolean("looked");
        final String packageName = getActivity().getApplicationContext().getPackageName();
        final Resources res = getActivity().getResources();

        int themeId = res.getIdentifier("TransparentDialogTheme", "style", packageName);
        Log.w("", "themeId = " + themeId);

        int layoutId = res.getIdentifier("terms_dialog_layout", "layout", packageName);

        Dialog dialog = new Dialog(getActivity(), themeId);
        // requestFeature has to come before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(layoutId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int msg2ViewId = res.getIdentifier("msg2", "id", packageName);
        int msg4ViewId = res.getIdentifier("msg4", "id", packageName);
        int str2UnityPolicyId = res.getIdentifier("disclaimerUnityPrivacy", "string", packageName);
        int str4PolicyId = res.getIdentifier("disclaimerTermsAndPrivacyConsent", "string", packageName);

        TextView textView2 = (TextView) dialog.findViewById(msg2ViewId);
        TextView textView4 = (TextView) dialog.findViewById(msg4ViewId);
        // One LinkMovementMethod instance serves both text views.
        MovementMethod movement = LinkMovementMethod.getInstance();
        textView2.setMovementMethod(movement);
        textView4.setMovementMethod(movement);

        // No image getter is passed, so only the text and links of these HTML strings are handled.
        Spanned formattedText = Html.fromHtml(res.getString(str2UnityPolicyId));
        textView2.setText(formattedText);
        formattedText = Html.fromHtml(res.getString(str4PolicyId));
        textView4.setText(formattedText);

        int checkBoxId = res.getIdentifier("checkBox", "id", packageName);

        CheckBox checkBox = (CheckBox) dialog.findViewById(checkBoxId);
        // Accept's enabled state follows the checkbox, for example ticked gives enabled and
        // unticked gives disabled. The listener is registered before mAcceptButton is assigned,
        // hence the null check.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mAcceptButton)
                    mAcceptButton.setEnabled(isChecked);
            }
        });
        int acceptBtnId = res.getIdentifier("btnAccept", "id", packageName);
        int declineBtnId = res.getIdentifier("btnDecline", "id", packageName);

        mAcceptButton = (Button) dialog.findViewById(acceptBtnId);
        // Starts disabled, so when looked is false the user has to tick the checkbox before
        // accepting.
        mAcceptButton.setEnabled(false);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Sent after the dismiss attempt, even if getDialog returned null.
                UnityPlayer.UnitySendMessage("TermsDialogManager", "OnSubmit", "");
            }
        });
        // Dismissing does not count as cancelling, so onCancel does not run and OnCancel reaches
        // Unity once, from here.
        dialog.findViewById(declineBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                UnityPlayer.UnitySendMessage("TermsDialogManager", "OnCancel", "");
            }
        });
        // One value drives three views: VISIBLE when looked is false, GONE when it is true.
        int visibility = View.VISIBLE;
        if (looked) {
            visibility = View.GONE;
        }

        checkBox.setVisibility(visibility);
        dialog.findViewById(declineBtnId).setVisibility(visibility);

        int borderLineId = res.getIdentifier("borderLine", "id", packageName);
        dialog.findViewById(borderLineId).setVisibility(visibility);

        // With the checkbox hidden it can never enable the button, so it is relabelled and enabled
        // here. When looked is false it stays disabled until the checkbox is ticked.
        if (looked) {
            int termsOkId = res.getIdentifier("terms_ok", "string", packageName);
            mAcceptButton.setText(termsOkId);
            mAcceptButton.setEnabled(true);
        }
        return dialog;
    }
}
