/*
 * Lists every image in the media store in a grid, newest first, and lets the user tick up to
 * maxCount of them. Each cell shows a placeholder while Util decodes the file off the main thread.
 * Taps toggle paths in selected, which drives both the checkbox icons and the counter label, and
 * confirming hands selected to the product editor.
 */
package com.image.select;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.CommonUtil;
import com.util.PublicMethod;

import java.util.ArrayList;

import ralvero.app.lsxj.MyActivity;
import ralvero.app.lsxj.ProductEditActivity;
import ralvero.app.lsxj.R;

/**
 * 相册：列出手机里的图片，最多勾选4张，把路径以 files 交给产品编辑页
 */
public class ImgFileListActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final int maxCount = 4;
	private GridView gridView;
	private TextView emptyTv, right;
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; membership, not position, decides each cell's checkbox icon.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;
	private Util util;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_file_list);
		instantiateView(this);
		initHead(this, R.string.select_img, true, true, 0, R.string.sure);
		findViewById(R.id.left_action).setOnClickListener(this);
		findViewById(R.id.right_action).setOnClickListener(this);
		// Used as both sides of each cell: a 1080 px wide screen gives 360 px squares.
		width = PublicMethod.getPhoneWidth(this) / 3;
		util = new Util(this);
		// Must run before the adapter is attached, because getCount reads paths directly and
		// nothing later notifies the adapter of added paths.
		loadPaths();
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.img_file_list_item, null);
					view.findViewById(R.id.fimg).setLayoutParams(new RelativeLayout.LayoutParams(width, width));
				}
				final String path = paths.get(position);
				ImageView fimg = (ImageView) view.findViewById(R.id.fimg);
				fimg.setTag(path);
				// Clears whatever a recycled cell last showed. If the decode fails, the
				// placeholder stays.
				fimg.setImageResource(R.drawable.no_bu);
				util.imgExcute(fimg, new ImgCallBack() {
					public void resultImgCall(ImageView imageView, Bitmap bitmap) {
						// 复用的格子可能已换成别的图片
						if (bitmap != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}

					public void resultImgCall(Bitmap bitmap) {
					}

					public void resultImgCall(int i, Bitmap bitmap) {
					}
				}, path);
				((ImageView) view.findViewById(R.id.checkIv)).setImageResource(
						selected.contains(path) ? R.drawable.ico_checkbox_sel : R.drawable.ico_checkbox);
				return view;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setEmptyView(emptyTv);
		gridView.setOnItemClickListener(this);
		showCount();
	}

	/**
	 * 手机里的图片，新的在前
	 */
	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves paths empty, so the grid shows emptyTv instead.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null) {
				paths.add(path);
			}
		}
		cursor.close();
	}

	private void showCount() {
		right.setText("确定(" + selected.size() + "/" + maxCount + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Removing works even at the limit; only adding is blocked. With four chosen, tapping a
		// fifth shows the toast and returns before any redraw, while tapping one of the four drops
		// the count to three.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			CommonUtil.showToastShort(this, "最多选择" + maxCount + "张图片");
			return;
		} else {
			selected.add(path);
		}
		// The whole grid redraws because each checkbox icon is set in getView from selected.
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_action:
			finish();
			break;
		case R.id.right_action:
			if (selected.isEmpty()) {
				CommonUtil.showToastShort(this, "请选择图片");
				return;
			}
			// 产品编辑页是singleTask，图片在它的onNewIntent中收到
			Intent intent = new Intent(this, ProductEditActivity.class);
			intent.putStringArrayListExtra("files", selected);
			startActivity(intent);
			finish();
			break;
		}
	}
}
