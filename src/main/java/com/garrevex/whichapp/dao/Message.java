/*
 * Holds one row of the MESSAGE table as 29 plain fields with getters and setters and no logic of
 * its own. Every field except chatId is a boxed type, so null can stand for an unset value. chatId
 * is a primitive long that is 0 until set and can never be null. Values are stored and returned as
 * given: no setter checks ranges, formats or consistency between fields.
 */
package com.garrevex.whichapp.dao;

/**
 * Entity mapped to table "MESSAGE".
 */
public class Message {

    /**
     * Null until a key is assigned; a Message built with the no-argument constructor starts
     * without one.
     */
    private Long id;
    private String packetId;
    /**
     * incoming, read, isGhost, isLocation and ghostRemoved are Boolean, so each has three states.
     * Unboxing a null one in a condition throws NullPointerException.
     */
    private Boolean incoming;
    private Boolean read;
    /**
     * status and type are plain Integers; this class does not check their values.
     */
    private Integer status;
    private Integer type;
    private Boolean isGhost;
    /**
     * lifeInSecond is an Integer that may be null; no range or sign is enforced here.
     */
    private Integer lifeInSecond;
    private String mimeType;
    private String filePath;
    private String fileName;
    private String fileDownloadUrl;
    private Boolean isLocation;
    /**
     * longiture and latidude are Strings, so any text, including an empty string, is kept without
     * parsing.
     */
    private String longiture;
    private String latidude;
    private String body;
    private String locale;
    private String original;
    private String receipt;
    private String sender;
    private String name;
    private String roomName;
    /**
     * from and to are both Strings and sit next to each other in the constructor, so swapping
     * those two arguments compiles but stores each value in the other field.
     */
    private String from;
    private String to;
    /**
     * sentTimeStamp and receivedTimeStamp are Long while delayStamp is a String; this class does
     * no conversion between them.
     */
    private Long sentTimeStamp;
    private Long receivedTimeStamp;
    private String delayStamp;
    private Boolean ghostRemoved;
    /**
     * The only primitive field, so every Message has a chatId. It is 0 when the no-argument
     * constructor is used and nothing sets it.
     */
    private long chatId;

    /**
     * Leaves every boxed field null and chatId at 0.
     */
    public Message() {
    }

    /**
     * Takes the 29 values in field order. Several neighbours share a type, such as the String run
     * from longiture to to, so the compiler does not catch misordered arguments.
     */
    public Message(Long id, String packetId, Boolean incoming, Boolean read, Integer status, Integer type, Boolean isGhost, Integer lifeInSecond, String mimeType, String filePath, String fileName, String fileDownloadUrl, Boolean isLocation, String longiture, String latidude, String body, String locale, String original, String receipt, String sender, String name, String roomName, String from, String to, Long sentTimeStamp, Long receivedTimeStamp, String delayStamp, Boolean ghostRemoved, long chatId) {
        this.id = id;
        this.packetId = packetId;
        this.incoming = incoming;
        this.read = read;
        this.status = status;
        this.type = type;
        this.isGhost = isGhost;
        this.lifeInSecond = lifeInSecond;
        this.mimeType = mimeType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileDownloadUrl = fileDownloadUrl;
        this.isLocation = isLocation;
        this.longiture = longiture;
        this.latidude = latidude;
        this.body = body;
        this.locale = locale;
        this.original = original;
        this.receipt = receipt;
        this.sender = sender;
        this.name = name;
        this.roomName = roomName;
        this.from = from;
        this.to = to;
        this.sentTimeStamp = sentTimeStamp;
        this.receivedTimeStamp = receivedTimeStamp;
        this.delayStamp = delayStamp;
        this.ghostRemoved = ghostRemoved;
        this.chatId = chatId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    /**
     * Returns the Boolean as stored, so an unset flag comes back as null.
     */
    public Boolean getIncoming() {
        return incoming;
    }

    public void setIncoming(Boolean incoming) {
        this.incoming = incoming;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsGhost() {
        return isGhost;
    }

    public void setIsGhost(Boolean isGhost) {
        this.isGhost = isGhost;
    }

    public Integer getLifeInSecond() {
        return lifeInSecond;
    }

    public void setLifeInSecond(Integer lifeInSecond) {
        this.lifeInSecond = lifeInSecond;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public Boolean getIsLocation() {
        return isLocation;
    }

    public void setIsLocation(Boolean isLocation) {
        this.isLocation = isLocation;
    }

    public String getLongiture() {
        return longiture;
    }

    public void setLongiture(String longiture) {
        this.longiture = longiture;
    }

    public String getLatidude() {
        return latidude;
    }

    public void setLatidude(String latidude) {
        this.latidude = latidude;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Returns null when no sent time was stored; the value is passed back unchanged.
     */
    public Long getSentTimeStamp() {
        return sentTimeStamp;
    }

    public void setSentTimeStamp(Long sentTimeStamp) {
        this.sentTimeStamp = sentTimeStamp;
    }

    public Long getReceivedTimeStamp() {
        return receivedTimeStamp;
    }

    public void setReceivedTimeStamp(Long receivedTimeStamp) {
        this.receivedTimeStamp = receivedTimeStamp;
    }

    public String getDelayStamp() {
        return delayStamp;
    }

    public void setDelayStamp(String delayStamp) {
        this.delayStamp = delayStamp;
    }

    public Boolean getGhostRemoved() {
        return ghostRemoved;
    }

    public void setGhostRemoved(Boolean ghostRemoved) {
        this.ghostRemoved = ghostRemoved;
    }

    /**
     * Unlike the other getters, this one never returns null; it returns 0 when no chat id was set.
     */
    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

}
