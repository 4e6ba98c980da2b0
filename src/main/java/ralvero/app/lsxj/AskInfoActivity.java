/*
 * Shows one price inquiry: initData takes the inquiry fid from the launching intent, requests its
 * details together with the logged-in user's fid, and fills five text views when the reply
 * arrives. Tapping the phone number places a call to whatever number was filled in.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.db.AskBean;
import com.db.LoginBean;
import com.listener.OnSubmitListener;
import com.rentarex.AskInfoRequest;
import com.util.PublicMethod;

/**
 * @ClassName: AskInfoActivity
 * @Description: 询价信息
 */
public class AskInfoActivity extends MyActivity implements View.OnClickListener{

	TextView fnameTv,ftelTv,faddressTv,faboutTv,fctimeTv;
	/**
	 * Logged-in user, set in onCreate before initData runs, because the request needs its fid.
	 */
	LoginBean user;
	String fid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_info);
		instantiateView(this);
		initHead(this,R.string.askinfo,true,false,0,0);
		user = LoginBean.getInstance(this);
		
		initListener();
		initData();
	}

	public void initListener(){
		left_action.setOnClickListener(this);
		ftelTv.setOnClickListener(this);
	}
	
	void initData(){
		Intent intent = getIntent();
		if (intent != null) {
			fid = intent.getStringExtra("fid");
			// Without an fid no request is sent and the screen stays blank.
			if (TextUtils.isEmpty(fid)) {
				return;
			}
			AskBean bean = new AskBean();
			bean.setFid(fid);
			bean.setUserid(user.getFid());
			AskInfoRequest.getInstance().info(this, bean, new OnSubmitListener() {
				
				@Override
				public void onSuccess(Object object) {
					AskBean bean = (AskBean)object;
					fnameTv.setText(bean.getFname());
					ftelTv.setText(bean.getFtel());
					faddressTv.setText(bean.getFaddress());
					faboutTv.setText(bean.getFabout());
					// fctime is formatted through getDeclareTime rather than shown as raw text.
					fctimeTv.setText(PublicMethod.getDeclareTime(bean.getFctime()));
				}
				
				@Override
				public void onError() {
				}
			});
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ftelTv:
			/** 打电话的 **/
			String mobile = ftelTv.getText().toString();
			// The number comes from ftelTv, so before the reply fills it the text is empty and the
			// tap does nothing; ACTION_CALL dials at once instead of opening the dialer.
			if (!TextUtils.isEmpty(mobile)) {
				Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				phone_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phone_intent);
			}
			break;
		case R.id.left_action:
			finish();
			break;
		default:
			break;
		}
	}

}
