package com.garrevex.whichapp.listeners;

public interface FeedbackAlertListener {
    /**
     * Called with the alert id and whether the feedback was positive.
     */
    void feedbackAlertMethod(int id, boolean positiveFeedback);
}
