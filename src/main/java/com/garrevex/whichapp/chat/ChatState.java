/*
 * Process-wide holder for chat data passed between screens. Most getters (ghost mode, group
 * contacts, placeholder bytes, picture to show, download URL, user profiles) hand a value over
 * only once: they return it and clear the field, so a second call gets null or false. currChat,
 * tempUser and numberMapping are plain get and set. Tasks are queued per operation id; only
 * addOperations and getAndRemove are synchronized.
 */
package com.garrevex.whichapp.chat;

import android.graphics.Bitmap;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.json.UserProfile;
import com.garrevex.whichapp.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ChatState {
	private static ChatState instance;
	private Map<String, String> numberMapping;
	private Map<Long, LinkedList<Task>> operations;
	private User tempUser;
	private boolean ghostMode;
	private String currChat;
	private UserProfile[] userProfiles; 


	private ArrayList<Contact> groupContactsToChoose;


	private byte[] placeHolderByte;
	private Bitmap toShowPicture;
	private String urlToDownloadPicture;
	public Bitmap picture;
	private ChatState() { 
		this.operations = new HashMap<Long, LinkedList<Task>>();
		ghostMode = false;
	}
	public synchronized void addOperations(long operationId, Task task) {
		// Tasks queued in the same millisecond share the id; each start of the service takes one.
		if (!this.operations.containsKey(operationId))
			this.operations.put(operationId, new LinkedList<Task>());
		this.operations.get(operationId).add(task);
	}
	/**
	 * Takes tasks first in, first out. For example, with two tasks under id 5, the first call
	 * keeps the key and returns the first task; the second call sees size 1, removes the key and
	 * returns the second; a third call returns null.
	 */
	public synchronized Task getAndRemove(long operationId) {
		LinkedList<Task> tasks = this.operations.get(operationId);
		if (tasks == null)
			return null;
		if (tasks.size() == 1)
			this.operations.remove(operationId);
		return tasks.poll();
	}
	
	public String getCurrChat(){
		return currChat;
	}
	
	/**
	 * Reading ghost mode also turns it off, so it applies to one reader only.
	 */
	public boolean getGhostMode(){
		boolean ghost = ghostMode;
		ghostMode = false;
		return ghost;
	}
	
	public ArrayList<Contact> getGroupContactsToChoose() {
		ArrayList<Contact> r = groupContactsToChoose;
		groupContactsToChoose = null;
		return r;
	}
	
	public Map<String, String> getNumberMapping() {
		return numberMapping;
	}
	
	public byte[] getPlaceHolderByte(){
		byte[] r = placeHolderByte;
		placeHolderByte = null;
		return r;
	}
	
	public User getTempUser(){
		return tempUser;
	}
	
	public Bitmap getToShowPicture() {
		Bitmap r = toShowPicture;
		toShowPicture = null;
		return r;
	}
	
	public String getUrlToDownloadPicture(){
		String r = urlToDownloadPicture;
		urlToDownloadPicture = null;
		return r;
	}
	
	public UserProfile[] getUserProfiles() {
		UserProfile[] r = userProfiles;
		userProfiles = null;
		return r;
	}

	/**
	 * Creates the single instance on the first call.
	 */
	public static ChatState getInstance() {
		if (instance == null) {
			instance = new ChatState();
		}
		return instance;
	}


	public void setCurrChat(String jid){
		currChat = jid;
	}
	
	public void setGhostMode(boolean ghost){
		ghostMode = ghost;
	}
	
	public void setGroupContactsToChoose(ArrayList<Contact> contactsList) {
		this.groupContactsToChoose = contactsList;
	}
	
	public void setNumberMapping(Map<String, String> numberMapping) {
		this.numberMapping = numberMapping;
	}
	
	public void setPlaceHolderByte(byte[] bytes){
		placeHolderByte = bytes;
	}
	
	public void setTempUser(User newUser){
		tempUser = newUser;
	}
	
	public void setToShowPicture(Bitmap toShowPicture) {
		this.toShowPicture = toShowPicture;
	}
	
	public void setUrlToDownloadPicture(String url){
		urlToDownloadPicture = url;
	}
	
	public void setUserProfiles(UserProfile[] userProfiles) {
		this.userProfiles = userProfiles;
	}
	
}
