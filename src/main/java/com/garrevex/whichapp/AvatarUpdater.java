/*
 * Applies a scaled avatar on the UI thread. Only when the loader's two positions match does it
 * cache the bitmap under the chat's jid and show it in the avatar view.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.view.View;

final class AvatarUpdater implements Runnable {
	@Override
	public final void run() {
		if (loader.position == loader.expectedPosition) {
			 loader.adapter.chatsActivity.bitmapCache.put(loader.chat.getJidTo(), bitmap);
			 loader.avatarView.setImageBitmap(bitmap);
			 loader.avatarView.setVisibility(View.VISIBLE);
		}
	}
	private AvatarLoader loader;
	private Bitmap bitmap;
	AvatarUpdater(AvatarLoader avatarLoader, Bitmap bitmap) {
		this.loader = avatarLoader;
		this.bitmap = bitmap;
	}
}
