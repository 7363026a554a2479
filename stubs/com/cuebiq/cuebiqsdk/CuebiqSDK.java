// Stand-in for the Cuebiq location SDK: initialize only records that it was called, with what.
package com.cuebiq.cuebiqsdk;

import android.content.Context;
import android.util.Log;

import com.cuebiq.cuebiqsdk.api.Environment;

public class CuebiqSDK {
    public static void initialize(Context context, String sdkKey, Environment environment) {
        Log.i("CuebiqSDK", "initialize " + environment);
    }
}
