/*
 * Reply carrying a description text alongside the code inherited from Response.
 */
package com.garrevex.whichapp.json;

public class RegOne extends Response {

    String description;

    public String getDescription() {
        return description;
    }
}
