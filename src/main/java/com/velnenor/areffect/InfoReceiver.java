/*
 * A broadcast receiver whose onReceive does nothing with any intent it is given.
 */
package com.velnenor.areffect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
