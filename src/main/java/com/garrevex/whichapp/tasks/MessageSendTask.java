/*
 * Delivers one chat message over XMPP, first uploading its file over HTTP when the message has a
 * MIME type and no body. execute skips messages the database already records as received, sent or
 * canceled. Otherwise it sends the packet directly, or calls postFile, whose multipart body is
 * streamed through WrappedEntity and ProgressOutputStream. The canceled flag, set by
 * CancelReceiver from a broadcast, is read by that stream and by postFile to stop the upload. A
 * successful send moves the stored message to ACK_WAITING and a failure marks it ERROR; both
 * broadcast a messages update.
 */
package com.garrevex.whichapp.tasks;

import android.util.Log;

import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.SpecialMessages;
import com.garrevex.whichapp.whichappPacket.BlockedExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;

/**
 * Sends one stored chat message, uploading its file first when it has one. It registers for the
 * cancel broadcast as soon as it is built, so a cancel can arrive before execute runs, and
 * unregisters when execute or onFalureOperation ends.
 */
public class MessageSendTask implements Task {
    static String logTag = "SendMessageTask";
    private CancelReceiver cancelReceiver;
    /**
     * Only CancelReceiver sets this to true; ProgressOutputStream reads it during the upload, and
     * postFile and execute read it afterwards.
     */
    boolean canceled;
    private org.jivesoftware.smack.packet.Message packet;
    /**
     * The message this task sends; execute and sendAndUpdateStatus change its status and body, and
     * GhostRemoveRunnable reads its lifetime.
     */
    Message storedMessage;

    public MessageSendTask(Message chatMessage, org.jivesoftware.smack.packet.Message msg) {
        this.canceled = false;
        this.storedMessage = chatMessage;
        this.packet = msg;
        this.cancelReceiver = new CancelReceiver(this);
        BroadcastSender.getInstance().register(this.cancelReceiver, "com.garrevex.newwhichapp.MESSAGES_CANCEL");
    }

    /**
     * Routes the packet by recipient and message kind, then records ACK_WAITING. Returns false
     * after onFalureOperation when the connection is down; send errors from Smack propagate to the
     * caller with no status change.
     */
    private boolean sendAndUpdateStatus(org.jivesoftware.smack.packet.Message message) throws XMPPException, NotConnectedException {
        boolean isBlockMessage = true;
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        // Status is stored as an enum ordinal, so it indexes MessageStatus.values() directly.
        AppLogger.logD(logTag, "tryToSendAndUpdateStatus 1)-->" + MessageStatus.values()[this.storedMessage.getStatus().intValue()].name() + ", message " + this.storedMessage.getBody(), MessageSendTask.class);
        if (connection.isConnected()) {
            boolean isSpecialMessage;
            // A recipient containing the conference domain goes through a multi-user chat that is
            // looked up or created. The special flag is set for anything SpecialMessages does not
            // treat as normal, and delivery receipt requests are stripped first.
            if (message.getTo().contains(AppLogger.conferenceDomain)) {
                MultiUserChat groupChat;
                if (SpecialMessages.isNormalMessage(this.storedMessage)) {
                    isSpecialMessage = false;
                } else {
                    isSpecialMessage = true;
                }
                groupChat = WhichAppChatManager.getInstance().getOrCreateMultiUserChat(this.storedMessage.getTo(), null, true, isSpecialMessage);
                message.setType(Type.groupchat);
                removeDeliveryReceipts(message);
                groupChat.sendMessage(message);
            } else {
                // A body containing "WHICHAPPBLOCK" marks a block message; a null body never
                // counts as one.
                if (this.storedMessage.getBody() == null || !this.storedMessage.getBody().contains("WHICHAPPBLOCK")) {
                    isBlockMessage = false;
                }
                if (isBlockMessage) {
                    removeDeliveryReceipts(message);
                    BlockedExtension blockedExtension = new BlockedExtension();
                    String locked = "0";
                    // Example: a block body that also contains "YES" sets locked to "1"; otherwise
                    // it stays "0".
                    if (this.storedMessage.getBody().contains("YES")) {
                        locked = "1";
                    }
                    blockedExtension.setLocked(locked);
                    message.addExtension(blockedExtension);
                    connection.sendPacket(message);
                } else if (SpecialMessages.isNormalMessage(this.storedMessage)) {
                    // Normal one-to-one messages go through a Chat for the recipient after
                    // removeResourcesIfExist; other special messages are sent as raw packets.
                    Chat chat = WhichAppChatManager.getInstance().getOrCreateChat(AppUtils.removeResourcesIfExist(this.storedMessage.getTo()));
                    String threadID = chat.getThreadID();
                    AppLogger.logD(logTag, threadID, MessageSendTask.class);
                    chat.sendMessage(message);
                } else {
                    connection.sendPacket(message);
                }
            }
            AppLogger.logD(logTag, "tryToSendAndUpdateStatus 2)-->" + MessageStatus.values()[this.storedMessage.getStatus().intValue()].name() + ", message " + this.storedMessage.getBody(), MessageSendTask.class);
            // The stored status becomes ACK_WAITING, and listeners get the SENT name as the result
            // string.
            this.storedMessage.setStatus(MessageStatus.ACK_WAITING.ordinal());
            DatabaseManager.getInstance().update(this.storedMessage);
            BroadcastSender.getInstance().sendResult(MessageStatus.SENT.toString(), "com.garrevex.newwhichapp.MESSAGES_UPDATE");
            AppLogger.logD(logTag, "->exeute ----- sent " + this.storedMessage, MessageSendTask.class);
            return true;
        } else {
            // A down connection is handled as a failure: status ERROR plus an ERROR broadcast.
            onFalureOperation();
            return false;
        }
    }

