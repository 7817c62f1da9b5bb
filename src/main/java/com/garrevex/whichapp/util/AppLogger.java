/*
 * Static holder for app-wide settings, action names, paging and retry numbers, and the XMPP and
 * HTTP host names; the HTTP base URL is built from a scheme and a host.
 */
package com.garrevex.whichapp.util;

public final class AppLogger {
	
	public static String addMemberAction = "addMemberGroup";
	public static String removeMemberAction = "removeMemberGroup";
	public static String deleteContactAction = "deleteContact";
	public static String photoGroupUpdateAction = "photoGroupUpdate";
	public static boolean debugMode = false;
	public static boolean verboseMode = false;
	public static String xmppHost = "messages.chatservice.example";
	public static String deviceType = "androidphone";
	/**
	 * Evaluated once at class load from getHostXmpp, giving "conference." followed by the XMPP
	 * host; later changes to xmppHost do not reach it.
	 */
	public static String conferenceDomain = "conference." + getHostXmpp();
	public static int pageSize = 20;
	public static int maxRetries = 2;
	
	// Logging is disabled: the log methods do nothing.
	public static void logD(String tag, String msg, Class<?> classe ){
	}
	
	public static void logI(String tag, String msg, Class<?> classe ){
	}
	
	public static void logE(String tag, String msg, Class<?> classe ){
	}
	
	public static void logE(String tag, String msg, Exception e, Class<?> classe){
	}
	
	public static String getHostXmpp(){
		return "messages.chatservice.example";
	}
	
	public static String getHost() {
		return "services.chatservice.example";
	}

	public static String getCompleteHostScheme() {
		return "https://";
	}

	/**
	 * Joins scheme and host with no trailing slash, so callers append paths that start with "/".
	 */
	public static String getCompleteHost(){
		return getCompleteHostScheme() + getHost();
	}
}
