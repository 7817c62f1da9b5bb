/*
 * States a message passes through, from creation and sending to delivery, error, cancel or
 * download.
 */
package com.garrevex.whichapp.enums;

public enum MessageStatus {
    CREATED,
    SENDING,
    SENT,
    RECEIVED,
    ERROR,
    CANCEL,
    DOWNLOADING,
    ACK_WAITING
}
