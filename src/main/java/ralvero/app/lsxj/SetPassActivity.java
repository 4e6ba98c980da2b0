/*
 * Lets a logged-in user change their password. The header's right action checks the old, new and
 * repeated fields in order and stops at the first failure with a toast. It then sends Md5Code.Md5
 * of the old and new values, with the stored user's fid, through PasswdRequest. On success the
 * cached LoginBean takes the new digest and is saved through UserDB before the screen closes.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.db.LoginBean;
import com.db.PasswdBean;
import com.db.UserDB;
import com.listener.OnSubmitListener;
import com.rentarex.PasswdRequest;
import com.util.CommonUtil;
import com.util.Md5Code;
import com.view.PasswordEditText;

public class SetPassActivity extends MyActivity implements View.OnClickListener
{
	PasswordEditText oldpwd;
	PasswordEditText newpwd;
	PasswordEditText repwd;
	/**
	 * Loaded once in onCreate and read in onClick. On success its fpasswd field is replaced with
	 * the new digest.
	 */
	LoginBean user;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setpass);
		this.instantiateView(this);
		this.initHead(this, R.string.setpass, true, true, 0, R.string.sure);
		this.user = LoginBean.getInstance(this);
		this.initListener();
	}
	
	public void initListener()
	{
		// These header views are wired here; the right one is labelled with R.string.sure by
		// initHead.
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_action:
				this.finish();
				break;
			case R.id.right_action:
				String oldp = oldpwd.getEditText().getText().toString();
				if (TextUtils.isEmpty(oldp)) 
				{
					CommonUtil.showToastShort(this.getApplicationContext(), this.getString(R.string.old_not_null));
					// Each failed check breaks out of the switch, so no later check and no request
					// runs.
					break;
				}
				String newp = newpwd.getEditText().getText().toString();
				if (TextUtils.isEmpty(newp)) 
				{
					CommonUtil.showToastShort(this.getApplicationContext(), this.getString(R.string.new_not_null));
					break;
				}
				
				// Accepts 6 to 16 characters inclusive: "abc12" (5) and a 17-character string are
				// both rejected.
				if (newp.length() < 6 || newp.length() > 16) 
				{
					Toast.makeText(this.getApplicationContext(), this.getString(R.string.passtip1), Toast.LENGTH_LONG)
					.show();
					break;
				}
				
				// Only ASCII letters and digits pass, so "abc12!" is rejected. The empty case
				// cannot reach here because it was refused above.
				if (!newp.matches("[0-9a-zA-Z]*")) 
				{
					Toast.makeText(this.getApplicationContext(), this.getString(R.string.passtip1), Toast.LENGTH_LONG)
					.show();
					break;
				}
				
				String rep = repwd.getEditText().getText().toString();
				// The repeat is compared only after the new password has passed its rules, and
				// must match it exactly, case included.
				if (!rep.equals(newp)) 
				{
					CommonUtil.showToastShort(this.getApplicationContext(), this.getString(R.string.passwd_not_same));
					break;
				}
				PasswdBean bean = new PasswdBean();
				bean.setOpasswd(Md5Code.Md5(oldp));
				bean.setFpasswd(Md5Code.Md5(newp));
				bean.setFid(user.getFid());
				PasswdRequest.getInstance().update(this, bean, new OnSubmitListener()
				{
					
					@Override
					public void onSuccess(Object obj)
					{
						// Stores the same digest that was sent, so the local record matches what
						// the server now holds.
						user.setFpasswd(Md5Code.Md5(newp));
						UserDB.getInstance(getApplicationContext()).save(user);
						finish();
					}
					
					@Override
					public void onError()
					{
						
					}
				});
		}
	}
}
