/*
 * Uploads image byte arrays to the server as multipart POSTs on a background AsyncTask and hands
 * one combined ResponBean to an OnImgUploadListener. Both upload overloads start a task that calls
 * upLoadPic once per non-empty image. Each server reply is appended to a "|"-separated string, and
 * the task stops at the first negative code. upLoadPic makes up to three attempts per image. It
 * posts to the search URL, with user and key parameters, when type is empty, and to the plain
 * upload URL otherwise.
 */
package com.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.db.LoginBean;
import com.db.ResponBean;
import com.listener.OnImgUploadListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 图片批量上传工具类
 *
 */
public class ImageUpload {
	
	/**
	 * 图片上传
	 * @param type 上传类型
	 */
	public void upload(String type,List<byte[]> imglist,Context context,OnImgUploadListener listener){
		UpLoadAsynk upload = new UpLoadAsynk(type,context,listener);
		upload.execute(imglist);
	}
	
	/**
	 * 图片上传 由fkey和start
	 * @param type 上传类型
	 */
	public void upload(String type,List<byte[]> imglist,String fkey,int start,Context context,OnImgUploadListener listener){
		UpLoadByKeyAsynk upload = new UpLoadByKeyAsynk(type,fkey,start,context,listener);
		upload.execute(imglist);
	}
	
