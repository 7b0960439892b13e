/*
 * Supplies UI strings for the daily store screen, the games list and the gift screen, kept in the
 * SDK's preference store with resource strings passed as defaults. init reads the defaults from
 * app resources, update writes server-provided texts, and each getter passes its default to the
 * store. Until init runs, every default field is null.
 */
package com.hf.appliftsdk.android.backend.model.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSettings {

    // Set UI texts
    private static final String PREF_DOWNLOAD_TEXT_GS = "pref_download_text_gs";
    private static final String PREF_DOWNLOAD_TEXT_GL = "pref_download_text_gl";
    private static final String PREF_FREE_TEXT_GS = "pref_free_text_gs";
    private static final String PREF_FREE_TEXT_GL = "pref_free_text_gl";
    private static final String PREF_HEADER_TEXT_GL = "pref_header_text_gl";
    private static final String PREF_GIFTS_TEXT_GL = "pref_gifts_text";
    // Default texts
    private static String defaultDownloadButTextGS;
    private static String defaultDownloadButTextGL;
    private static String defaultFreeTextGS;
    private static String defaultFreeTextGL;
    private static String defaultHeaderTextGL;
    private static String defaultGiftsText;

    /**
     * The gift headline has no resource default. It is set to null, so getGiftsText has no text to
     * fall back on when no headline is stored.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();

        // Daily Store Screen
        TextSettings.defaultDownloadButTextGS = resources
                .getText(R.string.al_daily_store_button).toString();

        // Games List
        TextSettings.defaultDownloadButTextGL = resources
                .getText(R.string.al_download_button).toString();
        TextSettings.defaultFreeTextGS = resources.getText(
                R.string.al_for_free).toString();
        TextSettings.defaultFreeTextGL = resources.getText(
                R.string.al_for_free).toString();
        TextSettings.defaultHeaderTextGL = resources.getText(
                R.string.al_top_free_games).toString();

        // Gifts
        TextSettings.defaultGiftsText = null;
    }

    /**
     * The first three keys are required: getString throws JSONException when one is absent, and
     * texts stored before that point stay written. The single "price_free" value feeds both
     * free-label texts.
     */
    public static void update(JSONObject json) throws NumberFormatException, JSONException {

        TextSettings.setDownloadButTextGS(json.getString("download_button"));
        TextSettings.setDownloadButTextGL(json.getString("download_button_list"));
        TextSettings.setFreeTextGS(json.getString("price_free"));
        TextSettings.setFreeTextGL(json.getString("price_free"));

        // optString gives an empty string for a missing key, and setHeaderTextGL ignores empty
        // text. A missing or empty header therefore keeps whatever header was stored before
        // instead of reverting, unlike the gift headline.
        TextSettings.setHeaderTextGL(json.optString("header_label_list"));

        if (json.has("gift_screen_headline")) {
            TextSettings.setGiftsText(json.optString("gift_screen_headline"));
        } else {
            // Without the key the stored headline is removed, so getGiftsText gives its default.
            TextSettings.setGiftsText(null);
        }
    }

    public static String getDownloadButTextGS() {
        return AppLiftSDK.Prefs.getSetting(PREF_DOWNLOAD_TEXT_GS, defaultDownloadButTextGS);
    }

    private static void setDownloadButTextGS(String downloadButTextGS) {
        AppLiftSDK.Prefs.setSetting(PREF_DOWNLOAD_TEXT_GS, downloadButTextGS);
    }

    public static String getDownloadButTextGL() {
        return AppLiftSDK.Prefs.getSetting(PREF_DOWNLOAD_TEXT_GL, defaultDownloadButTextGL);
    }

    private static void setDownloadButTextGL(String downloadButTextGL) {
        AppLiftSDK.Prefs.setSetting(PREF_DOWNLOAD_TEXT_GL, downloadButTextGL);
    }

    public static String getFreeTextGS() {
        return AppLiftSDK.Prefs.getSetting(PREF_FREE_TEXT_GS, defaultFreeTextGS);
    }

    private static void setFreeTextGS(String freeTextGS) {
        AppLiftSDK.Prefs.setSetting(PREF_FREE_TEXT_GS, freeTextGS);
    }

    public static String getFreeTextGL() {
        return AppLiftSDK.Prefs.getSetting(PREF_FREE_TEXT_GL, defaultFreeTextGL);
    }

    private static void setFreeTextGL(String freeTextGL) {
        AppLiftSDK.Prefs.setSetting(PREF_FREE_TEXT_GL, freeTextGL);
    }

    public static String getHeaderTextGL() {
        return AppLiftSDK.Prefs.getSetting(PREF_HEADER_TEXT_GL, defaultHeaderTextGL);
    }

    /**
     * TextUtils.isEmpty is true for both null and length 0, so only non-empty text is ever stored
     * under this key.
     */
    private static void setHeaderTextGL(String headerTextGL) {
        if (!TextUtils.isEmpty(headerTextGL)) {
            AppLiftSDK.Prefs.setSetting(PREF_HEADER_TEXT_GL, headerTextGL);
        }
    }

    /**
     * The default passed here is null, so callers should expect null when no headline is stored.
     */
    public static String getGiftsText() {
        return AppLiftSDK.Prefs.getSetting(PREF_GIFTS_TEXT_GL, defaultGiftsText);
    }

    private static void setGiftsText(String giftsText) {
        AppLiftSDK.Prefs.setSetting(PREF_GIFTS_TEXT_GL, giftsText);
    }

}
