// Stand-in for the Cuebiq SDK's coverage receiver: it ignores what it receives.
package com.cuebiq.cuebiqsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CoverageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
