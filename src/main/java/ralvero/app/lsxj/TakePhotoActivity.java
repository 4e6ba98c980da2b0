/*
 * Camera screen that previews through a SurfaceView with the legacy Camera API. A photo can come
 * from the shutter or from the gallery (request 1001). Either image goes to the system crop
 * activity, which writes into outFile (request 1002). The cropped bitmap is shown in historyIv,
 * saved through ImageLoadUtil, and its file name is passed to SearchingActivity. The camera is
 * opened from surfaceCreated, onRestart and onActivityResult, and released in onPause and
 * surfaceDestroyed. The isbusy flag lets only one click action run at a time.
 */
package ralvero.app.lsxj;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.util.CommonUtil;
import com.util.ImageLoadUtil;
import com.util.ImgCallBack;
import com.util.PublicMethod;
import com.util.SaveFileCallBack;
import com.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("WorldReadableFiles")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TakePhotoActivity extends MyActivity implements
		View.OnClickListener, SurfaceHolder.Callback
{
	RelativeLayout topRl;
	RelativeLayout bottomRl;
	
	ImageView flashIv;
	ImageView backIv;
	ImageView takeIv;
	ImageView switchIv;
	ImageView xcIv;
	CircleImageView historyIv;
	
	/**
	 * -1 means no camera has been chosen yet; startCamera then prefers the back camera.
	 */
	int cameraPosition = -1;// 1代表前置摄像头，0代表后置摄像头
	private boolean preview = false;// 相机预览是否开启
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private Camera mCamera;
	private Camera.Parameters parameters;
	
	/**
	 * Crop size handed to every doCropPhoto call.
	 */
	private final static int cropW = 750;
	private final static int cropH = 614;
	private final static int REVERT = 180;
	private final static int BACK_CAMERA = 0;
	/**
	 * Display rotation for portrait preview; the back camera's picture rotation uses the same
	 * value, the front camera's uses 270.
	 */
	private final static int ROTATION = 90;
	private boolean isflash = false;
	/**
	 * Set at the start of each click and cleared by that branch. For the shutter it stays set
	 * until pictureCallback fires, so taps in the meantime are ignored.
	 */
	private boolean isbusy = false;
	
	/**
	 * Captured photo in the app files directory. It is deleted after cropping or cancellation; for
	 * gallery picks it stays null, so the gallery original is never deleted.
	 */
	File tempFile;
	File outFile;
	ImageLoadUtil iutil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_take_photo);
		this.instantiateView(this);
		this.initCamera();
		this.initLayout();
		this.initListener();
		this.initData();
	}
	
	public void initListener()
	{
		backIv.setOnClickListener(this);
		takeIv.setOnClickListener(this);
		flashIv.setOnClickListener(this);
		switchIv.setOnClickListener(this);
		xcIv.setOnClickListener(this);
		historyIv.setOnClickListener(this);
	}
	
	private void initLayout()
	{
		topRl.getBackground().setAlpha(180);
		bottomRl.getBackground().setAlpha(180);
	}
	
	private void initData()
	{
		iutil = new ImageLoadUtil(this);
		// The same app-private files directory that TakePhotoCallBackLisner uses to rebuild saved
		// file names.
		String filePath = Environment.getDataDirectory() + "/data/" + this.getPackageName() + "/files";
		List<String> data = new ArrayList<String>();
		data = PublicMethod.getOrDelImages(filePath, data, false);
		if(data != null && data.size() > 0)
		{
			// The last entry of the returned list becomes the thumbnail; a null or empty list
			// falls back to ico_xc.
			iutil.imgExcute(historyIv, new ImgClallBackLisner(), data.get(data.size() - 1));
		}
		else
		{
			historyIv.setImageResource(R.drawable.ico_xc);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	void initCamera()
	{
		this.surfaceHolder = this.surfaceView.getHolder();
		// Registering this activity as the callback is what makes surfaceCreated open the camera;
		// onCreate itself opens nothing.
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// takePicture stops the preview, so it is restarted here before the JPEG bytes are
			// handed to ImageLoadUtil. Saving the bytes then leads to TakePhotoCallBackLisner.
			camera.startPreview(); // 拍摄玩照片之后.继续Preview
			isbusy = false;
			iutil.imgExcute(new TakePhotoCallBackLisner(), data);
		}
	};
	
	@Override
	public void onClick(View v)
	{
		if(!isbusy)
		{
			isbusy = true;
			switch (v.getId())
			{
				case R.id.backIv:
					//返回
					this.finish();
					break;
				case R.id.flashIv:
					// Only the state and icon change here; the flash mode is applied on the camera
					// when the shutter is pressed.
					if(isflash)
					{
						isflash = false;
						flashIv.setImageResource(R.drawable.ico_flash_off);
					}
					else
					{
						isflash = true;
						flashIv.setImageResource(R.drawable.ico_flash);
					}
					isbusy = false;
					break;
				case R.id.switchIv:
					this.changeCamera();
					CommonUtil.showToastShort(this.getApplicationContext(), "切换摄像头");
					break;
				case R.id.xcIv:
				{
					//从相册获取图片
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// Result comes back in onActivityResult under request 1001.
					startActivityForResult(intent, 1001);
					isbusy = false;
					break;
				}
				case R.id.takeIv:
					// Covers a device with no camera, or one that failed to open; busy is released
					// so other buttons keep working.
					if(mCamera == null)// 摄像头未能打开
					{
						isbusy = false;
						break;
					}
					if(isflash)
					{
						parameters = mCamera.getParameters();
						parameters.setFlashMode("on");
						mCamera.setParameters(parameters);
					}
					mCamera.takePicture(null, null, pictureCallback);
					break;
				case R.id.historyIv:
				{
					//查看历史记录
					CommonUtil.startActivity(this, HistoryImageListActivity.class, null, false);
					isbusy = false;
					break;
				}
			}
		}
	}
	
	// 切换前后摄像头
	private void changeCamera()
	{
		try
		{
			// Finds the first camera facing the other way and swaps to it. Example: back=0 and
			// front=1 with cameraPosition 0 opens index 1 and sets the position to 1. If no camera
			// faces the other way, the current one is kept. A position of -1 takes the else branch
			// and looks for a back camera.
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraPosition == BACK_CAMERA)// 现在是后置，变更为前置
				{
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)// 代表摄像头的方位，目前只有CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
					{
						// The current camera is stopped and released before another is opened,
						// because a second Camera.open while one is held fails.
						if (mCamera != null)
						{
							mCamera.stopPreview();// 关闭预览并释放资源
							mCamera.release();
							mCamera = null;
							preview = false;
						}
						mCamera = Camera.open(i);// 打开当前选中的摄像头
						cameraPosition = 1;
						preview = initCamera(mCamera);
						break;
					}
				} else
				// 现在是前置， 变更为后置
				{
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					{
						if (mCamera != null)
						{
							mCamera.stopPreview();// 关闭预览并释放资源
							mCamera.release();
							mCamera = null;
							preview = false;
						}
						mCamera = Camera.open(i);
						cameraPosition = BACK_CAMERA;
						preview = initCamera(mCamera);
						break;
					}
				}
			}
			// Busy is cleared on both the normal path and the exception path, so a failed switch
			// does not lock the buttons.
			isbusy = false;
		}catch (Exception e)
		{
			isbusy = false;
		}
	}
	
	// 设置摄像头为竖屏
	private boolean initCamera(Camera camera)
	{
		try
		{
			boolean result = true;
			if (camera != null)
			{
				// Parameter errors inside the inner try are ignored so the preview still starts.
				// The method returns false only for a null camera or an exception outside that
				// try.
				camera.setDisplayOrientation(ROTATION);
				// 参数设置
				try
				{
					camera.setPreviewDisplay(surfaceView.getHolder());
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPictureFormat(ImageFormat.JPEG);
					
					parameters.set("orientation", "portrait");//手机置竖屏
					// Sets the saved JPEG's rotation: 90 for the back camera, 270 for the front
					// one.
					parameters.setRotation(cameraPosition == BACK_CAMERA ? ROTATION : 270);
					// Continuous-picture focus is set only when the camera lists it as supported.
					if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					
					camera.setParameters(parameters);
				} catch (Exception ex)
				{
				}
				camera.startPreview();
				camera.setPreviewCallback(null);
				preview = true;
			} else
			{
				preview = false;
				result = false;
			}
			return result;
		} catch (Exception e)
		{
			return false;
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onPause released the camera and a new image may have been saved meanwhile, so both the
		// camera and the thumbnail are reloaded.
		this.startCamera();
		this.initData();
	}
	
	private void startCamera()
	{
		try
		{
			// 默认优先打开后置
			int cfront = -1;
			int cback = -1;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					cfront = i;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					cback = i;
				}
			}
			
			if (mCamera != null)
			{
				mCamera.stopPreview();// 关闭预览并释放资源
				mCamera.release();
				mCamera = null;
				preview = false;
			}
			if (cameraPosition == -1)
			{
				if (cback > -1) // 如果后置摄像头存在，优先打开后置
				{
					mCamera = Camera.open(cback);
					cameraPosition = BACK_CAMERA;
				} else if (cfront > -1)
				{
					cameraPosition = 1;
					mCamera = Camera.open(cfront);
				} else
				{
					// With no camera at all, mCamera stays null and the shutter branch ignores
					// taps.
					return;
				}
			} else
			{
				if (cameraPosition == 1)
					mCamera = Camera.open(cfront);
				else if (cameraPosition == BACK_CAMERA)
					mCamera = Camera.open(cback);
				else
					return;
			}
			this.initCamera(mCamera);
		} catch (Exception ex)
		{
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// Releasing here lets other apps use the camera while this screen is hidden; mCamera
			// is set to null so surfaceDestroyed skips a second release.
			if (mCamera != null)
			{
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();// 关闭预览并释放资源
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		this.startCamera();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();// 关闭预览并释放资源
			mCamera.release();
			mCamera = null;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1001) && (data != null))
        {
        	//从相册获取图片
    		Uri originalUri = data.getData();
    		
    		// Path is read from the MediaStore DATA column; when it cannot be resolved, the method
    		// returns before the startCamera call at the end.
    		String path = getGalleryImgPath(originalUri);
			if(TextUtils.isEmpty(path))
			{
				return;
			}
			File file = new File(path);
    		doCropPhoto(file, cropW, cropH);
        }
        else if((requestCode == 1002) && (data != null))
        {
        	//从裁剪界面获取回来图片进行保存
        	if(outFile != null && outFile.exists())
        	{
        		// Crop succeeded: the cropped file is decoded into historyIv, and
        		// CropLoadClallBackLisner continues the save.
        		this.iutil.imgExcute(this.historyIv, new CropLoadClallBackLisner(), outFile.getAbsolutePath());
        	}
        }
        else if((requestCode == 1002) && (data == null))
        {
        	// Crop returned no data: both the captured photo and the crop output are deleted.
        	if(tempFile != null)
        	{
        		tempFile.delete();
        		tempFile = null;
        	}
        	if(outFile != null)
        	{
        		outFile.delete();
        		outFile = null;
        	}
        }
        // Reopens the camera after the gallery or crop screen, which ran while this activity was
        // paused.
        this.startCamera();
	}
	
	// 裁剪图片,且设置保存路径(必须设置)
	public void doCropPhoto(File file, int outWith, int outHeight)
	{
		// Failures such as no activity handling the crop intent are swallowed, leaving the screen
		// as it was.
		try
		{
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(file), outWith, outHeight);
			startActivityForResult(intent, 1002);
		} catch (Exception e)
		{
		}
	}
	
	private Intent getCropImageIntent(Uri photoUri, int outWith, int outHeight)
	{
		// 保存临时文件用于截图
		this.saveTempFile();
		
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(photoUri, "image/*").putExtra("crop",
				"true").putExtra("return-data", false); // true 用来返回缩略图
		//使用output就会URI返回不再使用返回data
		intent.putExtra("output", Uri.fromFile(outFile));
		return intent;
	}
	
	// 保存截图的路径
	private void saveTempFile()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Fixed path, so every crop overwrites the same file; mkdirs creates the parent folder if
		// it is missing.
		path += "/myFolder/myPicture.jpg";
		outFile = new File(path);
		outFile.getParentFile().mkdirs();
	}
	
	// 根据相册返回的Uri查询图片路径
	public String getGalleryImgPath(Uri photoUri)
	{
		String path = null;
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = managedQuery(photoUri, proj, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())// 没有路径列或没有这张图
		{
			return null;
		}
		path = cursor.getString(column_index);
		return path;
	}
	
	public class TakePhotoCallBackLisner implements SaveFileCallBack
	{
		
		@Override
		public void resultSaveFileCall(String fileName)
		{
			// Rebuilds the full path from the name ImageLoadUtil returns, and keeps it in tempFile
			// so it can be deleted after cropping.
			tempFile = new File(Environment.getDataDirectory() + "/data/" + getPackageName() + "/files/" + fileName);
			doCropPhoto(tempFile, cropW, cropH);
		}
		
	}
	
	public class CropLoadClallBackLisner implements ImgCallBack
	{
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap)
		{
			imageView.setImageBitmap(bitmap);
			// The cropped bitmap is re-saved as bytes, and CropCallBackListener receives the new
			// file name.
			byte[] b = PublicMethod.bitmapToBytes(bitmap);
			iutil.imgExcute(new CropCallBackListener() , b);
			// The bitmap is already decoded, so the captured photo and the crop output are no
			// longer needed and are removed.
			if(tempFile != null)
        	{
        		tempFile.delete();
        		tempFile = null;
        	}
        	if(outFile != null)
        	{
        		outFile.delete();
        		outFile = null;
        	}
		}
		
	}
	
	public class CropCallBackListener implements SaveFileCallBack
	{
		
		@Override
		public void resultSaveFileCall(String fileName)
		{
			//进入匹配查询界面
			HashMap<String, Object> map = new HashMap<String, Object>();
			// SearchingActivity reads the saved image name under the key "fileName".
			map.put("fileName", fileName);
			CommonUtil.startActivity(TakePhotoActivity.this, SearchingActivity.class, map, false);
		}
		
	}
	
	public class ImgClallBackLisner implements ImgCallBack
	{
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap)
		{
			// Shows the newest saved image as the history thumbnail; no further step follows.
			imageView.setImageBitmap(bitmap);
		}
		
	}
}
