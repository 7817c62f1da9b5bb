package com.garrevex.whichapp.tasks;

/**
 * JSON payload for a queued receipt retry. The field names define the JSON keys.
 */
public class ReceiptPayload {
    private String from;
    private String packetId;
    private String thread;
    private String to;

    /**
     * Parameter order is packetId, to, from, thread, which differs from ReceiptTask's order.
     */
    ReceiptPayload(String packetId, String to, String from, String thread) {
        this.packetId = packetId;
        this.to = to;
        this.from = from;
        this.thread = thread;
    }

    public String getFrom() {
        return this.from;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public String getThread() {
        return this.thread;
    }

    public String getTo() {
        return this.to;
    }
}
