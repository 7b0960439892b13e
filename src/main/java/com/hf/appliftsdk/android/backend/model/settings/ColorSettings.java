/*
 * Supplies UI colors for the daily store screen and the games list, each read from the SDK's
 * preference store with a resource color passed as the default. init loads those defaults from app
 * resources, update overwrites the stored values from a server JSON object, and the public getters
 * read them back. init has to run before the getters are relied on, because until then every
 * default field holds 0, which is fully transparent black.
 */
package com.hf.appliftsdk.android.backend.model.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorSettings {

    // Set UI colors
    private static final String PREF_DOWNLOAD_COLOR_GS = "pref_download_color_gs";
    private static final String PREF_DOWNLOAD_COLOR_GL = "pref_download_color_gl";
    private static final String PREF_FREE_COLOR_GS = "pref_free_color_gs";
    private static final String PREF_FREE_COLOR_GL = "pref_free_color_gl";
    private static final String PREF_FREE_BCKGND_GL = "pref_free_bckgnd_gl";
    private static final String PREF_START_HEADER_GL = "pref_start_header_gl";
    private static final String PREF_END_HEADER_GL = "pref_end_header_gl";
    // Default colors
    private static int defaultDownloadButColorGS;
    private static int defaultDownloadButColorGL;
    private static int defaultFreeTextColorGS;
    private static int defaultFreeTextColorGL;
    private static int defaultFreeTextBckgndColorGL;
    private static int defaultHeaderStartColorGL;
    private static int defaultHeaderEndColorGL;

    /**
     * Both download-button defaults come from one resource, but update reads them from separate
     * JSON keys, so their stored values can differ.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();

        // Daily Store Screen
        ColorSettings.defaultDownloadButColorGS = resources
                .getColor(R.color.al_btn_green_end);

        // Games List
        ColorSettings.defaultDownloadButColorGL = resources
                .getColor(R.color.al_btn_green_end);
        ColorSettings.defaultFreeTextColorGS = resources
                .getColor(R.color.al_global_orange);
        ColorSettings.defaultFreeTextColorGL = resources
                .getColor(R.color.al_global_orange);
        ColorSettings.defaultFreeTextBckgndColorGL = resources
                .getColor(R.color.al_background);
        ColorSettings.defaultHeaderStartColorGL = resources
                .getColor(R.color.al_global_dark_grey);
        ColorSettings.defaultHeaderEndColorGL = resources
                .getColor(R.color.al_global_black);
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException, and
     * Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a value
     * without a leading '#'. Each color is stored as soon as it parses, so a failure leaves the
     * earlier colors updated and the later ones unchanged. For example, "#FF0000" parses to
     * 0xFFFF0000, opaque red, because six hex digits get alpha FF.
     */
    public static void update(JSONObject json) throws NumberFormatException, JSONException {
        int downloadColor, freeColor, freeBckgndColor, headerStartColor, headerEndColor;

        downloadColor = Color.parseColor(json.getString("download_button"));
        ColorSettings.setDownloadButColorGS(downloadColor);

        downloadColor = Color.parseColor(json.getString("download_button_list"));
        ColorSettings.setDownloadButColorGL(downloadColor);

        // One JSON value feeds both free-label text colors, so after a successful update the two
        // are always equal.
        freeColor = Color.parseColor(json.getString("games_list_price_label_text"));
        ColorSettings.setFreeTextColorGS(freeColor);
        ColorSettings.setFreeTextColorGL(freeColor);

        freeBckgndColor = Color.parseColor(json.getString("games_list_price_label_background"));
        ColorSettings.setFreeTextBckgndColorGL(freeBckgndColor);

        headerStartColor = Color.parseColor(json.getString("games_list_header_bar_start"));
        ColorSettings.setHeaderStartColorGL(headerStartColor);

        headerEndColor = Color.parseColor(json.getString("games_list_header_bar_end"));
        ColorSettings.setHeaderEndColorGL(headerEndColor);
    }

    /**
     * The value from init is passed as the default for when no color is stored under this key; the
     * other getters follow the same pattern.
     */
    public static int getDownloadButColorGS() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_DOWNLOAD_COLOR_GS, defaultDownloadButColorGS);
    }

    private static void setDownloadButColorGS(int downloadButColorGS) {
        AppLiftSDK.Prefs.setSettingInt(PREF_DOWNLOAD_COLOR_GS, downloadButColorGS);
    }

    public static int getDownloadButColorGL() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_DOWNLOAD_COLOR_GL, defaultDownloadButColorGL);
    }

    private static void setDownloadButColorGL(int downloadButColorGL) {
        AppLiftSDK.Prefs.setSettingInt(PREF_DOWNLOAD_COLOR_GL, downloadButColorGL);
    }

    public static int getFreeTextColorGS() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_FREE_COLOR_GS, defaultFreeTextColorGS);
    }

    private static void setFreeTextColorGS(int freeTextColorGS) {
        AppLiftSDK.Prefs.setSettingInt(PREF_FREE_COLOR_GS, freeTextColorGS);
    }

    public static int getFreeTextColorGL() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_FREE_COLOR_GL, defaultFreeTextColorGL);
    }

    private static void setFreeTextColorGL(int freeTextColorGL) {
        AppLiftSDK.Prefs.setSettingInt(PREF_FREE_COLOR_GL, freeTextColorGL);
    }

    public static int getFreeTextBckgndColorGL() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_FREE_BCKGND_GL, defaultFreeTextBckgndColorGL);
    }

    private static void setFreeTextBckgndColorGL(int freeTextBckgndColorGL) {
        AppLiftSDK.Prefs.setSettingInt(PREF_FREE_BCKGND_GL, freeTextBckgndColorGL);
    }

    public static int getHeaderStartColorGL() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_START_HEADER_GL, defaultHeaderStartColorGL);
    }

    protected static void setHeaderStartColorGL(int headerStartColorGL) {
        AppLiftSDK.Prefs.setSettingInt(PREF_START_HEADER_GL, headerStartColorGL);
    }

    public static int getHeaderEndColorGL() {
        return AppLiftSDK.Prefs.getSettingInt(PREF_END_HEADER_GL, defaultHeaderEndColorGL);
    }

    protected static void setHeaderEndColorGL(int headerEndColorGL) {
        AppLiftSDK.Prefs.setSettingInt(PREF_END_HEADER_GL, headerEndColorGL);
    }
}
