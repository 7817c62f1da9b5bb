/*
 * Holds the sender, recipient and packet id of an acknowledgement, which AckTask turns into JSON
 * when it queues a failed ack for retry.
 */
package com.garrevex.whichapp.tasks;

public class AckPayload {
    private String from;
    private String packetId;
    private String to;

    AckPayload(String from, String to, String packetId) {
        this.from = from;
        this.to = to;
        this.packetId = packetId;
    }

    public String getFrom() {
        return this.from;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public String getTo() {
        return this.to;
    }
}
