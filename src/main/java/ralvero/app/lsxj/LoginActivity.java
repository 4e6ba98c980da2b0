/*
 * Signs a user in with account and password, or automatically after registration, then stores the
 * returned user and moves on. onCreate binds the views by field name, sets up the header, then
 * initListener wires the clicks, prefills the last used account from preferences and reads the
 * "from" extra. A successful login saves the user to UserDB and the account and password to
 * preferences. It then either returns a result to the caller when "from" is "wap" or opens
 * IndexActivity.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.db.LoginBean;
import com.db.UserDB;
import com.listener.OnSubmitListener;
import com.rentarex.LoginRequest;
import com.util.CommonUtil;
import com.util.Md5Code;
import com.util.Preferences;
import com.view.ClearEditText;
import com.view.PasswordEditText;

public class LoginActivity extends MyActivity implements View.OnClickListener{
	ClearEditText faccount;
	PasswordEditText fpasswd;
	TextView registTv, forgetTv;
	Button loginBt;
	Preferences pre;
	/**
	 * Caller tag from the launching intent; the value "wap" makes a successful manual login return
	 * to the caller instead of opening IndexActivity.
	 */
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must follow setContentView, since the views are looked up by field name in the inflated
		// layout.
		instantiateView(this);
		initHead(this,R.string.login, true,false,0,0);
		initListener();
	}


	public void initListener(){
		left_action.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		registTv.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		
		pre = Preferences.getInstance(this);
		// Prefills the account saved by the last successful login.
		faccount.setText(pre.getString("faccount"));
		
		Intent intent=getIntent();
		if(intent!=null)
			from = intent.getStringExtra("from");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_action:
			finish();
			break;
		case R.id.forgetTv://忘记密码
			CommonUtil.startActivity(this,PassActivity.class, null,false);
			break;
		case R.id.registTv://注册
			// Request code 0 is what onActivityResult checks before it logs in with the new
			// account.
			CommonUtil.startActivityForResult(this,RegistActivity.class, null,0);
			break;
		case R.id.loginBt://登录
			String account = faccount.getText().toString().trim();
			if(TextUtils.isEmpty(account)){
				CommonUtil.showToastShort(this, getString(R.string.faccount_not_null));
				break;
			}
			String passwd = fpasswd.getEditText().getText().toString().trim();
			if(TextUtils.isEmpty(passwd)){
				CommonUtil.showToastShort(this, getString(R.string.fpasswd_not_null));
				break;
			}
			
			LoginBean login = new LoginBean();
			login.setFaccount(account);
			// The password is sent as its MD5 hash, never as typed.
			login.setFpasswd(Md5Code.Md5(passwd));
			
			LoginRequest.getInstance().login(this, login, new OnSubmitListener() {
				
				@Override
				public void onSuccess(Object object) {
					if(object!=null){
						LoginBean user = (LoginBean) object;
						//更新登录信息
						UserDB.getInstance(getApplicationContext()).save(user);
						pre.saveString("faccount", user.getFaccount());
						pre.saveString("fpasswd", user.getFpasswd());
						
						// The "wap" caller gets a result and this screen closes; any other caller
						// goes on to IndexActivity.
						if("wap".equals(from))
							CommonUtil.setResult(LoginActivity.this, null);
						else
							CommonUtil.startActivity(LoginActivity.this, IndexActivity.class, null,true);
					}
				}
				
				@Override
				public void onError() {}
			});
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result under request code 0 that carries data starts an automatic login, with the
		// account and password extras passed on unchanged.
		if(requestCode == 0 && data!=null){
			//注册成功
			LoginBean login = new LoginBean();
			login.setFaccount(data.getStringExtra("faccount"));
			login.setFpasswd(data.getStringExtra("fpasswd"));
			LoginRequest.getInstance().login(this, login, new OnSubmitListener() {
				
				@Override
				public void onSuccess(Object object) {
					if(object!=null){
						LoginBean user = (LoginBean) object;
						//更新登录信息
						UserDB.getInstance(getApplicationContext()).save(user);
						pre.saveString("faccount", user.getFaccount());
						pre.saveString("fpasswd", user.getFpasswd());
						CommonUtil.startActivity(LoginActivity.this,IndexActivity.class, null,true);
					}
				}
				
				@Override
				public void onError() {
					// Even if the automatic login fails, the user still goes on to IndexActivity.
					CommonUtil.startActivity(LoginActivity.this,IndexActivity.class, null,true);
				}
			});
			
		}
	}
}