    /**
     * Removes every DeliveryReceiptRequest extension so the message goes out without asking for a
     * receipt.
     */
    private static void removeDeliveryReceipts(org.jivesoftware.smack.packet.Message message) {
        for (PacketExtension packetExtension : message.getExtensions()) {
            if (packetExtension instanceof DeliveryReceiptRequest) {
                message.removeExtension(packetExtension);
            }
        }
    }

    /**
     * Reads the whole response body line by line, rejoining with "\n" and trimming the ends.
     * Example: lines "a" and "b" give "a\nb"; an empty body gives "".
     */
    public static String getContent(org.apache.http.HttpResponse httpResponse) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
        String str = "";
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return str.trim();
            }
            str = str + line + "\n";
        }
    }

    @Override
    public void execute(WhichAppService whichAppService) throws XMPPException, NotConnectedException {
        String packetId = this.storedMessage.getPacketId();
        // Checks the database by packet id so a message already received, sent or canceled is not
        // sent twice; any other stored status, or no row at all, continues.
        Message message = DatabaseManager.getInstance().getMessage(packetId);
        if (message != null) {
            AppLogger.logD(logTag, "SENDING ALREADY STORED MESSAGE WHITH STATE -> " + MessageStatus.values()[message.getStatus().intValue()], MessageSendTask.class);
            if (message.getStatus().intValue() == MessageStatus.RECEIVED.ordinal() || message.getStatus().intValue() == MessageStatus.SENT.ordinal() || message.getStatus().intValue() == MessageStatus.CANCEL.ordinal()) {
                AppLogger.logD(logTag, "MESSAGE ALREADY SENT break " + message.getBody(), MessageSendTask.class);
                BroadcastSender.getInstance().unregister(this.cancelReceiver);
                return;
            }
        }
        String mimeType = this.storedMessage.getMimeType();
        boolean hasMimeType;
        // hasMimeType is true only for a non-empty MIME type.
        if (mimeType == null || mimeType.isEmpty()) {
            hasMimeType = false;
        } else {
            hasMimeType = true;
        }
        // No upload is needed when there is no MIME type or the body is already set. Example: a
        // file message whose body already holds "FILE:" and a URL is sent as is.
        if (!hasMimeType || (this.storedMessage.getBody() != null && !this.storedMessage.getBody().isEmpty())) {
            sendAndUpdateStatus(this.packet);
            BroadcastSender.getInstance().unregister(this.cancelReceiver);
            return;
        }
        String from = this.storedMessage.getFrom();
        String fileName = this.storedMessage.getFileName();
        String filePath = this.storedMessage.getFilePath();
        // postFile blocks this thread until the upload and its reply are done.
        String fileUrl = postFile(from, fileName, filePath);
        if (!fileUrl.isEmpty()) {
            AppLogger.logD(logTag, " urlFromServer--> " + fileUrl, MessageSendTask.class);
            // Example: URL "u" gives body "FILE:u" in both the outgoing packet and the stored
            // message.
            String body = "FILE:" + fileUrl;
            if (this.storedMessage.getIsGhost()) {
                // For a ghost message the removal timer starts when the upload completes, before
                // the message is sent.
                new Thread(new GhostRemoveRunnable(this)).start();
            }
            this.packet.setBody(body);
            this.storedMessage.setBody(body);
            this.storedMessage.setFileDownloadUrl(fileUrl);
            sendAndUpdateStatus(this.packet);
        } else if (this.canceled) {
            // An empty URL after a cancel stores CANCEL without a broadcast. An empty URL with no
            // cancel, such as a "url" field holding "", is treated as a failure.
            this.storedMessage.setStatus(MessageStatus.CANCEL.ordinal());
            DatabaseManager.getInstance().insertOrUpdateMessage(this.storedMessage);
        } else {
            onFalureOperation();
        }
        BroadcastSender.getInstance().unregister(this.cancelReceiver);
    }

    @Override
    public void onFalureOperation() {
        AppLogger.logD(logTag, "->onFalureOperation ----fail sending--> " + this.storedMessage, MessageSendTask.class);
        this.storedMessage.setStatus(MessageStatus.ERROR.ordinal());
        DatabaseManager.getInstance().insertOrUpdateMessage(this.storedMessage);
        BroadcastSender.getInstance().sendResult(MessageStatus.ERROR.toString(), "com.garrevex.newwhichapp.MESSAGES_UPDATE");
        BroadcastSender.getInstance().unregister(this.cancelReceiver);
    }

    /**
     * Uploads the file as multipart and returns the "url" field of the JSON reply. Returns "" if
     * canceled while the request ran. Any other exception, including I/O or JSON errors, is rethrown
     * unchanged rather than reported through onFalureOperation.
     */
    public String postFile(String sender, String fileName, String filePath) {
        try {
            String uploadUrl = AppLogger.getCompleteHost() + "/SendFile.aspx";
            org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(uploadUrl);
            File file = new File(filePath);
            org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(file);
            // contentLength covers only the file part, not the text parts of the multipart body.
            long contentLength = fileBody.getContentLength();
            org.apache.http.entity.mime.MultipartEntityBuilder multipartEntityBuilder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
            // Only jFrom, nFile and File carry values from this call; JID, jTo, j, ls and mid are
            // fixed literals.
            multipartEntityBuilder.addPart("jFrom", new org.apache.http.entity.mime.content.StringBody(sender));
            multipartEntityBuilder.addPart("JID", new org.apache.http.entity.mime.content.StringBody("JID"));
            multipartEntityBuilder.addPart("jTo", new org.apache.http.entity.mime.content.StringBody("jTo"));
            multipartEntityBuilder.addPart("j", new org.apache.http.entity.mime.content.StringBody("j"));
            multipartEntityBuilder.addPart("ls", new org.apache.http.entity.mime.content.StringBody("-1"));
            multipartEntityBuilder.addPart("mid", new org.apache.http.entity.mime.content.StringBody("mid"));
            multipartEntityBuilder.addPart("nFile", new org.apache.http.entity.mime.content.StringBody(fileName));
            multipartEntityBuilder.addPart("File", fileBody);
            HttpEntity multipartEntity = multipartEntityBuilder.build();
            // WrappedEntity gets this task, the request and the client, so the upload stream can
            // check canceled and abort them mid-transfer, labelling progress with the file name.
            httpPost.setEntity(new WrappedEntity(this, multipartEntity, contentLength, fileName, httpPost, httpClient));
            org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost);
            // A cancel that lands after the upload finished is still honored here: the reply is
            // dropped and "" returned.
            if (this.canceled) {
                AppLogger.logD(logTag, "postFile - canceled", MessageSendTask.class);
                httpClient.getConnectionManager().shutdown();
                return "";
            }
            String content = getContent(httpResponse);
            httpClient.getConnectionManager().shutdown();
            AppLogger.logD(logTag, "upload file " + fileName + " response --> " + content, MessageSendTask.class);
            // The UploadComplete broadcast goes out before the reply is parsed, so it is sent even
            // if parsing then fails.
            BroadcastSender.getInstance().sendResult("UploadComplete->" + fileName, "com.garrevex.newwhichapp.MESSAGES_UPDATE");
            Log.d(logTag, content);
            JSONObject responseJson = new JSONObject(content);
            // The reply must contain "code" and a string "url". A missing key throws JSONException
            // and a non-string url throws ClassCastException, both passed on by the catch below;
            // the value of code is not checked.
            responseJson.get("code");
            return (String) responseJson.get("url");
        } catch (Throwable throwable) {
            // A cancel aborts the request, which then throws.
            if (this.canceled) {
                return "";
            }
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the throwable leaves as
        // it is. The RuntimeException return type only lets callers write throw sneakyThrow(...),
        // since the method never returns.
        throw (T) thrown;
    }
}
