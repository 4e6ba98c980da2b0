/*
 * A two-state toggle view drawn by hand. Each click flips the state, repaints the track and knob,
 * then reports the new state to the listener. setSwitchState only stores and repaints, so setting
 * the state from code never calls the listener; onClick is the only path that notifies.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ralvero.app.lsxj.R;

/**
 * 开关：点击切换，开为主题色，关为灰色，并通知监听
 */
public class MySlipSwitch extends View implements View.OnClickListener {

	private boolean isSwitchOn;
	private OnSwitchListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setSwitchState(boolean on) {
		isSwitchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state is flipped first so the listener receives the new value, not the old one.
		setSwitchState(!isSwitchOn);
		if (listener != null) {
			listener.onSwitched(isSwitchOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 by 30 dp. resolveSize keeps an exact size given by the layout and caps the
		// wish at an at-most limit; at density 2 the wish is 100 by 60 px.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(isSwitchOn ? getResources().getColor(R.color.theme_color) : Color.LTGRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the right end when on and from the left end when
		// off, so it fits the track's rounded end. Its radius is 85% of half the height, leaving a
		// rim of track around it.
		canvas.drawCircle(isSwitchOn ? getWidth() - r : r, r, r * 0.85f, paint);
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
