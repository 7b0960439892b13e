/*
 * Keeps four on/off UI feature flags in the SDK's preference store and rebuilds them from a server
 * list of enabled feature names. update clears every flag, then switches on each one whose name
 * appears in the array, so the array describes the whole set of enabled features. The public
 * is...On getters read the stored flags and pass false as the default for when nothing has been
 * stored.
 */
package com.hf.appliftsdk.android.backend.model.settings;

import com.hf.appliftsdk.android.AppLiftSDK;

import org.json.JSONArray;
import org.json.JSONException;

public class AppearanceSettings {

    // Get and set UI settings
    private static final String PREF_SWITCH_ON_GIFTS = "pref_switch_on_gifts";
    private static final String PREF_SWITCH_ON_GL = "pref_switch_on_gl";
    private static final String PREF_SWITCH_ON_SCRATCH = "pref_switch_on_scratch";
    private static final String PREF_SWITCH_ON_COVER_FLOW = "pref_switch_on_cover";

    /**
     * Because resetAll runs first, an empty array turns all four flags off. For example,
     * ["scratch", "gift_screen"] leaves gifts and scratch on and games list and cover flow off. If
     * getString throws partway through, the entries before it stay applied and the rest stay off.
     */
    public static void update(JSONArray array) throws NumberFormatException, JSONException {
        resetAll();
        for (int i = 0; i < array.length(); i++) {
            String settings = array.getString(i);
            setSetting(settings);
        }
    }

    /**
     * Names are matched exactly and case-sensitively. Unknown names are ignored, and a repeated
     * name just sets the same flag again.
     */
    private static void setSetting(String settings){
        if (settings.equals("gift_screen")) {
            AppearanceSettings.setSwitchOnGifts(true);
        }
        if (settings.equals("games_list")) {
            AppearanceSettings.setSwitchOnGL(true);
        }
        if (settings.equals("scratch")) {
            AppearanceSettings.setSwitchOnScratch(true);
        }
        if (settings.equals("cover_flow")) {
            AppearanceSettings.setSwitchOnCoverFlow(true);
        }
    }

    private static void resetAll() {
        AppearanceSettings.setSwitchOnGifts(false);
        AppearanceSettings.setSwitchOnGL(false);
        AppearanceSettings.setSwitchOnScratch(false);
        AppearanceSettings.setSwitchOnCoverFlow(false);
    }

    public static boolean isGiftsOn() {
        return AppLiftSDK.Prefs.getSettingBool(PREF_SWITCH_ON_GIFTS, false);
    }

    private static void setSwitchOnGifts(boolean value) {
        AppLiftSDK.Prefs.setSettingBool(PREF_SWITCH_ON_GIFTS, value);
    }

    public static boolean isGLOn() {
        return AppLiftSDK.Prefs.getSettingBool(PREF_SWITCH_ON_GL, false);
    }

    private static void setSwitchOnGL(boolean value) {
        AppLiftSDK.Prefs.setSettingBool(PREF_SWITCH_ON_GL, value);
    }

    public static boolean isScratchOn() {
        return AppLiftSDK.Prefs.getSettingBool(PREF_SWITCH_ON_SCRATCH, false);
    }

    private static void setSwitchOnScratch(boolean value) {
        AppLiftSDK.Prefs.setSettingBool(PREF_SWITCH_ON_SCRATCH, value);
    }

    private static void setSwitchOnCoverFlow(boolean value) {
        AppLiftSDK.Prefs.setSettingBool(PREF_SWITCH_ON_COVER_FLOW, value);
    }

    public static boolean isCoverFlowOn() {
        return AppLiftSDK.Prefs.getSettingBool(PREF_SWITCH_ON_COVER_FLOW, false);
    }

}
