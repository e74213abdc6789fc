package com.tordevio.sdk.util;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of media a link points to; the server names them in lower case.
 */
public enum MediaType {
    /**
     * A name the server sends that is not listed here deserializes to null.
     */
    @SerializedName("video") VIDEO,
    @SerializedName("pdf") PDF,
    @SerializedName("image") IMAGE
}
