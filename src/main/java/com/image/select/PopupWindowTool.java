/*
 * Shows an action sheet that offers camera capture or album browsing, and keeps the camera output
 * path in a shared instance so it can be read back after the capture activity returns. The camera
 * branch starts an IMAGE_CAPTURE intent with request code 0, so the host activity's
 * onActivityResult must handle code 0 and read getFilepath(). The album branch only opens
 * ImgFileListActivity and leaves filepath unchanged.
 */
package com.image.select;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.util.PublicMethod;
import com.view.ActionSheetDialog;

import java.io.File;

/**
 * 选择照片示例类
 */
public class PopupWindowTool {

	private String filepath = "";
	private PopupWindow progressWindow;
	private static PopupWindowTool instance;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * Lazily creates one shared instance, so the path set during create() is still there when the
	 * result arrives.
	 */
	public static PopupWindowTool getinstance() {
		if (instance == null)
			instance = new PopupWindowTool();
		return instance;
	}

	public void create(final Activity act) {
		ActionSheetDialog samDialog = new ActionSheetDialog(act).builder();

		samDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							String filename = PublicMethod.getSeq() + ".jpg";
							// The path is stored before the intent fires, so getFilepath() already
							// holds it when the result comes back; each later tap on this item
							// overwrites it.
							filepath = Environment.getExternalStorageDirectory() + "/" + filename;
							try {
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
								act.startActivityForResult(intent, 0);
							} catch (Exception e) {
								// Any failure to start the capture activity, such as having no
								// camera app, ends in this toast.
								Toast.makeText(act, "摄像头不可用", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(act, "SD卡不可用", Toast.LENGTH_LONG).show();
						}
					}
				});
		samDialog.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						intent.setClass(act, ImgFileListActivity.class);
						act.startActivity(intent);
					}
				});
		samDialog.show();
	}

	public void close(){
		if(progressWindow!=null)
		progressWindow.dismiss();
	}
}
