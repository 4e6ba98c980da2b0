/*
 * A pull-to-refresh container. The header inflated in the constructor becomes child 0 and is laid
 * out above the visible area, while later children are laid out from the top edge. Touch moves
 * scroll the whole group to reveal the header, and the state switches between pull-down and let-go
 * at half the header height. Releasing in let-go starts the refresh, which scrolls until the full
 * header shows and notifies the listener. complate must then be called to show the done text and
 * scroll back. The state, y and the Scroller are shared by the intercept and touch handlers.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import ralvero.app.lsxj.R;

/**
 * 继承与ViewGroup.
 * 用于listview可下拉刷新更新数据，只需将此view嵌套在listview上一层即可.
 */
public class RefreshView extends ViewGroup {
	/**头部布局状态，正常、下拉刷新、放开刷新、正在刷新**/
	public static final int normal=0,state_pull_down=1,state_let_go=2,state_refresh=3;
	// 头部布局
	View headView;
	TextView title;
	ProgressBar bar;
	Scroller mScroller;
	/**
	 * This is the last touch Y, shared by onInterceptTouchEvent and onTouchEvent, so each move is
	 * measured from the previous event.
	 */
	float y;
	int mode=0;
	int state=normal;
	public int getState() {
		return state;
	}
	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = View.inflate(context, R.layout.refresh, null);
		addView(headView, 0);
		title = (TextView) headView.findViewById(R.id.tv);
		bar = (ProgressBar) headView.findViewById(R.id.progressBar);
		mScroller=new Scroller(context);
	}

	int height;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The header is measured but left out of the height, because onLayout places it above the
		// top edge.
		height = 0;
		for (int i = 1; i < getChildCount(); i++) {
			height += getChildAt(i).getMeasuredHeight();
		}
		setMeasuredDimension(widthMeasureSpec, height);
	}

	// 拖动时执行
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While refreshing, gestures go to the base handler, so no drag can change the state until
		// complate resets it.
		if (state == state_refresh) {
			return super.onTouchEvent(event);
		}

		int dy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			float tempY = event.getY();
			// A positive dy means the finger moved up. For example, a move from 200 to 230 gives
			// -30, and scrollBy(0, -30) pulls the content down by 30 to reveal more of the header.
			dy = (int) (y - tempY);
			// Moves of one pixel or less are skipped, but y still advances, so they are dropped
			// rather than added up.
			if (Math.abs(dy) > 1) {
				// Moves are applied only while scrollY is zero or negative. A move that pushes it
				// above zero leaves it there for the rest of the gesture.
				if (getScrollY() <= 0) {
					scrollBy(0, dy);
					updateState();
					update();
				}
			}
			y = tempY;
			break;

		case MotionEvent.ACTION_UP:
			// Releasing short of half the header returns to normal, which scrolls back after 700
			// ms. Releasing past half the header starts the refresh.
			if (state == state_pull_down) {
				state = normal;
			}else if (state == state_let_go) {
				state = state_refresh;
			}
			update();

			break;
		}

		return true;
	}
	/**
	 * 分发事件：正在刷新时拦截所有事件；内容已在顶部且下拉超过10px时拦截，交由本view处理，
	 * 否则交给子view（listview或者gridview）处理
	 * **/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting during a refresh takes every gesture away from the content child, and
		// onTouchEvent hands it to the base handler, so the content cannot be touched until
		// complate.
		if (state == state_refresh) {
			return true;
		}
		int dy;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			float tempY = ev.getY();
			dy = (int) (y - tempY);
            // The check is per move event, not cumulative. A move from 200 to 215 gives -15, so
            // this view takes the gesture, unless the content can still scroll up itself.
            if (dy<-10 && !getChildAt(1).canScrollVertically(-1)) {
				return true;
			}
			y=tempY;
			break;
		}
		return false;
	}
	//手动刷新
	public void refresh(){
		// A manual refresh does not call the listener; only a release in the let-go state does.
		onRefresh();
	}

	private void updateState() {
		// With an 80-pixel header, a scrollY of -50 gives let-go and -30 gives pull-down. Exactly
		// -40 keeps the previous state, because neither strict comparison matches.
		if (Math.abs(getScrollY()) > headView.getMeasuredHeight() / 2) {
			state = state_let_go;
		} else if (Math.abs(getScrollY()) < headView.getMeasuredHeight() / 2){
			state = state_pull_down;
		}
	}

	private void update() {
		switch (state) {
		case normal:
			// The normal case serves both a cancelled pull and complate. The bar is hidden and the
			// view scrolled home only after 700 ms, so this text stays visible for that long.
			title.setText("刷新成功");
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					bar.setVisibility(View.GONE);
					smoothScrollTo(0, 0);
					
				}
			}, 700);
			break;
		case state_pull_down:
			title.setText("下拉刷新");
			break;
		case state_let_go:
			title.setText("放手刷新");
			break;
		case state_refresh:
			// onRefresh sets the state to refresh and starts the scroll to the full header before
			// the listener runs.
			onRefresh();
			if (onRefreshListener!=null) {
				onRefreshListener.onRefresh();
			}
			break;

		default:
			break;
		}

	}

	private void onRefresh() {
		title.setText("正在刷新");
		bar.setVisibility(View.VISIBLE);
		// Scrolling to minus the header height brings the header's top to the view's top, since
		// onLayout places the header from minus its height to 0.
		smoothScrollTo(0, -headView.getMeasuredHeight());
		state = state_refresh;
	}
	/**
	 * 加载数据完毕时，复位初始状态.
	 * 与下拉刷新相对
	 */
	public void complate(){
		// complate must follow each refresh; until it is called, both touch handlers keep the view
		// locked in the refresh state.
		state=normal;
		update();
	}
	// 指定放置控件的位置

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The header spans from minus its height to 0, so it is seen only while scrollY is
		// negative.
		headView.layout(0, -headView.getMeasuredHeight(), r - l, 0);

		for (int i = 1; i < getChildCount(); i++) {

			View view = getChildAt(i);
			view.layout(0, 0, r - l, view.getMeasuredHeight());
		}

	}

	public void smoothScrollTo(int fx, int fy){
        // Offsets are measured from where the view is now, which a drag may have moved.
        int dx = fx - getScrollX();
        int dy = fy - getScrollY();
        smoothScrollBy(dx, dy);
 }
    public void smoothScrollBy(int dx, int dy){
    	//设置mScroller的滚动偏移量
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        invalidate();//这里必须调用invalidate()才能保证computeScroll()会被调用，否者不一定会刷新界面，看不到滚动效果
 }
    @Override
    public void computeScroll() {
           //先判断mScroller滚动是否完成
           if (mScroller.computeScrollOffset()) {
 
                  //这里调用View的scrollTo()完成实际的滚动
                 scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
 
               //必须调用该方法，否则不一定能看到滚动效果
                 invalidate();
        }
            super.computeScroll();
  }
    private OnRefreshListener onRefreshListener;
 
	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	/**
	 * 下拉刷新时真正要执行的操作.
	 */
	public interface OnRefreshListener{
		public void onRefresh();
	}
}
