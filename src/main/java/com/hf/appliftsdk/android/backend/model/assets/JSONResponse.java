/*
 * Top-level Gson model of an asset reply: a Status plus the AssetsResponse body.
 */
package com.hf.appliftsdk.android.backend.model.assets;

import com.google.gson.annotations.SerializedName;

public class JSONResponse {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public AssetsResponse response;

}
