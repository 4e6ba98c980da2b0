/*
 * Defines integer status codes and maps them to user-facing messages through toString. Zero means
 * success and every failure code is negative. ImageUpload relies on this when it treats any code
 * below zero as a failed upload.
 */
package com.util;

import android.content.Context;

/**
 * 错误码
 *
 */
public class ErrorCode {
	
	public static final int LOGIN_FAIL = -1;
	
	public static final int REGIST_FAIL = -2;
	
	public static final int CODE_ERROR = -3;
	
	public static final int CODE_FAILURE = -4;
	
	public static final int ACCOUNT_NOT_EXIST = -5;
	
	public static final int PASSWD_WRONG = -6;
	
	public static final int ASK_NOT_EXIST = -7;
	
	public static final int IS_NEW = -8;
	
	public static final int PRODUCT_NOT_EXIST = -9;
	
	public static final int PRODUCT_EXIT = -10;
	
	public static final int PRODUCT_NO_CHECK = -11;
	
	public static final int ACTION_SUCCESS = 0;
	
	/**
	 * NET_ERROR has no case in toString, so it gets the default busy-network message.
	 */
	public static final int NET_ERROR = -900;
	
	public static final int IMAGE_UPLOAD_ERROR = -901;
	/**
	 * 错误码转信息
	 * @param code
	 * @param context
	 * @return
	 */
	public static String toString(int code,Context context){
		// This default is returned for NET_ERROR and for any code without a case below.
		String result = "网络繁忙，请稍后再试！";
		switch (code) {
		case LOGIN_FAIL:
			result = "账号或密码错误";
			break;
		case REGIST_FAIL:
			result = "账号已被注册";
			break;
		case CODE_ERROR:
			result = "验证码错误";
			break;
				
		case CODE_FAILURE:
			result = "验证码已失效";
			break;
	
		case ACCOUNT_NOT_EXIST:
			result = "账号不存在";
			break;
			
		case PASSWD_WRONG:
			result = "旧密码不正确";
			break;
		case ASK_NOT_EXIST:
			result = "询盘信息不存在";
			break;
		case IS_NEW:
			result = "已是最新版本";
			break;
		case PRODUCT_NOT_EXIST:
			result = "产品名称已存在";
			break;
		case PRODUCT_EXIT:
			result = "产品型号已存在";
			break;
		case PRODUCT_NO_CHECK:
			result = "您的企业资料还未审核通过";
			break;
		case ACTION_SUCCESS:
			result = "操作成功";
			break;
		case IMAGE_UPLOAD_ERROR:
			result = "图片上传失败";
			break;
		default:
			break;
		}
		return result;
	}
}
