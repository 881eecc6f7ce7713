/*
 * Describes a remote URL as read by Gson: an id, the address, and how its response is encoded.
 * CryptedHttpRequest uses cryptMode to decide whether and how to decrypt.
 */
package com.evdavia.android.guidatvfree.net;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class UrlConfig {

    /**
     * These are the values of cryptMode. CryptedHttpRequest decrypts for any value other than
     * UNCRYPTED, and passes true to MCrypt only for CRYPTED_HEX.
     */
    public static final int CRYPTED_BIN = 2;
    public static final int CRYPTED_HEX = 1;
    public static final int UNCRYPTED = 0;

    @SerializedName("@id")
    public String id = null;

    @SerializedName("@c")
    public int cryptMode = UNCRYPTED; // cryption/encoding mode

    @SerializedName("@url")
    public String url = null;

    /**
     * With no annotation, Gson maps this array to a JSON key named params.
     */
    public String[] params;

    @Override
    public String toString() {
        return "UrlConfig{" +
                "id='" + id + '\'' +
                ", cryptMode=" + cryptMode +
                ", url='" + url + '\'' +
                ", params=" + Arrays.toString(params) +
                '}';
    }

    public UrlConfig() {
    }

    public UrlConfig(String u) {
        url = u;
    }

}
