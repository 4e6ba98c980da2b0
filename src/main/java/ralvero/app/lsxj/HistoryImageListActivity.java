/*
 * Lists the image files kept in the app's private files directory as a grid of square thumbnails.
 * Tapping one opens a full-screen popup that can delete it, send it to an external crop activity,
 * or start a search with it. initData reads the paths into data and builds datas (adapter rows)
 * and bitmaps (decoded-image cache). These three are index-aligned, and every delete or clear must
 * keep them aligned. The popup handlers act on the index that onItemClick stores in position, and
 * a finished crop is handed to the search screen from onActivityResult.
 */
package ralvero.app.lsxj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.util.CommonUtil;
import com.util.ImageLoadUtil;
import com.util.ImgCallBack;
import com.util.ImgsAdapter;
import com.util.PublicMethod;
import com.zoom.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryImageListActivity extends MyActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * data holds file paths and datas holds one adapter row per path at the same index; bitmaps
	 * caches each decoded thumbnail by that index.
	 */
	GridView gridView;
	List<Map<String, Object>> datas;
	List<String> data;
	ImgsAdapter imgsAdapter;
	SimpleAdapter listAdapter;
	int width = 0;
	/**
	 * Set by onItemClick before the popup opens and read by every popup button handler.
	 */
	int position = -1;
	PopupWindow imageWindow;
	ImageLoadUtil iutil;
	View parent;
	File tempFile, outFile;
	Bitmap[] bitmaps;
	String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_image_list);
		instantiateView(this);
		initHead(this, R.string.searchhistory, true, true, 0, R.string.clean);
		// Resolves to the app's internal files directory, /data/data/<package>/files.
		filePath = Environment.getDataDirectory() + "/data/"
				+ getPackageName() + "/files";
		// Cell side in pixels: a third of the screen width minus 30, e.g. 1080 / 3 - 30 = 330.
		width = PublicMethod.getPhoneWidth(this) / 3 - 30;
		iutil = new ImageLoadUtil(this);
		initData();
		initListener();
	}

	void initData() {
		data = new ArrayList<String>();
		// Fills data with the image paths found under filePath; the clear action makes the same
		// call with true and a null list.
		PublicMethod.getOrDelImages(filePath, data, false);
			// The maps carry the path under "fimg", but the adapter is given empty from/to arrays,
			// so it binds nothing itself and getView sets the image.
			datas = new ArrayList<Map<String, Object>>();
			Iterator<String> iterator = data.iterator();
			while (iterator.hasNext()) {
				String str = iterator.next();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fimg", str);
				datas.add(map);
			}
		// Sized to the row count so an adapter position indexes it directly.
		bitmaps = new Bitmap[datas.size()];
		listAdapter = new SimpleAdapter(this, datas, R.layout.item_history_img,
				new String[] {}, new int[] {}) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.imageView);
				img.setScaleType(ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, width);
				img.setLayoutParams(params);
				// A cached bitmap is shown at once; otherwise the load is async, and its callback
				// both shows the result and stores it for later scrolls.
				if (bitmaps[position] != null) {
					img.setImageBitmap(bitmaps[position]);
				} else {
					iutil.imgExcute(img, new ImgClallBackLisner(position),
							data.get(position));
				}
				return view;
			}
		};
		gridView.setAdapter(listAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 不点击时颜色为透明色，
	}

	/**
	 * Stores the loaded bitmap in the slot its file has now (deletes and a clear may have moved
	 * or dropped it meanwhile) so later getView calls skip reloading.
	 */
	public class ImgClallBackLisner implements ImgCallBack {
		int num;
		String path;

		/**
		 * The path is captured now so the result can be matched to its file even if the list has
		 * shifted before loading ends.
		 */
		public ImgClallBackLisner(int num) {
			this.num = num;
			this.path = data.get(num);
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			// indexOf returns -1 once the path has been removed. For example, an image loading at
			// index 3 whose item 1 was deleted meanwhile is stored at index 2.
			num = data.indexOf(path);
			if (num >= 0)
				bitmaps[num] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}
	/**
	 * 删除图片并刷新列表
	 */
	public void notifyChanged(int position) {
		// The path is read before removal because it is needed afterwards to delete the file.
		String o=data.get(position);
		data.remove(position);
		PublicMethod.delFolder(o);
		// Shifts cached bitmaps left from the removed index so they stay aligned with data.
		// Removing index 1 from five slots copies slots 2–4 into 1–3; the array keeps its length.
		for(int i = 0 ; i < bitmaps.length-1; i++)
		{
			if(i >= position&&position<bitmaps.length-1)
				bitmaps[i] = bitmaps[i+1];
		}
		// datas loses the same index so adapter rows keep matching data.
		datas.remove(position);
		listAdapter.notifyDataSetChanged();
	}
	public void initListener() {
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
	}

	private void initPopupWindow(Activity context, int parentId) {
		// The window stays full-screen while the popup shows; the dismiss listener clears the flag
		// again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View vg = context.getLayoutInflater().inflate(
				R.layout.img_show_vertical, null);
		imageWindow = new PopupWindow(vg, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageWindow.setFocusable(true);
		// A non-null background is what lets a PopupWindow react to outside touches and the back
		// key on older platform versions.
		imageWindow.setBackgroundDrawable(new BitmapDrawable());
		parent = context.findViewById(parentId);
		ImageView backIv = (ImageView) vg.findViewById(R.id.backIv);
		PhotoView fimg = (PhotoView) vg.findViewById(R.id.fimg);
		TextView deleteTv = (TextView) vg.findViewById(R.id.deleteTv);
		TextView cutTv = (TextView) vg.findViewById(R.id.cutTv);
		TextView searchTv = (TextView) vg.findViewById(R.id.searchTv);
		RelativeLayout topRl = (RelativeLayout) vg.findViewById(R.id.topRl);
		RelativeLayout bottomRl = (RelativeLayout) vg
				.findViewById(R.id.bottomRl);
		// 180 of 255 makes the top and bottom bars translucent over the photo.
		topRl.getBackground().setAlpha(180);
		bottomRl.getBackground().setAlpha(180);
		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWindow.dismiss();
			}
		});
		deleteTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyChanged(position);
				imageWindow.dismiss();
			}
		});
		cutTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWindow.dismiss();
				doCropPhoto(new File(data.get(position)));
			}
		});
		searchTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageWindow.dismiss();
				String fileName = data.get(position);
				// Keeps only the name after the last slash, e.g. ".../files/a.jpg" becomes
				// "a.jpg"; the crop path instead passes a full path.
				fileName=fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fileName", fileName);
				CommonUtil
				.startActivity(HistoryImageListActivity.this,
						SearchingActivity.class, map,false);
			}
		});
		imageWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		imageWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Loads the full image into the zoomable view; the callback also caches it into bitmaps at
		// the item's current index.
		iutil.imgExcute(fimg, new ImgClallBackLisner(position),
				data.get(position));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_action:
			finish();
			break;
		case R.id.right_action: // 清除
			// Files on disk are deleted even when the list is empty. Replacing bitmaps with an
			// empty array is harmless for pending loads: data is cleared, so their indexOf returns
			// -1.
			PublicMethod.getOrDelImages(filePath, null, true);
			if (data != null && data.size() > 0) {
				data.clear();
				datas.clear();
				bitmaps=new Bitmap[0];
				listAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		this.position = position;
		// The position must be stored first because initPopupWindow and its handlers read the
		// field.
		initPopupWindow(this, R.id.activity_historyimg);
	}
	/**
	 * 跳转至裁剪程序
	 * 
	 * @param f
	 */
	public void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Request code 1002 is matched in onActivityResult. Any exception, such as no app
			// handling the crop action, is silently ignored.
			startActivityForResult(intent, 1002);
		} catch (Exception e) {
		}
	}
	/**
	 * @function 构造剪切的Intent
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		// 设置输出文件
		saveTempFile();
		// With return-data false, the crop result is written to the EXTRA_OUTPUT file instead of
		// being returned inside the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP")
				.setDataAndType(photoUri, "image/*").putExtra("crop", "true")
				.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
		return intent;
	}
	/**
	 * @function 生成剪切以后的输出文件
	 */
	private void saveTempFile() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// A fixed path, so each crop overwrites the previous output file.
		path += "/myFolder/myPicture.jpg";
		outFile = new File(path);
		outFile.getParentFile().mkdirs();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-null result intent counts as a finished crop, and the output file must also exist
		// before the search starts.
		if (requestCode == 1002 && data != null) {
			// 用裁剪后的图片搜索
			if (outFile != null && outFile.exists()) {
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("fileName", outFile.getAbsolutePath());
				CommonUtil
				.startActivity(HistoryImageListActivity.this,
						SearchingActivity.class, map,false);
			}
		} else if (requestCode == 1002 && data == null) {
			// A null result intent counts as a cancelled crop, so the temporary files are deleted
			// and their references dropped.
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
			if (outFile != null) {
				outFile.delete();
				outFile = null;
			}
		}
	}
}
