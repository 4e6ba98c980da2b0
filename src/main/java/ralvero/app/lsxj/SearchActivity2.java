/*
 * Company search entry screen built like SearchActivity, with the same history list, clear button
 * and "collect" result path. A normal search opens CompanyActivity instead of the product results.
 * Tapping a history row only fills the text box; the search button must still be pressed.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.db.HistoryBean;
import com.db.HistoryDB;
import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity2 extends MyActivity implements OnClickListener,OnItemClickListener{
	EditText content;
	ListView historyList;
	List<Map<String, Object>> datas;
	SimpleAdapter historyAdapter;
	TextView cleanTv;
	HistoryDB hdb;
	List<HistoryBean> historys;
	LinearLayout left_action,right_action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_search);
		instantiateView(this);
		hdb=HistoryDB.getInstance(this);
		initListener();
		initHistory();

	}
	public void initListener(){
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
		cleanTv.setOnClickListener(this);
	}
	void initHistory(){
		reFlushAdapter();
		historyList.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleanTv://清理历史
			hdb.delete();
			reFlushAdapter();
			break;
		case R.id.left_action:
			finish();
			break;
		case R.id.right_action://搜索
			// Non-empty text is saved to history before going on, while empty text is still passed
			// on as "content".
			String con=content.getText().toString();
			if(!TextUtils.isEmpty(con)){
				hdb.save(new HistoryBean(con));

			}
			HashMap<String,Object> map=new HashMap<String, Object>();
			map.put("content", con);
			if ("collect".equals(getIntent().getStringExtra("flag"))) {//收藏模块

				CommonUtil.setResult(this, map);
			}else {
				CommonUtil.startActivity(this,CompanyActivity.class, map,true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads every stored query into a new adapter; called at start and after the history is
	 * cleared.
	 */
	void reFlushAdapter(){
		historys=hdb.list();
		datas=new ArrayList<Map<String,Object>>();
		Map<String,Object> map=null;
		for(HistoryBean his:historys){
			map=new HashMap<String, Object>();
			map.put("fname", his.getFname());
			datas.add(map);
		}
		historyAdapter=new SimpleAdapter(this, datas, R.layout.base_item,new String []{"fname"},new int []{R.id.fname});
		historyList.setAdapter(historyAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Fills the text box only and does not start a search.
		content.setText((String)datas.get(arg2).get("fname"));
	}

}
