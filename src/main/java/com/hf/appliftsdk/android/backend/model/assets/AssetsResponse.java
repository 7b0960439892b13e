/*
 * Gson model of the reply body, with one image list per asset kind. A list absent from the JSON
 * stays null, and AssetsHandler.parse rejects that as empty.
 */
package com.hf.appliftsdk.android.backend.model.assets;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssetsResponse {

    @SerializedName("gift_background_images")
    public ArrayList<AssetsImage> giftBackgroundImages;

    @SerializedName("gift_wrap_images")
    public ArrayList<AssetsImage> giftWrapImages;

    @SerializedName("header_bar_logos")
    public ArrayList<AssetsImage> glHeaderImages;

    @SerializedName("games_list_background_images")
    public ArrayList<AssetsImage> glBackgroundImages;

}
