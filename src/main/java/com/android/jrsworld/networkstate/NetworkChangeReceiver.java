/*
 * A broadcast receiver whose onReceive body is empty, so each intent it receives has no effect.
 */
package com.android.jrsworld.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
