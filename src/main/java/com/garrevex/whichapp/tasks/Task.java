/*
 * Contract for serializable background jobs run against the service, with a failure hook.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.services.WhichAppService;

import java.io.Serializable;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface Task extends Serializable {
	/**
	 * Implementations use this to queue a retry or to report completion.
	 */
	public abstract void onFalureOperation();
	
	public abstract void execute(WhichAppService whichAppService) throws InterruptedException, SmackException, XMPPException;
}
