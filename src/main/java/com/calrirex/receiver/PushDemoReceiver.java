/*
 * Broadcast receiver whose empty onReceive ignores every intent delivered to it.
 */
package com.calrirex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushDemoReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
}

}
