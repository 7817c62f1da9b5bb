/*
 * Callback reporting a network action as an action code, a message code and optional extra values.
 */
package com.garrevex.whichapp.listeners;

public interface NetworkFeedbackListener {
    void feedBackNetworkMethod(int actionCode, int messageCode, Object... extra);
}
