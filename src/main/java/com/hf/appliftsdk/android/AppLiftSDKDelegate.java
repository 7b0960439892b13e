/*
 * Callback contract from the SDK to its host app: a fixed set of statuses and one method that
 * receives a status together with string key-value details.
 */
package com.hf.appliftsdk.android;

import java.util.Map;

/**
 * Implemented by the app that embeds the SDK; AppLiftSDK.init keeps it and reports each status
 * change to it, with optional details (for example the error message or the shown game's id).
 */
public interface AppLiftSDKDelegate {

    public enum AppliftSdkStatus {
        ERROR_NETWORK, ERROR_NETWORK_LATENCY, CLOSED, AD_SHOWN
    }

    public void didChangeStatus(AppliftSdkStatus status, Map<String, String> info);
}
