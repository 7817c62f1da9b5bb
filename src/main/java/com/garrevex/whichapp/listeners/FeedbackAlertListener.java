package com.garrevex.whichapp.listeners;

public interface FeedbackAlertListener {
    /**
     * Called with the alert id and whether the alert was cancelled (its negative button).
     */
    void feedbackAlertMethod(int id, boolean cancelled);
}
