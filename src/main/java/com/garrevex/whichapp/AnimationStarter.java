/*
 * Runnable that starts the activity's fade-in animation on its status text view.
 */
package com.garrevex.whichapp;

final class AnimationStarter implements Runnable {
	private MainActivity activity;
	AnimationStarter(MainActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run() {
		activity.statusText.startAnimation(activity.fadeInAnimation);
	}

}
