/*
 * Shows a paged product search for the text passed in the "content" extra, in a pull-to-refresh
 * grid that can be filtered by a type and then a subtype. doRequest builds the page request from
 * how many rows the adapter already holds, so each refresh or callback appends the next page to
 * datas. The two filter bars load type lists through getType, from TypeDB or else from
 * TypeRequest, and then open showTypeSelect as a popup. Picking an entry there sets ftype or
 * fclass, clears the grid and reloads from the first page. Tapping a product opens WapActivity
 * with that product's fid.
 */
package ralvero.app.lsxj;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.db.PageBean;
import com.db.ProductBean;
import com.db.TypeBean;
import com.db.TypeDB;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.listener.OnLoadListener;
import com.rentarex.ProductSearchRequest;
import com.rentarex.TypeRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSearchActivity extends MyActivity implements OnClickListener,OnItemClickListener,OnRefreshListener<GridView>{
	PullToRefreshGridView productList;
	TypeDB tdb;
	LinearLayout firTypeLl,secTypeLl;
	private PopupWindow popupWindow;
	ImageView fimg;
	SimpleAdapter listAdapter;
	String content;
	/**
	 * Row maps for the grid adapter, filled only by doRequest's success callback, so a grid
	 * position is also an index into this list.
	 */
	List<Map<String,Object>> datas;
	List<ProductBean> pros;
	private List<Object> types;
	/**
	 * Current filter ids sent with every request; null or empty means no filter, and choosing a
	 * new ftype always resets fclass to empty.
	 */
	private String ftype,fclass;
	/**
	 * Page size sent with each request.
	 */
	static final int REQUEST_LIMIT=10;

	int width =100;
	int height =100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		instantiateView(this);
		initHead(this,R.string.searchresult,true,false,0,0);

		// Images fill half the screen width at a 3:2 ratio; for example, a 1080 px wide phone
		// gives 540 × 360.
		width=PublicMethod.getPhoneWidth(this)/2;
		height=(int) (width/1.5);
		initListener();
		initData();
	}
	public void initListener(){
		firTypeLl.setOnClickListener(this);
		secTypeLl.setOnClickListener(this);
		left_action.setOnClickListener(this);
	}

	void initData(){
		content=getIntent().getStringExtra("content");

		datas=new ArrayList<Map<String,Object>>();
		listAdapter=new SimpleAdapter(this, datas, R.layout.product_item_image_list,new String[]{"fname"},new int[]{R.id.fname}){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter binds only "fname"; the image is sized and loaded by hand below
				// because its view is not in the binding arrays.
				View v=super.getView(position, convertView, parent);
				ImageView img=(ImageView) v.findViewById(R.id.fimg);
				img.setScaleType(ScaleType.CENTER_CROP);
				android.widget.LinearLayout.LayoutParams params=new LayoutParams(width,height);
				img.setLayoutParams(params);
				Object imgUrl=datas.get(position).get("fimage1");
				if(imgUrl!=null){
					String imgs=(String)imgUrl;
					if(!imgs.contains("http://")){
						imgs=PublicMethod.getBigImageUrl(imgs,ProductSearchActivity.this);
					}
					ImageLoader imgLoader=((MyApplication)getApplication()).getImageLoader();
					ImageListener listener=ImageLoader.getImageListener(img,R.drawable.no_bu,R.drawable.no_bu);
				
					// Volley scales the download to at most width × height and shows no_bu both
					// while loading and on error; rows with no "fimage1" keep whatever image the
					// recycled view already had.
					imgLoader.get(imgs, listener, width, height);
				}
				return v;
			}
			
		};
		productList.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_nodata, null));
		productList.setOnItemClickListener(this);
		productList.setAdapter(listAdapter);
		productList.setOnRefreshListener(this);
		doRequest();
	}
	/**
	 * The offset is the current row count, so an empty grid asks from "0" and after one full page
	 * it asks from "10".
	 */
	void doRequest(){
		PageBean page=new PageBean();
		page.setBegin(listAdapter.getCount()+"");
		page.setPage(REQUEST_LIMIT+"");
		// Once rows exist, the "fctime" of the first row is sent as maxid, which ties later pages
		// to the first result that was loaded.
		if (listAdapter.getCount() > 0) {
			page.setMaxid((String) datas.get(0).get("fctime"));
		}
		page.setPtype(ftype);
		page.setPclass(fclass);
		page.setType("2");
		page.setFname(content);
		ProductSearchRequest.getInstance().list(this, page, new OnLoadListener() {
			
			@Override
			public void onSuccess(List<Object> list) {
				// Empty or null results leave the grid as it is, but the refresh spinner is still
				// stopped on every path.
				if(list!=null&&list.size()>0){
					for(Object o:list){
						ProductBean find=(ProductBean)o;
						Map<String,Object> map=new HashMap<String, Object>();
						map.put("fid", find.getFid());
						map.put("fname", find.getFname());
						map.put("fimage1", find.getFimage1());
						map.put("fcompany", find.getFuname());
						map.put("fmodel", "型号："+find.getFmodel());
						// Shows "[离线]" when fonline is empty or "0", and "[在线]" for any other
						// value.
						map.put("fonline", TextUtils.isEmpty(find.getFonline())||"0".equals(find.getFonline())?"[离线]":"[在线]");
						map.put("fctime", find.getFctime());
						datas.add(map);
					}
					listAdapter.notifyDataSetChanged();
				}
				productList.onRefreshComplete();
			}
			
			@Override
			public void onError() {
				productList.onRefreshComplete();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firTypeLl:
			getType("0", v);
			break;
		case R.id.secTypeLl:
			// The subtype list is keyed by the chosen type, or by "0" when no type has been picked
			// yet.
			getType(TextUtils.isEmpty(ftype) ? "0" : ftype, v);
			break;

		case R.id.left_action:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * tid is the parent id the list was loaded for; "0" marks the top-level type picker, and any
	 * other value marks the subtype picker.
	 */
	public void showTypeSelect(final String tid,View v){

		View contentView = this.getLayoutInflater().inflate(R.layout.popup_type_list, null);
		contentView.getBackground().setAlpha(180);
		popupWindow =new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
		ListView typeList=(ListView)contentView.findViewById(R.id.typeList);
		final List<Map<String,Object>> maps=new ArrayList<Map<String,Object>>();
		// Puts an entry with an empty fid first, so picking it clears that level of the filter.
		types.add(0,new TypeBean("", "0", "全部"));
		for(int i=0;i<types.size();i++){
			TypeBean type=(TypeBean) types.get(i);
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("fid", type.getFid());
			map.put("fname", type.getFname());
			maps.add(map);
		}
		SimpleAdapter typeAdapter=new SimpleAdapter(this, maps, R.layout.item_type_list, new String[]{"fname"}, new int[]{R.id.fname});
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if ("0".equals(tid)) {
					ftype=maps.get(pos).get("fid").toString();
					fclass="";
					((TextView)findViewById(R.id.secTv)).setText("全部子类");
					TextView txt=(TextView)findViewById(R.id.firTv);
					if (TextUtils.isEmpty(ftype)) {
						txt.setText("全部类型");
					}else {
						txt.setText(maps.get(pos).get("fname").toString());
					}
				}else {
					fclass=maps.get(pos).get("fid").toString();
					TextView txt=(TextView)findViewById(R.id.secTv);
					if (TextUtils.isEmpty(fclass)) {
						txt.setText("全部子类");
					}else {
						txt.setText(maps.get(pos).get("fname").toString());
					}
				}
				popupWindow.dismiss();
				// Clearing before doRequest makes the request start at offset "0" with no maxid.
				datas.clear();
				listAdapter.notifyDataSetChanged();
				doRequest();
			}
		});
	}
	/**
	 * Looks in the local TypeDB first. If it has no entries, fetches from the server, caches the
	 * result and then shows the popup. If that fetch fails, no popup appears.
	 */
	private void getType(final String tid,final View v) {
		tdb = new TypeDB(getApplicationContext());
		types = tdb.list(tid);
		if (types.size() <= 0) {
			TypeBean type = new TypeBean(tid);
			TypeRequest.getInstance().get(this, type, new OnLoadListener() {

				@Override
				public void onSuccess(List<Object> as) {
					if (as != null) {
						types = as;
						tdb.insert(as);
						showTypeSelect(tid,v);
					}
				}

				@Override
				public void onError() {
				}
			});
		} else {
			showTypeSelect(tid,v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("fid", datas.get(position).get("fid"));
		map.put("ftype", "product");
		map.put("title", R.string.productinfo);
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}
	/**
	 * A pull calls the same request, which appends the next page rather than reloading.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GridView> grid) {
		doRequest();
	}

}
