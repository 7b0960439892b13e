/*
 * Turns zero prices into the localized free label and later recognizes that label.
 */
package com.hf.appliftsdk.android.utils;

import android.content.Context;

import com.hf.appliftsdk.android.R;

/**
 * Contains useful static methods for game data.
 */
public class GameUtils {

    public static String parsePrice(Context context, String price) {
        if (context != null) {
            // "0.00" and "US$0.00" match (a non-digit before 0.00), while "10.00" does not; with a
            // null context, the price comes back unchanged.
            if (price.startsWith("0.00")
                || price.startsWith("0,00")
                || price.matches(".*\\D0[.,]00")) {
                price = context.getString(R.string.al_for_free);
            }
        }
        return price;
    }

    public static boolean isFree(Context context, String price) {
        return context.getString(R.string.al_for_free).equals(price);
    }
}
