/*
 * Gson model for one asset image: an id plus a main and a secondary URL.
 */
package com.hf.appliftsdk.android.backend.model.assets;

import com.google.gson.annotations.SerializedName;

public class AssetsImage {

    @SerializedName("id")
    public int id;

    @SerializedName("asset_url")
    public String assetUrl;

    @SerializedName("secondary_asset_url")
    public String secondaryAssetUrl;

}
