/*
 * Holds one pin string, given to the constructor and read back.
 */
package com.garrevex.whichapp.json;

public class SmsData {

    String pin;

    public SmsData(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
