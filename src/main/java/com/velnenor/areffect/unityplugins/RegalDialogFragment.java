/*
 * Builds a full-screen, untitled dialog with a transparent window background from layout, string
 * and drawable resources looked up by name, and shows one HTML message whose inline images are
 * loaded as drawables. The checkbox, decline button and border line are hidden, so the accept
 * button is the only control. Accept dismisses the dialog and calls OnSubmit on the Unity object
 * "TermsDialogManager". Cancelling sends nothing to Unity.
 */
package com.velnenor.areffect.unityplugins;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class RegalDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog; the click listener set there uses it.
     */
    private Button mAcceptButton;
    //===========================================================
    // Constructors	
    //===========================================================	
    public static RegalDialogFragment newInstance() {
        return new RegalDialogFragment();
    }

    /**
     * Only closes the dialog; unlike TermsDialogFragment it sends no message to Unity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every resource below is resolved with getIdentifier against the application's package
        // name, not through compile-time ids.
        final String packageName = getActivity().getApplicationContext().getPackageName();
        final Resources res = getActivity().getResources();

        int themeId = res.getIdentifier("TransparentDialogTheme", "style", packageName);
        Log.w("", "themeId = " + themeId);

        int layoutId = res.getIdentifier("terms_dialog_layout", "layout", packageName);

        Dialog dialog = new Dialog(getActivity(), themeId);
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(layoutId);
        // A transparent background leaves only what the layout itself draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int msg2ViewId = res.getIdentifier("msg2", "id", packageName);
        int msg4ViewId = res.getIdentifier("msg4", "id", packageName);
        
        int str4PolicyRegalId = res.getIdentifier("disclaimerRegalAndPrivacyConsent", "string", packageName);
        TextView textViewTitle = (TextView) dialog.findViewById(res.getIdentifier("title", "id", packageName));
        int titleLabelId = res.getIdentifier("labelRegalAndConditions", "string", packageName);

        // setText(int) treats titleLabelId as a string resource id.
        textViewTitle.setText(titleLabelId);

        TextView textView2 = (TextView) dialog.findViewById(msg2ViewId);
        // The shared layout has a second message view that this dialog does not use.
        textView2.setVisibility(View.GONE);

        TextView textView4 = (TextView) dialog.findViewById(msg4ViewId);
        // LinkMovementMethod makes the links in the HTML text clickable.
        MovementMethod movement = LinkMovementMethod.getInstance();
        textView4.setMovementMethod(movement);
        Spanned formattedText = Html.fromHtml(res.getString(str4PolicyRegalId), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = res.getIdentifier(source, "drawable", packageName);

                Drawable d = res.getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null);
        textView4.setText(formattedText);

        int checkBoxId = res.getIdentifier("checkBox", "id", packageName);

        CheckBox checkBox = (CheckBox) dialog.findViewById(checkBoxId);
        int acceptBtnId = res.getIdentifier("btnAccept", "id", packageName);
        int declineBtnId = res.getIdentifier("btnDecline", "id", packageName);

        mAcceptButton = (Button) dialog.findViewById(acceptBtnId);
        // Left enabled further down, once the checkbox that would gate it has been hidden.
        mAcceptButton.setEnabled(false);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog can return null here, so the null check guards the dismiss. OnSubmit
                // is sent to Unity either way.
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // UnitySendMessage takes the target object name, the method name and a string
                // argument, here empty.
                UnityPlayer.UnitySendMessage("TermsDialogManager", "OnSubmit", "");
            }
        });

        // Hides the consent checkbox, decline button and border line, leaving accept as the only
        // way out apart from cancelling.
        checkBox.setVisibility(View.GONE);
        dialog.findViewById(declineBtnId).setVisibility(View.GONE);

        int borderLineId = res.getIdentifier("borderLine", "id", packageName);
        dialog.findViewById(borderLineId).setVisibility(View.GONE);

        int termsOkId = res.getIdentifier("terms_ok", "string", packageName);
        // terms_ok is a string resource id. The button is enabled because there is nothing to tick
        // first.
        mAcceptButton.setText(termsOkId);
        mAcceptButton.setEnabled(true);
       
        return dialog;
    }
	
}
