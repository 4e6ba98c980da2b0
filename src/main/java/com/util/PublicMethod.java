/*
 * Static helpers used across the app: screen metrics that feed resized image URLs, date formatting
 * and relative-time labels, random digit strings for serial numbers, input and network checks,
 * recursive file deletion, bitmap and byte conversion, and reflection-based conversion between
 * plain objects and JSON. Apart from one public static thread pool field, the methods keep no
 * state between calls. Each date helper builds a new SimpleDateFormat on every call. The
 * reflection pair relies on getters named getX for a field x, and on the way in fills only String
 * and Integer fields.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PublicMethod {
	
	public static ThreadPoolExecutor thPoolExecutor;
	
	/**
	 * The cast is unchecked, so any Drawable that is not a BitmapDrawable throws
	 * ClassCastException.
	 */
	public static Bitmap convertDrawableToBitmap(Drawable drawable) { 
		BitmapDrawable bd = (BitmapDrawable) drawable; 
		return bd.getBitmap(); 
	}

	/**
	 * Width of the default display in physical pixels, as DisplayMetrics reports it.
	 */
	public static int getPhoneWidth(Activity context){
		DisplayMetrics metric = new DisplayMetrics();    
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);     
		return metric.widthPixels;
	}
	
	/**
	 * Width in density-independent pixels: the physical width divided by the density, truncated,
	 * e.g. 1080 px at density 3.0 gives 360.
	 */
	public static int getPhoneRealWidth(Activity context){
		DisplayMetrics metric = new DisplayMetrics();    
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);     
		return (int) (metric.widthPixels/metric.density);
	}
	
	/**
	 * Height of the default display in physical pixels.
	 */
	public static int getPhoneHeight(Activity context){
		DisplayMetrics metric = new DisplayMetrics();    
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);     
		return metric.heightPixels;
	}
	
	/**
	 * 拼接按屏幕宽度缩放的图片地址
	 */
	public static String getImageUrl(String url,Activity act){
		// The image is requested square, with both sides equal to the screen width in dp, and
		// dividing by 1 leaves the value unchanged; Uri.encode lets the source URL sit inside the
		// query, e.g. a width of 360 appends &w=360&h=360.
		int w = PublicMethod.getPhoneRealWidth(act)/1;
		int h = w/1;
		url = com.rentarex.RequestContants.IMG_SHOW_URL_RESIZE+Uri.encode(url)+"&w="+w+"&h="+h;
		return url;
	}
	/**
	 * Builds exactly the same URL as getImageUrl.
	 */
	public static String getBigImageUrl(String url,Activity act){
		int w = PublicMethod.getPhoneRealWidth(act)/1;
		int h = w/1;
		url = com.rentarex.RequestContants.IMG_SHOW_URL_RESIZE+Uri.encode(url)+"&w="+w+"&h="+h;
		return url;
	}
	/**
	 * 获取yyyyMMddHHmmss加4位随机数字的流水号
	 */
	 public static String getSeq(){
		// The result is a 14-digit timestamp to the second followed by 4 distinct random digits,
		// so two calls in the same second collide only when the digits match.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);

		return sdf.format(new Date())+PublicMethod.random(4);
	}
	 
	 public static int  getWeekDay(){
		 // Calendar numbers Sunday as 1 and Saturday as 7, and this shifts the days to Monday 1
		 // through Sunday 7, e.g. Wednesday (4) becomes 3 and Sunday (1) becomes 7.
		 int weekday = Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK);
		 return weekday==1?7:weekday-1;
	 }
	 /**
	  * 获取指定日期是星期几（1-7）
	  * @param time yyyy-MM-dd
	  */
	 @SuppressLint("SimpleDateFormat")
	public static int  getWeekDay(String time){
		 Calendar c = Calendar.getInstance(Locale.CHINA);//获取当前时间 
		 SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd");
			try {
				// On a parse failure the calendar keeps the current time, so the method returns
				// today's weekday instead of failing.
				c.setTime(sim.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 int weekday = c.get(Calendar.DAY_OF_WEEK);
		 return weekday==1?7:weekday-1;
	 }
	 
	 /**
	  * The same value as System.currentTimeMillis(); the locale does not change the milliseconds.
	  */
	 public static long  getCurrentTime(){
		 		return Calendar.getInstance(Locale.CHINA).getTimeInMillis();
	 }
	 
	 /**
	  * Reformats a yyyy-MM-dd HH:mm:ss string as MM-dd HH:mm, dropping the year and the seconds;
	  * parse ignores any text after the matched pattern.
	  */
	 @SuppressLint("SimpleDateFormat")
	public static String  getMMddHHss(String ftime){
		 Calendar c = Calendar.getInstance(Locale.CHINA);//获取当前时间 
		 SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 SimpleDateFormat sim2 =new SimpleDateFormat("MM-dd HH:mm");
			try {
				// An unparsable ftime is shown as it came.
				c.setTime(sim.parse(ftime));
			} catch (ParseException e) {
				e.printStackTrace();
				return ftime;
			}
			return sim2.format(new Date(c.getTimeInMillis()));
	 }
	 
	 /**
	     * 获取图片的YYYYMMDD路径
	     */
	    public static String getMkPath() {
	        // Eight digits with no separators, in the device's default time zone.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	        return sdf.format(new Date());
	    }
	    
	    /**
	     * Turns a yyyy-MM-dd HH:mm:ss stamp into a coarse relative label: under 5 minutes gives
	     * 刚刚, ages up to an hour round down to 5, 10, 20, 30 (半小时前), 40 or 50 minutes ago, and an
	     * hour or more gives MM-dd HH:mm; e.g. 25 minutes is 1500 s, which fails < 1200 and passes
	     * < 1800, so the label is 20分钟前.
	     */
	    @SuppressLint("SimpleDateFormat")
		public static String  getDeclareTime(String ftime){
			 Calendar c = Calendar.getInstance(Locale.CHINA);//获取当前时间 
			 SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 SimpleDateFormat sim2 =new SimpleDateFormat("MM-dd HH:mm");
				try {
					c.setTime(sim.parse(ftime));
				} catch (ParseException e) {
					e.printStackTrace();
					return ftime;
				}
				String timeDesc = "";
				long currentTime = System.currentTimeMillis();
				// Elapsed seconds; a stamp in the future makes this negative, and a negative value
				// falls into the first bucket.
				long diff = (currentTime-c.getTimeInMillis()) /1000;
				if (diff < 5*60) {
					timeDesc = "刚刚";
				}else if (diff < 10*60){
					timeDesc = "5分钟前";
				}else if (diff < 20*60){
					timeDesc = "10分钟前";
				}else if (diff < 30*60){
					timeDesc = "20分钟前";
				}else if (diff < 40*60){
					timeDesc = "半小时前";
				}else if (diff < 50*60){
					timeDesc = "40分钟前";
				}else if (diff < 60*60){
					timeDesc = "50分钟前";
				}else {
					timeDesc = sim2.format(new Date(c.getTimeInMillis()));
				}
				return timeDesc;
		 }
	    
	    
		/**
		 * Each chosen digit is removed from the pool, so the digits never repeat, e.g. count 4 can
		 * give 7305 but never 7705; a count above 10 empties the pool, and nextInt(0) then throws
		 * IllegalArgumentException.
		 */
		public static String random(int count) {
			StringBuffer sb = new StringBuffer();
			String str = "0123456789";
			Random r = new Random();
			for (int i = 0; i < count; i++) {
				int num = r.nextInt(str.length());
				sb.append(str.charAt(num));
				str = str.replace(str.charAt(num) + "", "");
			}
			return sb.toString();
		}

		/**
		 * Matches any number of ASCII letters, digits and CJK ideographs in the range U+4E00 to
		 * U+9FA5.
		 */
		static final String strRex = "[0-9a-zA-Z\u4e00-\u9fa5]*"; // 与目标串匹配的正则表达式

		// 字符串校验，字符串中只能包含中文、字母和阿拉伯数字
		public static boolean validateStr(String str) {
			// 指定要匹配的正则表达式
			Pattern p = Pattern.compile(strRex);
			// Whitespace is trimmed first, so spaces at the ends pass while inner spaces fail, and
			// an input that is empty after trimming matches; a null str throws
			// NullPointerException.
			Matcher m = p.matcher(str.trim());
			return m.matches();
		}
		
		 	/**
	     * 判断网络是否连接
	     *
	     * @param context
	     * @return
	     */
	    public static boolean isNetworkAvailable(Context context) {
	        // Only the Wi-Fi and mobile network types are checked, and either one that is both
	        // available and connected is enough.
	        ConnectivityManager mConnMgr = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
	            return true;
	        } else {
	            NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	    }
	    
	    public static void delFolder(String folderPath) {
	        try {
	            // File.delete removes a directory only when it is empty, so the contents must go
	            // first; exceptions are only printed, and a failed delete passes silently.
	            PublicMethod.delAllFile(folderPath); //删除完里面所有内容
	            java.io.File myFilePath = new java.io.File(folderPath);
	            myFilePath.delete(); //删除空文件夹
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    //删除指定文件夹下所有文件
	 	//param path 文件夹完整绝对路径
	    public static boolean delAllFile(String path) {
	        boolean flag = false;
	        File file = new File(path);
	        if (!file.exists()) {
	          return flag;
	        }
	        if (!file.isDirectory()) {
	          return flag;
	        }
	        String[] tempList = file.list();
	        File temp = null;
	        for (int i = 0; i < tempList.length; i++) {
	           // file.list() gives bare names, so each is joined to path with a separator unless
	           // path already ends in one.
	           if (path.endsWith(File.separator)) {
	              temp = new File(path+tempList[i]);
	           }
	           else {
	               temp = new File(path+File.separator+tempList[i]);
	           }
	           // A plain file is deleted directly; a subdirectory is emptied recursively and then
	           // passed to delFolder, which calls delAllFile once more on the folder just emptied
	           // before removing it.
	           if (temp.isFile()) {
	              temp.delete();
	           }
	           if (temp.isDirectory()) {
	              delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件  
	              delFolder(path+"/"+ tempList[i]);//再删除空文件夹
	              flag = true;
	           }
	        }
	        return flag;
	    }
	    
	    // 删除或收集目录下的jpg图片，目录不存在时返回null
	    public static List<String> getOrDelImages(String path ,List<String> data,boolean del){
	    	// Only direct children are scanned. With del true, matching files are deleted and data
	    	// comes back unchanged; with del false, their absolute paths are appended to data,
	    	// which must then be non-null.
	    	File file = new File(path);
	        if (!file.exists()) {
	          return null;
	        }
	        if (!file.isDirectory()) {
	          return null;
	        }
	        String[] tempList = file.list();
	        File temp = null;
	        for (int i = 0; i < tempList.length; i++) {
	           if (path.endsWith(File.separator)) {
	              temp = new File(path+tempList[i]);
	           }
	           else {
	               temp = new File(path+File.separator+tempList[i]);
	           } 
	           // The check is a case-sensitive suffix on the path, so names ending in JPG are not
	           // matched.
	           if (temp.isFile() &&temp.getAbsolutePath().endsWith("jpg")) {
	        	   if(del){
	        		   temp.delete();
	        	   }else{
	        		   data.add(temp.getAbsolutePath());
	        	   }
	              
	           } 
	        }
	        return data;
	    }
	    
	    
		//Bitmap转换为byte[]

		public static byte[] bitmapToBytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 still uses lossy JPEG compression, and JPEG keeps no alpha channel.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();

		}
		/*
		 * byte[]转换为Bitmap 
		 */

		public static Bitmap BytesToBitmap(byte[] b) {
			// An empty array returns null without decoding, and bytes that cannot be decoded also
			// make decodeByteArray return null; a null array throws.
			if (b.length != 0) {
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			} else {
				return null;
			}
		}
    	
    	/**
    	 * Each field declared on the object's own class, and on none of its superclasses, becomes
    	 * a key whose value comes from its matching getter, and the one resulting object is
    	 * wrapped as {"body":[{...}]}; a field with no getter yields null, which JSONObject.put
    	 * treats as a removal, so that key is absent.
    	 */
    	public static JSONObject entityToJSON(Object source){
    		JSONObject json = new JSONObject();
    		JSONArray jsonMembers = new JSONArray();
    		JSONObject dest = new JSONObject() ;
    		Class clzss = source.getClass() ;
    		Field fields[] = clzss.getDeclaredFields(); //获取字段

    		try{
    		for(Field field:fields){
		         dest.put(field.getName(), getFieldValue(source,field.getName())) ;

		        }
    		jsonMembers.put(dest);
            json.put("body", jsonMembers);
    		}catch(Exception ex){
			// Any reflection or JSON failure is rethrown unchecked, so callers never receive a
			// partly filled result.
			throw new RuntimeException(ex) ;

			}
    		return json;

    		}
    	//由 属性名 获取 制定属性值
		public static Object getFieldValue(Object data,String fieldName){
		Class clzss = data.getClass() ;
		// Only the first letter is capitalized to form the getter name, e.g. field userName gives
		// getUserName; isX getters are not found, and an empty name makes substring throw.
		String firstWord = fieldName.substring(0, 1).toUpperCase();
		String rest = fieldName.substring(1, fieldName.length());
		String methodName = "get" + firstWord + rest;

		 // Only methods declared on the object's own class are searched, and the first name match
		 // is invoked with no arguments; null comes back when nothing matches.
		 Method[] methods = clzss.getDeclaredMethods();
		 try{
		for (Method method : methods) {
			if (methodName.equals(method.getName())) {
				return method.invoke(data);
		}
		 }
		 } catch(Exception ex){
			throw new RuntimeException(ex) ;

			}
		 return null; }
		 /**
		  * Creates c through its no-argument constructor, and setAccessible lets values reach
		  * private fields of the same name. Every failure is swallowed, so a failed construction
		  * returns null and a field that cannot be set keeps its default.
		  */
		 @SuppressLint("UseValueOf") 
		 public static Object jsonToEntity(JSONObject json,Class<?> c) {
			 Object o = null;
			 try {
				 o = c.newInstance();
				 Field[] fieldlist = c.getDeclaredFields(); 
				 for (int i = 0; i < fieldlist.length; i++) {
					 Field field = fieldlist[i]; 
					 field.setAccessible(true);

					 try {
						 // A missing key, or a value that is neither text nor a number, throws
						 // here. The exception is caught, and the field keeps its default.
						 Object raw = json.get(field.getName());
						 // Turning numbers into text lets one path serve both kinds of field, e.g.
						 // JSON 7 reaches a String field as "7".
						 String value = raw instanceof Number ? raw.toString() : (String) raw;
						 if (value != null) {
							 try {
								 Type type = field.getGenericType();
								 if(type.equals(String.class)){
									 field.set(o, value.trim()); 
								 } 
								 // Only boxed Integer fields are filled, so primitive int fields
								 // stay at their defaults; text such as "4.5" makes new Integer
								 // throw, and the field is then left unset.
								 if(type.equals(Integer.class)){
									 field.set(o, new Integer(value.trim()));
								 }  

							 } catch (Exception e) {

							 } 
						 }
					 } catch (Exception e) {

					 }
				 }
			 } catch (Exception e) {
	    	           
	        }
			 return o;
		 }
}
