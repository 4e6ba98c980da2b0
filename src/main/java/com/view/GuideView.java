/*
 * Shows a series of overlay guide pages. The constructor inflates a container, hides each child
 * and queues them in layout order, then adds the container to the window with the first page
 * visible. Each tap on the container hides the front page and shows the next one. A tap while only
 * one page is left removes the overlay and calls the subclass's last().
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.Queue;

import ralvero.app.lsxj.R;

public abstract class GuideView {
	/**
	 * 装载所有引导图层的队列,每次调用poll队首出列,show
	 */
	public Queue<View> queueViews = new LinkedList<View>();

	ViewGroup views;

	public GuideView(Context context, WindowManager manager) {
		views = (ViewGroup) View.inflate(context, R.layout.guide, null);
		for (int i = 0; i < views.getChildCount(); i++) {
			View view = views.getChildAt(i);
			view.setVisibility(View.GONE);
			queueViews.offer(view);
		}
		show(context, manager);
	}

	public abstract void last();

	/**
	 * 开始显示第一个图层
	 * 
	 * @param context
	 * 
	 * @param manager
	 */
	public void show(Context context, final WindowManager manager) {
		/*
		 * 点击进入下一个引导图层 最后结束
		 */
		views.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one page left, the tap ends the guide instead of polling the queue, so that
				// last page stays visible until the overlay is removed.
				if (queueViews.size() == 1) {
					manager.removeView(views);
					last();
				} else {
					nextGuide();
				}
			}
		});

		// 把自定义好的xml添加到view上
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
		// An alpha of 0.8 makes the whole overlay partly see-through over the app beneath it.
		layoutParams.alpha = 0.8f;
		layoutParams.format = PixelFormat.RGBA_8888;
		manager.addView(views, layoutParams);
		// 第一个图层显示出来
		queueViews.peek().setVisibility(View.VISIBLE);
	}

	public void nextGuide() {
		queueViews.poll().setVisibility(View.GONE);
		if (!queueViews.isEmpty()) {
			queueViews.peek().setVisibility(View.VISIBLE);
		}
	}
}
