/*
 * Static entry points for Unity that show either dialog through the fragment manager of Unity's
 * current activity, tagged "termsdialog" or "regaldialog", and cancelable.
 */
package com.velnenor.areffect.unityplugins;

import com.unity3d.player.UnityPlayer;

public class TermsDialogManager {


	static public void showTermsDialog(boolean looked) {
        TermsDialogFragment fragment = TermsDialogFragment.newInstance(looked);
        fragment.setCancelable(true);
        fragment.show(UnityPlayer.currentActivity.getFragmentManager(), "termsdialog");
	}

	static public void showRegalDialog() {
        RegalDialogFragment fragment = RegalDialogFragment.newInstance();
        fragment.setCancelable(true);
        fragment.show(UnityPlayer.currentActivity.getFragmentManager(), "regaldialog");
	}
}
