/*
 * Holds a hash and three image strings for a group, two of them read from the JSON keys "110" and
 * "200".
 */
package com.garrevex.whichapp.json;

import com.google.gson.annotations.SerializedName;

public class GroupImageJsn extends Response{

    String hash;
    String original;
    /**
     * A Java field name cannot start with a digit, so Gson maps the key "110" here; "200" is
     * mapped the same way below.
     */
    @SerializedName("110")
    String img_110;
    @SerializedName("200")
    String img_200;

    public String getHash() {
        return hash;
    }

    public String getImg_110() {
        return img_110;
    }

    public String getImg_200() {
        return img_200;
    }

    public String getOriginal() {
        return original;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setImg_110(String img_110) {
        this.img_110 = img_110;
    }

    public void setImg_200(String img_200) {
        this.img_200 = img_200;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
