/*
 * Resets a forgotten password. One button asks the server to send a verification code for the
 * account; the other checks the form and submits the account, the code and the new password. Each
 * check shows a message and stops at the first failure. The activity closes only once the server
 * reports success.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.db.CodeBean;
import com.db.LoginBean;
import com.db.PasswdBean;
import com.listener.OnSubmitListener;
import com.rentarex.CodeRequest;
import com.rentarex.PasswdRequest;
import com.util.CommonUtil;
import com.util.Md5Code;
import com.view.ClearEditText;
import com.view.PasswordEditText;

public class PassActivity extends MyActivity implements View.OnClickListener{
	Button codeBt, setBt;
	ClearEditText faccount;
	EditText fcode;
	PasswordEditText fnewpass, frepass;
	LoginBean user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass);
		instantiateView(this);
		initHead(this,R.string.set_pass, true,false,0,0);
		user = LoginBean.getInstance(this);
		initListener();
	}
	
	public void initListener(){
		left_action.setOnClickListener(this);
		codeBt.setOnClickListener(this);
		setBt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Read once before the switch, so the code request and the submit use the same trimmed
		// account.
		String account = faccount.getText().toString().trim();
		switch(v.getId()){
		case R.id.left_action:
			finish();
			break;
		case R.id.codeBt://发送验证码
			CodeBean codeBean = new CodeBean();
			codeBean.setFaccount(account);
			codeBean.setFtype("2");//忘记密码
			CodeRequest.getInstance().get(this, codeBean,codeBt);
			break;
		case R.id.setBt://确定
			if(TextUtils.isEmpty(account)){
				CommonUtil.showToastShort(this, getString(R.string.faccount_not_null));
				break;
			}
			
			String code = fcode.getText().toString().trim();
			// Digits only; the regex also matches an empty string, which the isEmpty test has
			// already rejected.
			if(TextUtils.isEmpty(code) || !code.matches("[0-9]*")){
				Toast.makeText(getApplicationContext(), getString(R.string.codetip), Toast.LENGTH_LONG).show();
				break;
			}
			
			String newpass = fnewpass.getEditText().getText().toString().trim();
			if(TextUtils.isEmpty(newpass)){
				CommonUtil.showToastShort(this, getString(R.string.fpasswd_not_null));
				break;
			}
			else if(newpass.length()<6 || newpass.length()>16 || !newpass.matches("[0-9a-zA-Z]*")){
				Toast.makeText(getApplicationContext(), getString(R.string.passtip1), Toast.LENGTH_LONG).show();
				break;
			}
			
			String repass = frepass.getEditText().getText().toString().trim();
			// The confirmation is trimmed like the new password before the two are compared.
			if(!repass.equals(newpass)){
				Toast.makeText(getApplicationContext(), getString(R.string.passwd_not_same), Toast.LENGTH_LONG).show();
				break;
			}
			
			PasswdBean bean = new PasswdBean();
			bean.setFaccount(account);
			// The new password is sent as its MD5 hash.
			bean.setFpasswd(Md5Code.Md5(newpass));
			bean.setFcode(code);
			
			PasswdRequest.getInstance().forget(this, bean, new OnSubmitListener() {
				@Override
				public void onSuccess(Object object) {
					// Closes the screen only on success; on error the form stays as filled in.
					finish();
				}
				@Override
				public void onError() {}
			});
			
			break;
		}
	}
}
