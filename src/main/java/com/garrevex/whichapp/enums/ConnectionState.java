/*
 * Connection stages, ordered from no connection up to an authenticated session.
 */
package com.garrevex.whichapp.enums;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    AUTHENTICATED
}
