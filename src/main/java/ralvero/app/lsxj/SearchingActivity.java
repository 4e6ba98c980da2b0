/*
 * Loads a local image file, shows it full screen, and runs a search with it as soon as the bitmap
 * is ready. The callback adds the bitmap's bytes to fimgs and calls search. search shows a
 * progress dialog, sends fimgs through SearchRequest, and then opens ProductImageListActivity when
 * there are results, or shows a toast on error.
 */
package ralvero.app.lsxj;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.listener.SearchListener;
import com.rentarex.SearchRequest;
import com.util.CommonUtil;
import com.util.ImageLoadUtil;
import com.util.ImgCallBack;
import com.util.PublicMethod;
import com.view.SearchAnimation;
import com.zoom.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 本页面用于显示选中的图片并以其进行图片搜索
 */
public class SearchingActivity extends MyActivity{
	PhotoView fimg;
	TextView cancleTv;
	RelativeLayout bottomRl;
	String fileName;
	ImageLoadUtil iutil;
	/**
	 * Image bytes for the next request; both result paths clear it, so each search sends only the
	 * image just loaded.
	 */
	List<byte[]> fimgs=new ArrayList<byte[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_search_vertical);
		instantiateView(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		iutil=new ImageLoadUtil(this);
		bottomRl.getBackground().setAlpha(180);
		fileName=getIntent().getStringExtra("fileName");
		// Names without "myPicture" are treated as files in the app's private files folder; for
		// example, "a.jpg" becomes "/data/data/<package>/files/a.jpg".
		if(!fileName.contains("myPicture")){
			fileName=Environment.getDataDirectory()+"/data/"+getPackageName()+"/files/"+fileName;
		}
		iutil.imgExcute(fimg,new ImgClallBackLisner(), fileName);
		cancleTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Called by ImageLoadUtil once the file has been decoded; the search starts from here, not
	 * from onCreate.
	 */
	public class ImgClallBackLisner implements ImgCallBack{

		@Override
		public void resultImgCall(ImageView img, Bitmap bitmap) {
			img.setImageBitmap(bitmap);
			fimgs.add(PublicMethod.bitmapToBytes(bitmap));
			search();
		}
	}
	private void search() {
		final Dialog dialog=SearchAnimation.searching(this);
		dialog.show();
		// Sends the collected images with an empty string and 0 as the other arguments.
		SearchRequest.getInstance().search(this, fimgs, "", 0, new SearchListener() {

			@Override
			public void onSuccess(List<Object> lists,Object fkey) {
				dialog.dismiss();
				fimgs.clear();
				// With no results, the dialog closes and the screen stays as it is, without a
				// message.
				if(lists!=null&&lists.size()>0){
					HashMap<String,Object> map=new HashMap<String, Object>();
					map.put("list", lists);
					map.put("fileName", fileName);
					map.put("fkey", fkey);
					// The result list, the file path and the returned fkey are passed to the next
					// screen.
					CommonUtil.startActivity(SearchingActivity.this, ProductImageListActivity.class, map,true);
				}
			}

			@Override
			public void onError() {
				dialog.dismiss();
				fimgs.clear();
				CommonUtil.showToastShort(SearchingActivity.this, "搜索失败");
			}

		});
	}
}
