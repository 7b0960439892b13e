package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * Stand-in for the GetJar SDK's context: the Android context pages show on, the receiver of
 * purchase results and the user picked for it, if any.
 */
public class GetJarContext {
    final Context mContext;
    final ResultReceiver mResultReceiver;
    User mUser;

    GetJarContext(Context context, ResultReceiver resultReceiver) {
        mContext = context;
        mResultReceiver = resultReceiver;
    }
}
