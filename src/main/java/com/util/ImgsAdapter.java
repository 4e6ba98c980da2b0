/*
 * Shows square thumbnails of a fixed width for HistoryImageListActivity. Each image is loaded
 * through ImageLoadUtil, and the decoded bitmaps are cached in an array indexed by position.
 * Long-pressing an image passes its position to the activity's notifyChanged.
 */
package com.util;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ralvero.app.lsxj.HistoryImageListActivity;
import ralvero.app.lsxj.R;

public class ImgsAdapter extends BaseAdapter {
	
	public Bitmap[] bitmaps;
	HistoryImageListActivity act;
	List<String> data;
	ImageLoadUtil util;
	List<View> holderlist;
	ImageView imageView;
	int width = 50;
	
	public ImgsAdapter(HistoryImageListActivity act,List<String> data,int width) {
		this.act = act;
		this.data = data;
		this.width = width;
		// bitmaps gets one slot per item in data as given here, and getView indexes it by
		// position, so it assumes data keeps this size.
		this.bitmaps = new Bitmap[data.size()];
		util = new ImageLoadUtil(act.getApplicationContext());
		holderlist = new ArrayList<View>();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A new row is inflated on every call and the passed-in view is not reused, so the shown
		// image comes only from the bitmaps cache or a fresh load.
		view = LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.item_history_img, null);
		imageView = (ImageView)view.findViewById(R.id.imageView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A missing bitmap starts a load whose callback fills bitmaps[position]; later calls for
		// that position then reuse the cached bitmap.
		if (bitmaps[position] == null) {
			util.imgExcute(imageView, new ImgClallBackLisner(position), data.get(position));
		}else {
			imageView.setImageBitmap(bitmaps[position]);
		}
		imageView.setOnLongClickListener(new OnPhotoClick(position));
		return view;
	}
	
	/**
	 * 捕捉照片事件
	 *
	 */
	class OnPhotoClick implements View.OnLongClickListener{
		int position;
		public OnPhotoClick(int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View arg0) {
			act.notifyChanged(position);
			return true;
		}
	}
	
    /**
     * 下载图片回调
     *
     */
    public class ImgClallBackLisner implements ImgCallBack{
    	int num;
    	public ImgClallBackLisner(int num) {
			this.num = num;
		}
		@Override
		public void resultImgCall(ImageView imgView, Bitmap bitmap) {
			// Stores the bitmap in the shared cache before showing it, so rows created later for
			// this position skip loading.
			bitmaps[num] = bitmap;
			imgView.setImageBitmap(bitmaps[num]);
		}
    }
}
