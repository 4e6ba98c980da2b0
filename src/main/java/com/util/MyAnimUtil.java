/*
 * Shakes a view sideways once as feedback.
 */
package com.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class MyAnimUtil {

	/**
	 * 左右晃动，提示输入有误
	 */
	public static void shake(View view) {
		TranslateAnimation anim = new TranslateAnimation(0, 10, 0, 0);
		// Five cycles in 500 ms: each 100 ms swing reaches 10 px on either side of the view's
		// place.
		anim.setInterpolator(new CycleInterpolator(5));
		anim.setDuration(500);
		view.startAnimation(anim);
	}
}
