/*
 * Shows a two-item sheet that starts either the camera or the gallery picker for the activity
 * passed to create, and later turns a gallery Uri into a file path. The singleton keeps act and
 * filepath between calls, so both getters refer to the most recent create. create must therefore
 * run before getGalleryImgPath.
 */
package com.image.select;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.util.PublicMethod;
import com.view.ActionSheetDialog;

import java.io.File;

/**
 * 拍照(请求码1000，照片存到getFilepath())或从相册选择(请求码1001)，结果由act的onActivityResult处理
 */
public class PictureWindowTool {

	/**
	 * Empty until the camera item is chosen. After that it keeps the last photo path, even if the
	 * camera was cancelled.
	 */
	private String filepath = "";
	private Activity act;
	private static PictureWindowTool instance;

	public String getFilepath() {
		return filepath;
	}

	public static PictureWindowTool getinstance() {
		if (instance == null)
			instance = new PictureWindowTool();
		return instance;
	}

	public void create(String title, final Activity act) {
		this.act = act;
		ActionSheetDialog samDialog = new ActionSheetDialog(act).builder().setTitle(title);
		samDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// Passing this file as EXTRA_OUTPUT makes the camera write the
							// full-size photo there, so after request 1000 the image is found at
							// getFilepath rather than in the returned Intent's data.
							filepath = Environment.getExternalStorageDirectory() + "/" + PublicMethod.getSeq() + ".jpg";
							try {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getFilepath())));
								act.startActivityForResult(intent, 1000);
							} catch (Exception e) {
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
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						act.startActivityForResult(intent, 1001);
					}
				});
		samDialog.show();
	}

	/**
	 * 根据相册返回的Uri查询图片路径，查不到时为null
	 */
	public String getGalleryImgPath(Uri photoUri) {
		String path = null;
		Cursor cursor = act.getContentResolver().query(photoUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// Guards against a result that lacks the DATA column, where getColumnIndex returns -1;
		// path then stays null.
		if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}
}
