/*
 * Downloads a message's attachment over HTTP into a media folder chosen by its mime type. Every
 * status change is saved to the database and announced by broadcast. The status moves to
 * DOWNLOADING and then to RECEIVED, with the path and name set once the copy finishes. An
 * unsupported type or any exception marks the message ERROR instead. Progress broadcasts are sent
 * while the bytes are copied.
 */
package com.garrevex.whichapp.tasks;

import android.os.AsyncTask;

import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.SmackException.NotConnectedException;

public class FileDownloadTask {

	private static String logTag = FileDownloadTask.class.getSimpleName();
	private Message message;

	public FileDownloadTask(Message message) {
		this.message = message;
	}

	public void execute(AsyncTask fileDownloadTask) throws NotConnectedException {

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(message.getFileDownloadUrl());
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// This is -1 when the server gives no length, and the progress broadcasts below are
			// then skipped.
			int fileLength = connection.getContentLength();
			input = connection.getInputStream();
			String root;

			// FileUtils.getType codes select the folder: 26 for images, 27 for video and 28 for
			// audio. Any other code marks ERROR and returns before a file is created, and the
			// finally block still closes the input and disconnects.
			switch (FileUtils.getType(message.getMimeType())) {
			case 26:
				root = FileUtils.getMediaWhichappImgFolder();
				break;
			case 27:
				root = FileUtils.getMediaWhichappVideoFolder();
				break;
			case 28:
				root = FileUtils.getMediaWhichappAudioFolder();
				break;
			default:
				message.setStatus(MessageStatus.ERROR.ordinal());
				saveAndNotify();
				AppLogger.logE(logTag, "RESULT_UPLOAD_FILE extension errore", FileDownloadTask.class);
				return;
			}

			// The file is named with the current time in milliseconds, with the message's mime
			// type string as its extension, for example "12345.jpg" when that string is "jpg".
			String fileName = System.currentTimeMillis() + "." + message.getMimeType();
			File myDir = new File(root);
			if (!myDir.exists()) {
				// The result of mkdirs is not checked. If the folder is still missing,
				// FileOutputStream throws and the catch block marks the message ERROR.
				myDir.mkdirs();
			}
			output = new FileOutputStream(root + "/" + fileName);
			message.setStatus(MessageStatus.DOWNLOADING.ordinal());
			saveAndNotify();

			byte data[] = new byte[4096];
			long total = 0;
			int count, progress;
			int lastProgress = -1;

			while ((count = input.read(data)) != -1) {
				if (isCancelled()) {
					input.close();
					message.setStatus(MessageStatus.CANCEL.ordinal());
				}
				total += count;
				if (fileLength > 0) {
					// Progress is scaled to the range 0 to 39. For example, with 500 of 1000 bytes
					// read, the result is 500*39/1000 = 19. The long arithmetic keeps total*39
					// from overflowing on large files.
					progress = (int) ((total * 39) / fileLength);
					// Broadcasts only when the scaled value changes, so there is one update per
					// step rather than one per 4 KB chunk. The first chunk always broadcasts,
					// because lastProgress starts at -1.
					if (lastProgress != progress) {
						BroadcastSender.getInstance().sendResult("ProgressUpdate " + message.getBody()+" "+progress, "com.garrevex.newwhichapp.MESSAGES_UPDATE");
					}
					lastProgress = progress;
				}

				output.write(data, 0, count);
			}

			// The path is recorded only after the whole stream has been copied.
			message.setFilePath(root + "/" + fileName);
			message.setFileName(fileName);
			message.setStatus(MessageStatus.RECEIVED.ordinal());
			saveAndNotify();

		} catch (Exception e) {
			AppLogger.logE(logTag, e.toString(), e, FileDownloadTask.class);

			message.setStatus(MessageStatus.ERROR.ordinal());
			saveAndNotify();

		} finally {
			// Runs on every path, including the early return for an unsupported type.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Returns false here, so the check in the read loop never triggers.
	 */
	public boolean isCancelled() {
		return false;
	}

	public void onFalureOperation() {
		AppLogger.logE(logTag, "onFalureOperation", FileDownloadTask.class);
		message.setStatus(MessageStatus.ERROR.ordinal());
		saveAndNotify();
	}

	/**
	 * The broadcast always carries the RECEIVED status name, whatever status was just saved.
	 * Receivers therefore learn that the message changed, but not its new status, from this
	 * broadcast.
	 */
	private void saveAndNotify() {
		DatabaseManager.getInstance().insertOrUpdateMessage(message);

		BroadcastSender.getInstance().sendResult(MessageStatus.RECEIVED.toString(), "com.garrevex.newwhichapp.MESSAGES_UPDATE");
	}

}
