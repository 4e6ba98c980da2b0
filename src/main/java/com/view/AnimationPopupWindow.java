/*
 * Runs a frame animation kept in one static AnimationDrawable shared by all callers, and can spin
 * an image with a rotate animation. start and stop both act on that single shared drawable, and
 * stop halts whichever drawable start stored last.
 */
package com.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimationPopupWindow {
	 static AnimationDrawable animationDrawable = null;
	/**
	 * 动画结束的监听事件
	 * 
	 */
	public static interface AnimationEndListener {
		void onRequest();
		
	}
	public static abstract class EndListener implements AnimationEndListener{
		
	}
	public static void start(ImageView view) {
		// A second start call while the stored drawable is running does nothing, even when it is
		// given a different view.
		if (animationDrawable == null||!animationDrawable.isRunning()) {
			animationDrawable = (AnimationDrawable) view.getDrawable();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
			AnimationSet as = new AnimationSet(true);
			view.setAnimation(as);
			as.startNow();
			return;
		} 

	}
	public static void stop() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		} 
	}
	
	public static void loadingRotate(ImageView loadingIm){
		RotateAnimation rotate=new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotate.setDuration(1000);
		// A repeat count of 100 gives 101 one-second turns, about 101 seconds, and then the
		// spinning stops.
		rotate.setRepeatCount(100);
		loadingIm.startAnimation(rotate);
	}

}
