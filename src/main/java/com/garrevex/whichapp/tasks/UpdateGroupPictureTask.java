/*
 * Task that asks the server whether a group has a newer picture and, on a code "100" answer,
 * downloads the img_200 image, stores it as a picture record and updates the group chat row with
 * the new URLs and hash. The local hash goes with the request, and the saved new hash is what the
 * next run sends. A CHAT_UPDATE broadcast carrying the jid tells listeners the group changed.
 */
package com.garrevex.whichapp.tasks;

import android.graphics.Bitmap;

import com.garrevex.whichapp.request.BaseTask;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.GroupImageJsn;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("serial")
public class UpdateGroupPictureTask implements Task {

	private static String LOG_TAG = UpdateGroupPictureTask.class.getSimpleName();
	/**
	 * Set only through setJid, which has to be called before execute runs.
	 */
	private String jid;

	@Override
	public void execute(WhichAppService whichAppService) {
		AppLogger.logD(LOG_TAG, "execute " + jid, UpdateGroupPictureTask.class);
		Chat chat = DatabaseManager.getInstance().getChat(jid);
		// Unknown jid: no request is made.
		if (chat == null) {
			AppLogger.logE(LOG_TAG, "chat non presente " + jid, UpdateGroupPictureTask.class);
			return;
		}
		
		String oldHash = chat.getHashImage();
		// A missing or empty hash is sent as "0", so the query becomes j=<jid>&h=0.
		if (oldHash == null || oldHash.isEmpty())
			oldHash = "0";
		
		String getPictureUrl = AppLogger.getCompleteHost()+ "/GetGroupImage.aspx";
		String response = "";
		String params = "j=" + jid + "&h=" + oldHash;
		
		response = HttpExecutor.getInstance().executeGet(getPictureUrl, params, BaseTask.defaultResponse);
		AppLogger.logD(LOG_TAG, response, UpdateGroupPictureTask.class);
		GroupImageJsn groupJsn = AppUtils.getObjectFromJson(response, GroupImageJsn.class);
		if (groupJsn.getCode().equals("100")){
			
			// getBitmapFromURL returns null on an I/O error, so a failed download leaves the chat
			// unchanged.
			Bitmap image = BitmapUtils.getBitmapFromURL(groupJsn.getImg_200());
			if (image != null && chat != null){
				
				Bitmap copyBitmap = Bitmap.createBitmap(image);
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG setting.
				copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				ProfilePicture profilePicture = new ProfilePicture();
				profilePicture.setPicture(byteArray);
				chat.setPicture(profilePicture.getId());
				chat.setImg_110(groupJsn.getImg_110());
				chat.setImg_200(groupJsn.getImg_200());
				chat.setImg_original(groupJsn.getOriginal());
				// The picture row is written before the chat row that refers to it.
				DatabaseManager.getInstance().insertOrUpdateContactPicture(profilePicture);
				
				chat.setProfilePicture(profilePicture);
				// Storing the server's hash makes the next run send it instead of the old one.
				chat.setHashImage(groupJsn.getHash());
				DatabaseManager.getInstance().insertOrUpdateChat(chat);
				
				BroadcastSender.getInstance().sendResult("chatGroupUpdated " + jid, "com.garrevex.newwhichapp.CHAT_UPDATE");
			}
		}
	}

	@Override
	public void onFalureOperation() {
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}

}
