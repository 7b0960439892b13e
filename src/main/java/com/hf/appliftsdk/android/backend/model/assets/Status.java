/*
 * Gson model of the reply's status block. AssetsHandler.parse reads only errors, and it fails
 * whenever that array is present.
 */
package com.hf.appliftsdk.android.backend.model.assets;

import com.google.gson.annotations.SerializedName;

public class Status {

    @SerializedName("errors")
    public Error[] errors;

    @SerializedName("message")
    public String message;

    @SerializedName("value")
    public String value;

    @SerializedName("app_error_code")
    public int errorCode;

    @SerializedName("api_version")
    public String apiVersion;

}
