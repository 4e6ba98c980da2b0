/*
 * Lists companies in a pull-to-refresh list that grows page by page. doRequest asks IncListRequest
 * for up to REQUEST_LIMIT companies, starting after the rows already held in datas. It appends
 * each IncBean as a map row and refreshes the adapter, and a pull runs the same request. The
 * adapter's getView draws the online badge and loads the logo at a size derived from the screen
 * width. Tapping a row opens WapActivity on that company.
 */
package ralvero.app.lsxj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.IncBean;
import com.db.PageBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.listener.OnLoadListener;
import com.rentarex.IncListRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司列表
 * 
 */
public class CompanyActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Backing rows for listAdapter, one map per company with keys fid, fname, faddress, flogo,
	 * fonline and fctime; getView and onItemClick index into it directly.
	 */
	List<Map<String, Object>> datas;
	SimpleAdapter listAdapter;
	PullToRefreshListView listView;
	final static int REQUEST_LIMIT = 10;// 每页请求条数
	/**
	 * Logo size in pixels; onCreate replaces these defaults before any row is drawn.
	 */
	int width = 100, height = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		instantiateView(this);
		initHead(this, R.string.companys, true, false, 0, 0);

		width = PublicMethod.getPhoneWidth(this) / 3;
		// The logo takes a third of the screen width at a 3:2 ratio, e.g. a screen 1080 px wide
		// gives 360 by 240.
		height = (int) (width / 1.5);

		initListener();
		initData();
	}

	public void initListener() {
		left_action.setOnClickListener(this);
	}

	void initData() {
		datas = new ArrayList<Map<String, Object>>();
		listAdapter = new SimpleAdapter(this, datas, R.layout.company_item, new String[] { "fname", "faddress" }, new int[] { R.id.fname, R.id.faddress }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView stateTv = (TextView) view.findViewById(R.id.fstate);
				Map<String, Object> map = datas.get(position);
				// Any fonline value other than null or "0" shows the white online badge. Both
				// branches set the text, color and background, so a recycled row's badge never
				// carries over.
				if (map.get("fonline") != null && !"0".equals(map.get("fonline"))) {
					stateTv.setText("在线");
					stateTv.setTextColor(getResources().getColor(R.color.white));
					stateTv.setBackgroundResource(R.drawable.blue_online_shape);
				}else{
					stateTv.setText("离线");
					stateTv.setTextColor(getResources().getColor(R.color.grey));
					stateTv.setBackgroundResource(R.drawable.grey_offline_shape);
				}

				ImageView img = (ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				img.setLayoutParams(params);
				if (map.get("flogo") != null) {
					String imgs = (String) map.get("flogo");
					if (!imgs.contains("http://")) {
						imgs = PublicMethod.getImageUrl(imgs, CompanyActivity.this);
					}
					ImageLoader loader = ((MyApplication) getApplication()).getImageLoader();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.no_bu, R.drawable.no_bu);
					loader.get(imgs, listener, width, height);
				}

				return view;
			}
		};
		listView.setOnItemClickListener(this);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(this);
		doRequest();
	}

	/**
	 * @Description: 加载公司
	 */
	void doRequest() {
		PageBean page = new PageBean();
		// begin is the number of rows already loaded, so the first call asks from 0 and the call
		// after one full page asks from 10. maxid is the fctime of the first row and is sent only
		// once something is loaded.
		page.setBegin(listAdapter.getCount() + "");
		page.setPage(REQUEST_LIMIT + "");
		if (listAdapter.getCount() > 0) {
			page.setMaxid((String) datas.get(0).get("fctime"));
		}
		page.setType("2");// 加载公司
		// The name filter comes from the "content" extra and is null when the caller passed none.
		page.setFname(getIntent().getStringExtra("content"));
		IncListRequest.getInstance().list(CompanyActivity.this, page, new OnLoadListener() {

			@Override
			public void onSuccess(List<Object> list) {
				for (Object mObj : list) {
					IncBean bean = (IncBean) mObj;
					Map<String, Object> c = new HashMap<String, Object>();
					c.put("fid", bean.getFid());
					c.put("fname", bean.getFname());
					c.put("faddress", bean.getFaddress());
					c.put("flogo", bean.getFlogo());
					c.put("fonline", bean.getFonline());
					c.put("fctime", bean.getFctime());
					datas.add(c);
				}
				// Rows are appended and never cleared, so each pull adds the next page below the
				// current ones.
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				showEmpty();
			}

			@Override
			public void onError() {
				// On failure the list keeps its rows; only the refresh state is ended and the
				// empty check runs.
				listView.onRefreshComplete();
				showEmpty();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_action:
			finish();
			break;
		default:
			break;
		}
	}

	void showEmpty() {
		// The no-data view is attached only when there are still no rows after a request.
		if (listAdapter.getCount() == 0) {
			listView.setEmptyView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_nodata, null));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The clicked position is one ahead of the datas index, so one is subtracted; ftype is set
		// to inc and the title is passed as a resource id.
		map.put("fid", datas.get(position-1).get("fid"));
		map.put("ftype", "inc");
		map.put("title",R.string.companyinfo);
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		doRequest();
	}

}
