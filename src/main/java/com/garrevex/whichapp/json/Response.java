/*
 * Base reply holding one code string, read and written through accessors.
 */
package com.garrevex.whichapp.json;

public class Response {

    String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
