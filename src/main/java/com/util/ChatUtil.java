/*
 * Connects the current user to the RongIM chat service, either to set up private chat or to open
 * the customer-service conversation. init reads the cached token from Preferences under
 * Constant.RONG_TOKEN. When that token is empty, init requests one through RongYunRequest, caches
 * it and then calls connectRongYun. Both connect methods act only in the app's main process, and
 * both clear the cached token when the server rejects it, so the next init fetches a fresh one. On
 * success, connectRongYun installs the input providers and a user-info provider built from a
 * one-time snapshot of UserInfoDB.
 */
package com.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.db.LoginBean;
import com.db.TokenBean;
import com.db.UserBean;
import com.db.UserInfoDB;
import com.listener.OnSubmitListener;
import com.rentarex.RongYunRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.VoIPInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import android.net.Uri;

import java.util.Map;

/***
 * 聊天相关工具类
 *
 */
public class ChatUtil {

	/**
	 * 连接融云
	 * @param token
	 * @param act 当前act
	 */
	public static void connectRongYun(String token,final Activity act){
		try {
			Log.e("connectRongYun", "---------onSuccess gettoken----------");
			/*
			 * 只在主进程中连接
			 */
			if (act.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(act))){
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					/**
					* Token 错误
					*/
					@Override
					public void onTokenIncorrect() {
						Log.e("connectRongYun", "---------onTokenIncorrect userId----------:");
						// Saving an empty string makes the TextUtils.isEmpty check in init true on
						// the next call, so a new token is requested instead of reusing the
						// rejected one.
						Preferences.getInstance(act).saveString(Constant.RONG_TOKEN, "");// 下次启动重新获取
					}

					/**
					* 连接融云成功
					* @param userId 当前 token 对应的用户 id
					*/
					@Override
					public void onSuccess(String userId) {
						Log.e("connectRongYun", "---------onSuccess userId----------:" + userId);
						// Replaces the extension items for PRIVATE conversations with exactly
						// these three entries, in this order.
						InputProvider.ExtendProvider[] provider = {  //自定义底部 bar 上功能项
						        new ImageInputProvider(RongContext.getInstance()),//图片
						        new CameraInputProvider(RongContext.getInstance()), //照相机
						        new VoIPInputProvider(RongContext.getInstance())//VoIP
						};
						RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE,provider);
						
						// The user map is read once, at connect time; users stored in UserInfoDB
						// afterwards are not seen by this provider until the next successful
						// connection.
						final Map<String, UserBean> users = UserInfoDB.getInstance(act).list();
						RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
							@Override
							public UserInfo getUserInfo(String userId) {
								// The display name falls back to the user id when the bean or its
								// company is missing, and the avatar falls back to an empty Uri;
								// e.g. an unknown id "u1" yields UserInfo("u1", "u1",
								// Uri.parse("")).
								UserBean bean = users.get(userId);
								return bean == null?
										new UserInfo(userId,userId,Uri.parse(""))
										:new UserInfo(userId,bean.getFcompany()==null?userId:bean.getFcompany(),
												Uri.parse(bean.getFimg()==null?"":bean.getFimg()));
							}
						}, true);
						RongIM.getInstance().setMessageAttachedUserInfo(true);//将用户信息放入消息体
						// CommonUtil.online is called with "1" only after the connection has
						// succeeded, never on error or on a bad token.
						CommonUtil.online(act, "1");
					}

					/**
					* 连接融云失败
					* @param e 错误码
					*/
					@Override
					public void onError(RongIMClient.ErrorCode e) {
						Log.e("connectRongYun", "---------onError userId----------:" + e);
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 连接融云并打开在线客服会话
	 * @param token
	 * @param act 当前act
	 */
	public static void connectRongYunKf(String token, final Activity act){
		try {
			// Same main-process guard as connectRongYun; in any other process no progress dialog
			// is shown and no conversation opens.
			if (act.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(act))){
				// Every one of the three callbacks below dismisses this dialog, so any new
				// callback path must also call dismissPd or the dialog stays up.
				CommonUtil.getInstance().showPd(act,"正在连接...");
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					/**
					* Token 错误
					*/
					@Override
					public void onTokenIncorrect() {
						CommonUtil.getInstance().dismissPd();
						Preferences.getInstance(act).saveString(Constant.RONG_TOKEN, "");// 下次重新获取
						CommonUtil.showToastShort(act,"连接客服失败，请稍后再试！");
					}

					/**
					* 连接融云成功
					* @param userId 当前 token 对应的用户 id
					*/
					@Override
					public void onSuccess(String userId) {
						CommonUtil.getInstance().dismissPd();
						// The target is the fixed Constant.RONGID, opened as an APP_PUBLIC_SERVICE
						// conversation rather than a private chat.
						RongIM.getInstance().startConversation(act, Conversation.ConversationType.APP_PUBLIC_SERVICE,
								Constant.RONGID,"在线客服");
					}

					/**
					* 连接融云失败
					* @param e 错误码
					*/
					@Override
					public void onError(RongIMClient.ErrorCode e) {
						CommonUtil.getInstance().dismissPd();
						CommonUtil.showToastShort(act,"连接客服失败，请稍后再试！");
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化聊天连接
	 * @param act
	 */
	public static void init(final Activity act){
		LoginBean user = LoginBean.getInstance(act);
		LoginBean bean = new LoginBean();
		// The token request uses the login's getFrong value as the account, not the login account
		// itself.
		bean.setFaccount(user.getFrong());
		bean.setFcompany(user.getFcompany());
		if (!TextUtils.isEmpty(user.getFimg()) && user.getFimg() != null){
			bean.setFimg(user.getFimg().contains("http://") ? user.getFimg() : com.rentarex.RequestContants.IMG_SHOW_URL+user.getFimg());
		}
		final Preferences preferences = Preferences.getInstance(act);
		String token = preferences.getString(Constant.RONG_TOKEN);
		// Only an empty cached token triggers a network fetch; a stale cached token is caught
		// later, in onTokenIncorrect, which clears it.
		if (TextUtils.isEmpty(token)) {
			RongYunRequest.getInstance().token(act, bean, new OnSubmitListener() {
				@Override
				public void onSuccess(Object obj) {
					// A null result does nothing: no token is cached, no connection is made and no
					// toast is shown.
					if (obj != null) {
						TokenBean token = (TokenBean) obj;
						preferences.saveString(Constant.RONG_TOKEN, token.getToken());
						connectRongYun(token.getToken(), act);
					}
				}

				@Override
				public void onError() {
					CommonUtil.showToastShort(act,"获取融云token失败，聊天功能无法使用");
				}
			});
		}else {
			connectRongYun(token,act);
		}
	}
}
