/*
 * Shows the launch screen and decides where the app goes next. The very first launch saves the
 * "into_first" flag and opens ViewpagerActivity at once. Later launches wait two seconds. If there
 * is no stored user, they go straight to IndexActivity; otherwise they attempt a login with that
 * user. IndexActivity is opened after both a successful and a failed login.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.db.LoginBean;
import com.db.UserDB;
import com.listener.OnSubmitListener;
import com.rentarex.LoginRequest;
import com.util.CommonUtil;
import com.util.Preferences;

public class SplashActivity extends MyActivity
{
	private Preferences preferences;
	LoginBean user;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		user = LoginBean.getInstance(this);
		preferences = Preferences.getInstance(this.getApplicationContext());
		// Until "into_first" has been saved as true, this branch runs and saves it, so it is taken
		// only on the first launch that reaches it.
		if (!preferences.getBool("into_first")) 
		{
			preferences.saveBool("into_first", true);
			CommonUtil.startActivity(this, ViewpagerActivity.class, null, true);
		} 
		else 
		{
			// The Handler is created on the main thread, so toActivity runs there after the 2000
			// ms delay.
			new Handler().postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											toActivity();
										}
									}, 2000);
			
		}
	}

	private void toActivity()
	{
		if(user == null)
		{
			CommonUtil.startActivity(this, IndexActivity.class, null, true);
		}
		else
		{
			//自动登录,成功则转入主页，否则还是转入首页，但需再登陆
			LoginRequest.getInstance().login(this, user, new OnSubmitListener()
			{
				
				@Override
				public void onSuccess(Object obj)
				{
					if(obj != null)
					{
						// The login result is cast to LoginBean, and this copy is the one saved to
						// UserDB, not the field loaded in onCreate.
						LoginBean user = (LoginBean)obj;
						// The static LoginBean.bean is cleared before the returned user is
						// persisted.
						LoginBean.bean = null;
						UserDB db = UserDB.getInstance(getApplicationContext());
						db.save(user);
						//转入主页
						CommonUtil.startActivity(SplashActivity.this, IndexActivity.class, null, true);
					}
				}
				
				@Override
				public void onError()
				{
					CommonUtil.startActivity(SplashActivity.this, IndexActivity.class, null, true);
				}
			});
		}
	}
	
	public boolean onKeyDown(int keyCoder, KeyEvent event)
	{
		// Consumes the Back press, so the user cannot leave the splash before the redirect fires.
		if (keyCoder == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCoder, event);
		}
	}
}
