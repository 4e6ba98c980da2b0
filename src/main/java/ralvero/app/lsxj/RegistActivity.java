/*
 * Registers an account from a phone number, an SMS code and a password. It can request the code,
 * switch an agreement checkbox and open the agreement page. The register button checks its inputs
 * in a fixed order and shows the first failing message as a toast. A valid form is sent with the
 * password hashed by Md5Code. On success, the account and hashed password go back to the calling
 * screen through CommonUtil.setResult.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.CodeBean;
import com.db.RegistBean;
import com.listener.OnSubmitListener;
import com.rentarex.CodeRequest;
import com.rentarex.RegistRequest;
import com.util.CommonUtil;
import com.util.Md5Code;
import com.view.ClearEditText;
import com.view.PasswordEditText;

import java.util.HashMap;

public class RegistActivity extends MyActivity implements OnClickListener{
	Button codeBt,registBt;
	ImageView readIv;
	ClearEditText faccount;
	EditText fcode;
	PasswordEditText fpasswd;
	TextView agreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		instantiateView(this);
		initHead(this,R.string.regist,true,false,0,0);
		initListener();
	}
	/**
	 * The checkbox state lives in readIv's tag: "sel" means checked and null means unchecked, and
	 * it starts checked.
	 */
	public void initListener(){
		left_action.setOnClickListener(this);
		readIv.setOnClickListener(this);
		codeBt.setOnClickListener(this);
		registBt.setOnClickListener(this);
		agreement.setOnClickListener(this);
		readIv.setBackgroundResource(R.drawable.ico_checkbox_sel);
		readIv.setTag("sel");
	}
	@Override
	public void onClick(View arg0) {
		// The account is trimmed and read again on every click, so both buttons check the current
		// text.
		final String fmobile=faccount.getText().toString().trim();
		switch (arg0.getId()) {
		case R.id.left_action:
			finish();
			break;
		case R.id.codeBt://获取验证码
			if (TextUtils.isEmpty(fmobile)) {
				CommonUtil.showToastShort(this, getString(R.string.faccount_not_null));
			}else {
				CodeBean codeBean =new CodeBean();
				codeBean.setFaccount(fmobile);
				// Type "1" is sent with the account when asking for a code; codeBt is handed to
				// the request along with it.
				codeBean.setFtype("1");
				CodeRequest.getInstance().get(this, codeBean, codeBt);
			}
			break;
		case R.id.registBt://注册
			if (TextUtils.isEmpty(fmobile)) {
				CommonUtil.showToastShort(this, getString(R.string.faccount_not_null));
			}else {
				final String passwd =fpasswd.getEditText().getText().toString().trim();
				if (TextUtils.isEmpty(passwd)) {
					Toast.makeText(getApplicationContext(), getString(R.string.fpasswd_not_null), Toast.LENGTH_SHORT).show();
				}else if (passwd.length()<6||passwd.length()>16||!passwd.matches("[0-9a-zA-Z]*")){		
					Toast.makeText(getApplicationContext(), getString(R.string.passtip1), Toast.LENGTH_LONG).show();
				}else {
					String code =fcode.getText().toString().trim();
					// The pattern accepts digits only, and it also matches an empty code.
					if(!code.matches("[0-9]*")){		
						Toast.makeText(getApplicationContext(), getString(R.string.codetip), Toast.LENGTH_LONG).show();
					}else {
						if(readIv.getTag()==null){
							Toast.makeText(getApplicationContext(), getString(R.string.please_read_agreement), Toast.LENGTH_LONG).show();
						}else {
							RegistBean bean=new RegistBean();
							bean.setFaccount(fmobile);
							bean.setFcode(code);
							// Only the MD5 of the trimmed password is sent, and the same hash is
							// returned to the caller on success.
							bean.setFpasswd(Md5Code.Md5(passwd));
							RegistRequest.getInstance().regist(this, bean, new OnSubmitListener() {
								
								@Override
								public void onSuccess(Object json) {
									HashMap<String,Object> map=new HashMap<String, Object>();
									map.put("faccount", fmobile);
									map.put("fpasswd", Md5Code.Md5(passwd));
									CommonUtil.setResult(RegistActivity.this, map);
								}
								
								@Override
								public void onError() {
								}
							});
						}
					}
				}
			}
			break;
		case R.id.readIv:
			if(readIv.getTag()==null){
				readIv.setBackgroundResource(R.drawable.ico_checkbox_sel);
				readIv.setTag("sel");
			}else {
				readIv.setBackgroundResource(R.drawable.ico_checkbox);
				readIv.setTag(null);
			}
			break;
		case R.id.agreement:
			HashMap<String,Object> maps=new HashMap<String, Object>();
			// Opens the rule page URL from RequestContants in ChatWapActivity under the agreement
			// title.
			maps.put("url", com.rentarex.RequestContants.RULE_HTML);
			maps.put("title", R.string.agreement_title);
			CommonUtil.startActivity(this, ChatWapActivity.class, maps, false);
			break;
		default:
			break;
		}
	}
}
