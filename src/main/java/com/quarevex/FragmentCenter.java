/*
 * Account screen that shows the logged-in account and company, holds the auto-update switch and
 * opens the settings, product, chat and logout actions. The view is inflated once and reattached
 * on later calls. onActivityCreated either redirects to login when no LoginBean exists or binds
 * every control to the shared onClick. Editing the company name goes out through EditActivity,
 * comes back through activityResult and is sent by setUser, whose callbacks refresh user from
 * LoginBean.getInstance.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.LoginBean;
import com.db.UserDB;
import com.listener.OnActivityResultListener;
import com.listener.OnSubmitListener;
import com.rentarex.UserInfoRequest;
import com.util.ChatUtil;
import com.util.CommonUtil;
import com.util.Preferences;
import com.view.MySlipSwitch;

import java.util.HashMap;

import ralvero.app.lsxj.AboutActivity;
import ralvero.app.lsxj.CompanyProductListActivity;
import ralvero.app.lsxj.EditActivity;
import ralvero.app.lsxj.LoginActivity;
import ralvero.app.lsxj.ProductCollectActivity;
import ralvero.app.lsxj.R;
import ralvero.app.lsxj.SetPassActivity;
import ralvero.app.lsxj.WapActivity;

public class FragmentCenter extends Fragment implements View.OnClickListener, OnActivityResultListener{
	private Preferences pre;
	private LoginBean user;
	private TextView fcompanyTv;
	private View fragmentView;
	private Activity act;
	/**
	 * Request code for the company-name edit; activityResult uses it to apply the result, and
	 * setUser uses it to update fcompanyTv.
	 */
	static final int FLAG_FNAME = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so it has to be detached from any
		// earlier parent before it is returned again.
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.fragment_center, null);
		}
		ViewGroup parent = (ViewGroup) fragmentView.getParent();
		if (parent != null) {
			parent.removeView(fragmentView);
		}
		pre=Preferences.getInstance(getActivity());
		act=getActivity();
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		user = LoginBean.getInstance(getActivity());
		// Without a logged-in bean the controls stay unbound and the login screen is started
		// instead.
		if (user == null) {
			CommonUtil.startActivity(getActivity(), LoginActivity.class, null, false);
		} else {
			MySlipSwitch autoSw=(MySlipSwitch) fragmentView.findViewById(R.id.autoSw);
			// The switch shows the stored "auto_update" preference and writes it back on every
			// toggle.
			autoSw.setSwitchState(pre.getBool("auto_update"));
			autoSw.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
				public void onSwitched(boolean isSwitchOn) {
					pre.saveBool("auto_update", isSwitchOn);
				}});
			TextView faccountTv=(TextView) fragmentView.findViewById(R.id.faccountTv);
			faccountTv.setText(user.getFaccount());
			fcompanyTv=(TextView) fragmentView.findViewById(R.id.fcompanyTv);
			fcompanyTv.setText(user.getFcompany());
			RelativeLayout aboutRl=(RelativeLayout) fragmentView.findViewById(R.id.aboutRl);
			RelativeLayout passRl=(RelativeLayout) fragmentView.findViewById(R.id.passRl);
			RelativeLayout collectRl=(RelativeLayout) fragmentView.findViewById(R.id.collectRl);
			RelativeLayout mainRl=(RelativeLayout) fragmentView.findViewById(R.id.mainRl);
			RelativeLayout productRl=(RelativeLayout) fragmentView.findViewById(R.id.productRl);
			RelativeLayout kfRl=(RelativeLayout) fragmentView.findViewById(R.id.kfRl);
			Button logoutBt=(Button)fragmentView.findViewById(R.id.logoutBt);
			aboutRl.setOnClickListener(this);
			passRl.setOnClickListener(this);
			collectRl.setOnClickListener(this);
			mainRl.setOnClickListener(this);
			productRl.setOnClickListener(this);
			kfRl.setOnClickListener(this);
			logoutBt.setOnClickListener(this);
			fcompanyTv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fcompanyTv:
			// Started from the activity, so IndexActivity.onActivityResult hands the result here.
			HashMap<String, Object> map = new HashMap<String, Object>();
			// EditActivity receives which field is being edited and its current text as the
			// starting content.
			map.put("flag", "fname");
			map.put("content", fcompanyTv.getText().toString());
			CommonUtil.startActivityForResult(getActivity(), EditActivity.class, map, FLAG_FNAME);
			break;
		case R.id.aboutRl:
			CommonUtil.startActivity(getActivity(), AboutActivity.class, null, false);
			break;
		case R.id.passRl:
			CommonUtil.startActivity(getActivity(), SetPassActivity.class, null, false);
			break;
		case R.id.collectRl:
			CommonUtil.startActivity(getActivity(), ProductCollectActivity.class, null, false);
			break;
		case R.id.mainRl:
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("fid", user.getFdid());
			map2.put("ftype", "inc");
			map2.put("title",R.string.companyinfo);
			CommonUtil.startActivity(getActivity(), WapActivity.class, map2, false);
			break;
		case R.id.productRl:
			// Only a cstate of "1" opens the product list; any other value, including null, shows
			// the toast instead.
			if("1".equals(user.getCstate())){
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				// cid is sent unless it is "0", in which case the account's own fid is sent; e.g.
				// cid "0" with fid "42" sends "42", while cid "7" sends "7".
				map3.put("fid", user.getCid().equals("0") ? user.getFid() : user.getCid());
				CommonUtil.startActivity(getActivity(), CompanyProductListActivity.class, map3, false);
			}else{
				CommonUtil.showToastShort(getActivity(), "请前往web端用户中心进行企业认证后才能使用");
			}
			break;
		case R.id.kfRl:
			String token=pre.getString("token");
			// An empty or null token starts ChatUtil.init and asks the user to retry rather than
			// connecting.
			if(TextUtils.isEmpty(token)){
				CommonUtil.showToastShort(act, "token为空，正在重新请求，请稍后再试！");
				ChatUtil.init(getActivity());
			}else{
				ChatUtil.connectRongYunKf(token, getActivity());
			}
			break;
		case R.id.logoutBt:
			// This local pre shadows the field; the three stored credentials are blanked and the
			// UserDB row is deleted before the login screen opens and the app exits.
			Preferences pre=Preferences.getInstance(getActivity());
			pre.saveString("faccount", "");
			pre.saveString("fpasswd", "");
			pre.saveString("token", "");
			UserDB.getInstance(getActivity()).delete();
			CommonUtil.showToastShort(getActivity(), getString(R.string.delete_success));
			CommonUtil.startActivity(getActivity(), LoginActivity.class, null, false);
			CommonUtil.exit(getActivity());
			break;
		}
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Only results with resultCode 0 and non-null data are handled. The company name of user
		// changes locally before the request is sent.
		if(data!=null&&resultCode==0){
			final String result=data.getStringExtra("result");
			if(requestCode == FLAG_FNAME){
				user.setFcompany(result);
			}
			// setUser runs for any request code, so a result for another code sends the bean
			// unchanged.
			setUser(requestCode, result, user);
		}
	}
	
	/**
	 * Sends the edited bean. On success it updates the label, saves the bean to UserDB and
	 * refreshes user; on error user is read back from UserDB, undoing the local change.
	 */
	public void setUser(final int flag,final String result,final LoginBean bean){
		UserInfoRequest.getInstance().set(act, bean,new OnSubmitListener() {
			public void onSuccess(Object entity){
				// Only FLAG_FNAME updates a label; the bean is saved to UserDB in every success
				// case.
				switch(flag){
					case FLAG_FNAME:
						fcompanyTv.setText(result);
						break;
				}
				UserDB.getInstance(act).save(bean);
				LoginBean.bean=null;
				user=LoginBean.getInstance(act);
			}
			public void onError() {
				LoginBean.bean=null;
				user=LoginBean.getInstance(act);
			}
		});
	}
	

}
