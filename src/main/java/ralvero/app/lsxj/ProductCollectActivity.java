/*
 * Shows the signed-in user's collected products in a pull-to-refresh list, filtered by the search
 * text and loaded from the server ten at a time. initData builds a fresh data list and adapter,
 * attaches them and fetches the first page. Each pull to refresh calls doRequest again, which asks
 * for the rows after those already shown and appends them. Search text returned from
 * SearchActivity rebuilds the list from the start, and tapping a row opens that product's detail
 * page in WapActivity.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.db.LoginBean;
import com.db.PageBean;
import com.db.ProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.listener.OnLoadListener;
import com.rentarex.ProductCollectRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品收藏列表
 *
 */
public class ProductCollectActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Page size sent with every request.
	 */
	static final int REQUEST_LIMIT=10;
	PullToRefreshListView productList;
	List<Map<String, Object>> datas;
	SimpleAdapter listAdapter;
	/**
	 * Thumbnail size in pixels; onCreate replaces these defaults.
	 */
	int width=100, height=100;
	LinearLayout searchRl;
	TextView searchTv;
	LoginBean user;
	ImageView fimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		instantiateView(this);
		initHead(this,R.string.productcollect, true,false,0,0);
		width = PublicMethod.getPhoneWidth(this)/3;
		// A third of the screen width at a 3:2 ratio, e.g. a 1080-pixel-wide screen gives a 360 by
		// 240 thumbnail.
		height = (int) (width/1.5);
		user = LoginBean.getInstance(this);
		initListener();
		initData();
	}
	
	public void initListener(){
		left_action.setOnClickListener(this);
		searchRl.setOnClickListener(this);
	}
	
	void initData(){
		datas = new ArrayList<>();
		listAdapter = new SimpleAdapter(this, datas, R.layout.product_item_list,
				   new String[]{"fname","fcompany","fmodel","fonline"},
				   new int[]{R.id.fname,R.id.fcompany,R.id.fcode,R.id.fonline}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The image is not part of the key-to-view mapping, so each row sizes and loads it
				// here.
				View view=super.getView(position, convertView, parent);
				ImageView img =(ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
				img.setLayoutParams(params);
				
				Object o = datas.get(position).get("fimage1");
				if(o!=null){
					String imgs = (String) o;
					if(!imgs.contains("http://"))
						imgs = PublicMethod.getImageUrl(imgs, ProductCollectActivity.this);
					ImageLoader loader = ((MyApplication)getApplication()).getImageLoader();
					// Shows no_bu while the image loads and when loading fails.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.no_bu, R.drawable.no_bu);
					// Requests the image scaled to the thumbnail size.
					loader.get(imgs,listener, width,height);
				}
				return view;
			}
		};
		
	    productList.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_nodata, null));
		productList.setOnItemClickListener(this);
		productList.setOnRefreshListener(this);
		productList.setAdapter(listAdapter);
		doRequest();
	}
	
	private void doRequest(){
		PageBean page = new PageBean();
		// The current row count is the offset. For example, with 20 rows shown the request asks
		// for up to 10 rows starting at 20.
		page.setBegin(""+listAdapter.getCount());
		page.setPage(""+REQUEST_LIMIT);
		if(listAdapter.getCount()>0)
			page.setMaxid((String) datas.get(0).get("fctime"));
		page.setType("2");//产品收藏
		// Uses cid unless it is "0", in which case it falls back to the user's own fid.
		page.setFuserid(user.getCid().equals("0")?user.getFid():user.getCid());
		page.setFname(searchTv.getText().toString());//搜索内容
		
		ProductCollectRequest.getInstance().list(this, page, new OnLoadListener() {
			
			@Override
			public void onSuccess(List<Object> list) {
				for(Object object : list){
					ProductBean find = (ProductBean) object;
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("fid", find.getFid());
					map.put("fname", find.getFname());
					map.put("fimage1",find.getFimage1());
					map.put("fcompany", find.getFuname());
					map.put("fmodel", "型号："+find.getFmodel());
					// An empty or "0" fonline shows as offline; any other value shows as online.
					map.put("fonline", TextUtils.isEmpty(find.getFonline())||"0".equals(find.getFonline())?"[离线]":"[在线]");
					map.put("fctime", find.getFctime());
					datas.add(map);
				}
				// New rows are added after the existing ones, so each refresh extends the list.
				listAdapter.notifyDataSetChanged();
				productList.onRefreshComplete();
				showEmpty();
			}
			
			@Override
			public void onError() {
				// The refresh indicator is stopped on both the success path and the error path.
				productList.onRefreshComplete();
				showEmpty();
			}
		});
	}
	
	void showEmpty(){
		if(listAdapter.getCount()==0){
			productList.setEmptyView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_nodata, null));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchRl://搜索框
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", searchTv.getText().toString());
			map.put("flag", "collect");
			// Request code 0 brings the chosen search text back to onActivityResult.
			CommonUtil.startActivityForResult(this, SearchActivity.class,map,0);
			break;
		case R.id.left_action:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Positions are shifted by one, so the first data row arrives as position 1.
		map.put("fid", datas.get(position-1).get("fid"));//item index=0空
		map.put("ftype", "product");//产品
		map.put("title", R.string.productinfo);
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		doRequest();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data counts as a finished search.
		if(requestCode==0 && resultCode==0 && data!=null){
			searchTv.setText(data.getStringExtra("content"));
			// Rebuilds the list and adapter, so the next request starts again at offset 0 and
			// sends no maxid.
			initData();
		}
	}
}
