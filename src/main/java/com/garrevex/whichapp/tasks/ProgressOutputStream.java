/*
 * Output stream for the upload body that counts bytes written and broadcasts a progress value
 * whenever it changes. It stops the upload once the owning MessageSendTask is canceled.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.receiver.BroadcastSender;

import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends TaskOutputStream {
    private long bytesWritten = 0;
    private WrappedEntity entity;
    private int lastPercent = -1;
    private int percent = 0;

    public ProgressOutputStream(WrappedEntity wrappedEntity, OutputStream outputStream) {
        super(outputStream);
        this.entity = wrappedEntity;
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        // On cancel nothing more is written: the stream is closed and the request aborted, which
        // makes the pending httpClient.execute in postFile throw.
        if (this.entity.task.canceled) {
            if (this.out != null) {
                this.out.close();
            }
            if (this.entity.uriRequest != null) {
                this.entity.uriRequest.abort();
            }
            if (this.entity.client != null) {
                this.entity.client.getConnectionManager().shutdown();
                return;
            }
            return;
        }
        this.out.write(buffer, offset, count);
        this.bytesWritten += count;
        if (this.entity.length <= 0) {
            this.percent = 0;
        } else {
            // Example: length 1000 with 500 bytes written gives 500 * 39 / 1000 = 19.
            this.percent = (int) ((this.bytesWritten * 39) / this.entity.length);
        }
        // Only a change of value is broadcast, so repeated writes within one step send nothing.
        if (this.percent != this.lastPercent) {
            BroadcastSender.getInstance().sendResult("ProgressUpdate " + this.entity.label + " " + this.percent, "com.garrevex.newwhichapp.MESSAGES_UPDATE");
            this.lastPercent = this.percent;
        }
    }
}
