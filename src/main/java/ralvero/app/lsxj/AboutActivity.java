/*
 * Shows the app's about screen: it writes the installed version name into currentTv, then sends
 * taps on its rows through one onClick switch. The update row shows a progress dialog and hands
 * off to UpdateAppUtil. The agreement and disclaimer rows open ChatWapActivity on fixed pages. The
 * clear row deletes the cache folder and empties two local tables. onCreate calls instantiateView
 * before initListener and initData, which both use the view fields.
 */
package ralvero.app.lsxj;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.HistoryDB;
import com.db.TypeDB;
import com.util.CommonUtil;
import com.util.PublicMethod;
import com.util.UpdateAppUtil;

import java.util.HashMap;

public class AboutActivity extends MyActivity implements View.OnClickListener {

	LinearLayout updateLl,agreementLl,disclaimerLl,clearLl;
	TextView versionTv,currentTv;
	Button logoutBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		instantiateView(this);
		initHead(this,R.string.aboutus,true,false,0,0);
		initListener();
		initData();
	}

	public void initListener(){
		left_action.setOnClickListener(this);
		updateLl.setOnClickListener(this);
		agreementLl.setOnClickListener(this);
		disclaimerLl.setOnClickListener(this);
		clearLl.setOnClickListener(this);
	}
	
	/**
	 * Reads the versionName of this package from PackageManager; if the lookup fails, only the
	 * stack trace is printed and currentTv keeps its layout text.
	 */
	public void initData(){
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			currentTv.setText("当前版本："+version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateLl:
			/**检查一下版本更新**/
			CommonUtil.getInstance().showPd(this, "正在检查版本...");
			// The progress dialog is opened here and the check is run with true; nothing in this
			// method closes the dialog itself.
			UpdateAppUtil utils = new UpdateAppUtil(this);
			utils.checkVersion(true);
			break;
		case R.id.agreementLl:
			HashMap<String,Object> maps = new HashMap<String,Object>();
			maps.put("url", com.rentarex.RequestContants.RULE_HTML);
			// The title is passed as a string resource id, not as text, because ChatWapActivity
			// reads it back with getIntExtra and falls back to R.string.productinfo.
			maps.put("title",R.string.agreement_title);
			CommonUtil.startActivity(this, ChatWapActivity.class, maps, false);
			break;
		case R.id.disclaimerLl:
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("url", com.rentarex.RequestContants.DISCLAIMER_HTML);
			map.put("title",R.string.disclaimer);
			CommonUtil.startActivity(this, ChatWapActivity.class, map, false);
			break;
		case R.id.clearLl:	//清理缓存
			// Environment.getDataDirectory() is /data, so the path is /data/data/<package>/cache,
			// the app's private cache folder; the TypeDB and HistoryDB tables are emptied next,
			// and the toast is shown only after all three steps.
			String cachePath = Environment.getDataDirectory()+"/data/"+getPackageName()+"/cache";
			PublicMethod.delFolder(cachePath);
			new TypeDB(getApplicationContext()).delete();
			new HistoryDB(getApplicationContext()).delete();
			CommonUtil.showToastShort(getApplicationContext(), getString(R.string.clean_success));
			break;
		case R.id.left_action:
			finish();
			break;
		default:
			break;
		}
	}

}
