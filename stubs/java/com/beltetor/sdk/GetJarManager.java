package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * Stand-in for the GetJar SDK's entry point (a billing service): it makes the context that the
 * pages, user auth and localization work on. Purchase results go to the given receiver.
 */
public class GetJarManager {
    public static GetJarContext createContext(String appToken, String encryptionKey, Context context,
            ResultReceiver resultReceiver) {
        return new GetJarContext(context, resultReceiver);
    }
}
