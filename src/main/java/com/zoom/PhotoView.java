/*
 * An image view that drives its own matrix. fit() sets a centred, aspect-preserving fit and resets
 * the zoom factor to 1; pinch and double-tap multiply that matrix around a focus point;
 * single-finger moves pan it while zoomed. The scale field tracks zoom relative to the fit, not
 * the matrix's absolute scale, and every path updates both together so the 1 to 4 limit holds. Any
 * new drawable or new size runs fit() again, which drops the zoom and pan.
 */
package com.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看图用的ImageView：居中完整显示，双指缩放(1-4倍)，放大后可拖动，双击放大/还原
 */
public class PhotoView extends ImageView {

	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector tapDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Turns the gesture's factor into one that keeps the total within 1 to 4. At scale
				// 3.5 and factor 1.5 the wish is 5.25, clamped to 4, so f is 4 / 3.5, about 1.14.
				float f = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				zoom(f, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Acts as a toggle: when zoomed in it goes back to the fit, and at the fit it
				// doubles around the tap point.
				if (scale > 1f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	private void zoom(float f, float x, float y) {
		scale *= f;
		matrix.postScale(f, f, x, y);
		setImageMatrix(matrix);
	}

	/** 按比例居中显示整张图 */
	private void fit() {
		Drawable d = getDrawable();
		// matrix can be null when ImageView's constructor sets a drawable before this class's
		// field initializers have run. A zero width means no layout yet, and onSizeChanged will
		// fit again later.
		if (matrix == null || d == null || getWidth() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Pans only while zoomed and not mid-pinch. The offset is measured from the previous
		// event's point, which the lines below record for every event, including the down.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
		// 放大时自己处理拖动，不让外层ViewPager翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		// Consuming every event keeps the rest of the gesture coming to this view, so both
		// detectors see the whole sequence.
		return true;
	}
}