	/**
	 * 图片上传
	 * @param photo 图片byte[]
	 * @param type 上传类型
	 *          @param fkey 询盘key
	 *          @param start 序号
	 * @return
	 */
	public static ResponBean upLoadPic(byte[] photo, String type,String fkey,int start,Context context){
		ResponBean result = new ResponBean();
		// The code stays NET_ERROR unless a full response is read; only then does it become
		// ACTION_SUCCESS.
		int code = ErrorCode.NET_ERROR; 
		if (PublicMethod.isNetworkAvailable(context)) {
		} else {
			code = ErrorCode.NET_ERROR;
		}
		URL imgUrl = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		
		// Allows up to three attempts. After a success, the finally block still decrements times
		// from 0 to -1, which also ends the loop. A failure on the last attempt (times == 1) sets
		// IMAGE_UPLOAD_ERROR, while an earlier failure followed by a success ends with
		// ACTION_SUCCESS.
		int times = 3;
		while(times > 0){
			try {
				if (TextUtils.isEmpty(type)) {
					LoginBean user = LoginBean.getInstance(context);
					// The fuserid parameter is "0" with no user, getFid when getCid is "0", and
					// getCid otherwise.
					String url = new StringBuilder(com.rentarex.RequestContants.IMG_SEARCH_URL).append("?fdid=").append(user==null?"0":user.getFdid())
							.append("&frtime=").append(user==null?"0":user.getFrtime()).append("&fkey=").append(fkey)
							.append("&fstart=").append(start).append("&fuserid=")
							.append(user==null?"0":user.getCid().equals("0")?user.getFid():user.getCid())
							.toString();
					imgUrl = new URL(url);
				} else {
					imgUrl = new URL(new StringBuilder(com.rentarex.RequestContants.IMG_UPLOAD_URL).append("?type=").append(type).toString());
				}
				HttpURLConnection con = (HttpURLConnection) imgUrl.openConnection();
				//允许输入输出流
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				//使用POST请求
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection","Keep-Alive");
				con.setRequestProperty("uploadType","pic");
				con.setRequestProperty("Charset", "UTF-8");
				// The boundary declared here must match the "--*****" lines written into the body
				// below; changing one requires changing the other.
				con.setRequestProperty("Content-Type",new StringBuilder("multipart/form-data;boundary=")
						.append(boundary).toString());
				//写入图片
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				// The body is written in this order: opening boundary, part header, blank line,
				// raw image bytes, CRLF, then the closing boundary with its trailing "--".
				ds.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(end).toString());
				ds.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"file2\";filename=a.jpg").append(end).toString());
				ds.writeBytes(end);
				if (photo!=null) {
					ds.write(photo);
				}
				ds.writeBytes(end);
				ds.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(twoHyphens)
						.append(end).toString());
				ds.flush();
				// 读取URL的响应
				InputStream is = con.getInputStream();
				int ch;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				while ((ch = is.read()) != -1) {
					b.write(ch);
				}
				ds.close();
				is.close();
				con.disconnect();
				code = ErrorCode.ACTION_SUCCESS;
				result.setMsg(b.toString("UTF-8"));
				times = 0;//成功则不进循环
			} catch (Exception e) {
				if(times == 1){
					code = ErrorCode.IMAGE_UPLOAD_ERROR;
				}
			}finally{
				times--;
			}
		}
		result.setCode(code);
		return result;
	}
	
	/**
	 * 图片上传
	 *
	 */
	class UpLoadAsynk extends AsyncTask<List<byte[]>, Integer, ResponBean>{
		String type;
		OnImgUploadListener listener;
		Context context;
		@Override
		protected void onPostExecute(ResponBean result) {
			super.onPostExecute(result);
			// onSuccess is called even when the result code is an error, so the listener must
			// check getCode.
			listener.onSuccess(result);
		}

		public UpLoadAsynk(String type,Context context,OnImgUploadListener listener) {
			this.type = type;
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected ResponBean doInBackground(List<byte[]>... params) {
			ResponBean result = null;
			/*为了支持图片为空，如果想在服务器区别图片上传，看传递类型*/
			String img = "";
			// Empty arrays are not uploaded but recorded as " |", so positions in the joined
			// string line up with the input list; e.g. [a, empty, b] gives "ra| |rb", where ra and
			// rb are the server replies.
			for(byte[] photo:params[0]){
				if (photo.length<=0) {//空图
					img += " |";
					continue;
				}
				result = upLoadPic(photo, type,null,0,context);
				// On the first negative code the loop stops; img keeps only the earlier replies,
				// and the returned result carries the failing code.
				if (result.getCode() < 0) {
					break;
				}else {
					img += result.getMsg()+"|";
				}
			}
			if (!"".equals(img)) {
				img = img.substring(0, img.length()-1);
			}
			// With an empty list, or only empty images, nothing was uploaded, so a success result
			// is created; for one empty image its message is " ".
			if (params[0].size() == 0 || result == null) {
				result = new ResponBean();
				result.setCode(ErrorCode.ACTION_SUCCESS);
			}
			result.setMsg(img);
			return result;
		}
		
	}
	
	/**
	 * 图片上传
	 *
	 */
	class UpLoadByKeyAsynk extends AsyncTask<List<byte[]>, Integer, ResponBean>{
		String type;
		String fkey;
		int start;
		OnImgUploadListener listener;
		Context context;
		
		

		@Override
		protected void onPostExecute(ResponBean result) {
			super.onPostExecute(result);
			listener.onSuccess(result);
		}

		public UpLoadByKeyAsynk(String type,String fkey,int start,Context context,OnImgUploadListener listener) {
			this.type = type;
			this.fkey = fkey;
			this.start = start;
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected ResponBean doInBackground(List<byte[]>... params) {
			ResponBean result = null;
			/*为了支持图片为空，如果想在服务器区别图片上传，看传递类型*/
			String img = "";
			// A null list means a single upload with no image bytes, posted with fkey and start,
			// which goes to the search URL when type is empty.
			if (params[0] != null) {
				for(byte[] photo:params[0]){
					if (photo.length<=0) {//空图
						img += " |";
						continue;
					}
					result = upLoadPic(photo, type,null,start,context);
					if (result.getCode() < 0) {
						break;
					}else {
						img += result.getMsg()+"|";
					}
				}
				if (!"".equals(img)) {
					img = img.substring(0, img.length()-1);
				}
			}else {
				result = upLoadPic(null, type,fkey,start,context);
				img += result.getMsg();
			}
			
			if (result == null) {
				result = new ResponBean();
				result.setCode(ErrorCode.ACTION_SUCCESS);
			}
			result.setMsg(img);
			return result;
		}
		
	}
}
