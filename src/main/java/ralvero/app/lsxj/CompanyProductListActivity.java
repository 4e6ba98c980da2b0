/*
 * Shows a paged list of one company's products, where the company is the "fid" passed in the
 * intent, filtered by a type and a sub-type chosen from popups. doRequest appends each page to
 * datas, which backs listAdapter; pull-to-refresh asks for the next page. A filter change, or a
 * result from the editor, clears datas first so the list reloads from the start. Types are read
 * from TypeDB and fetched over the network only when the local table has none for that parent.
 * Tapping a row opens its detail page, a long press offers edit or delete, and the header's right
 * action starts picking a main image that leads into ProductEditActivity.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.LoginBean;
import com.db.PageBean;
import com.db.ProductActionBean;
import com.db.ProductBean;
import com.db.TypeBean;
import com.db.TypeDB;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.image.select.PictureWindowTool;
import com.listener.OnLoadListener;
import com.listener.OnSubmitListener;
import com.rentarex.ProductEditRequest;
import com.rentarex.ProductListRequest;
import com.rentarex.TypeRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;
import com.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyProductListActivity extends MyActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemLongClickListener {
	
	private PopupWindow popupWindow;
	private List<Object> types;

	TypeDB tdb;
	PullToRefreshListView productList;
	SimpleAdapter listAdapter;
	List<Map<String, Object>> datas;
	ImageView fimg;
	/**
	 * Page size sent with every request; the next offset is the number of rows already loaded.
	 */
	static final int REQUEST_LIMIT = 10;
	/**
	 * Replaced in onCreate by a third of the screen width; height becomes width / 1.5.
	 */
	int width = 100;
	int height = 100;
	LoginBean user;
	String fid;
	private PictureWindowTool pwt = PictureWindowTool.getinstance();
	LinearLayout firTypeLl,secTypeLl;
	/**
	 * Current type and sub-type filters, sent as ptype and pclass; null or empty means no filter.
	 */
	private String ftype,fclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_product_list);
		instantiateView(this);
		fid = getIntent().getStringExtra("fid");
		initHead(this, R.string.companyproductlist, true, true, 0,
				R.string.add);
		// For a 720 px wide screen this gives 240 x 160 thumbnails.
		width = PublicMethod.getPhoneWidth(this) / 3;
		height = (int) (width / 1.5);
		user = LoginBean.getInstance(this);
		initListener();
		initData();
	}
	
	public void initListener() {
		firTypeLl.setOnClickListener(this);
		secTypeLl.setOnClickListener(this);
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
	}

	void initData() {
		datas = new ArrayList<Map<String, Object>>();
		listAdapter = new SimpleAdapter(this, datas,
				R.layout.company_product_item_list, new String[] { "fname","fstock","fmodel" },
				new int[] { R.id.fname,R.id.fstock,R.id.fcode }) {
			// Each row's image is resized to the thumbnail size, and fimage1 is loaded through the
			// shared Volley ImageLoader at that size, with no_bu shown while loading and on error.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
				img.setLayoutParams(params);
				Object o = datas.get(position).get("fimage1");
				if(o!=null){
					String imgs = (String)o;
					if(!imgs.contains("http://")){
						imgs = PublicMethod.getImageUrl(imgs, CompanyProductListActivity.this);
					}
					ImageLoader loader = ((MyApplication)getApplication()).getImageLoader();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.no_bu, R.drawable.no_bu);
					loader.get(imgs, listener, width,height);
				}
				return view;
			}
		};
		productList.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.layout_nodata, null));
		productList.setOnItemClickListener(this);
		productList.setAdapter(listAdapter);
		productList.getRefreshableView().setOnItemLongClickListener(this);
		productList.setOnRefreshListener(this);
		doRequest();
	}

	/**
	 * Offset-based paging: begin is the current row count, so with 20 rows loaded it asks for
	 * begin "20", page "10". When rows exist, the first row's fctime is also sent as maxid; after
	 * datas is cleared, neither offset nor maxid carries over.
	 */
	void doRequest() {
		PageBean page = new PageBean();
		page.setBegin(listAdapter.getCount() + "");
		page.setPage(REQUEST_LIMIT + "");
		if(listAdapter.getCount()>0)
			page.setMaxid((String) datas.get(0).get("fctime"));
		page.setPtype(ftype);
		page.setPclass(fclass);
		page.setType("2");
		page.setFuserid(fid);
		page.setFtype("1");
		ProductListRequest.getInstance().list(this, page,
				new OnLoadListener() {
					@Override
					public void onSuccess(List<Object> list) {
						if (list != null && list.size() > 0) {
							for (Object object : list) {
								ProductBean find = (ProductBean) object;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fstock", "库存："+(find.getFstock()!=null && find.getFstock().equals("0")?"有库存":"无库存"));
								map.put("fimage1", find.getFimage1());
								map.put("fcompany", find.getFuname());
								// Shown in the R.id.fcode view, per the adapter's from/to arrays.
								map.put("fmodel", "型号："+find.getFmodel());
								map.put("fonline", !TextUtils.isEmpty(find.getFonline())&& !"0".equals(find.getFonline())?"[在线]":"[离线]");
								map.put("fctime", find.getFctime());
								datas.add(map);
							}
							listAdapter.notifyDataSetChanged();
						}
						// Runs even for an empty or null page, so the pull indicator always stops.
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
				// The sub-type popup needs a parent. With none chosen it lists the children of
				// "0", the same as the top-level popup, and the filter stays unset.
				getType(TextUtils.isEmpty(ftype) ? "0" : ftype, v);
				break;
			case R.id.left_action:
				finish();
				break;
			case R.id.right_action:
				pwt.create("选择产品主图", this);
				break;
		}
	}
	
	/**
	 * The popup lists the children of tid; tid "0" marks the top-level popup, any other value the
	 * sub-type popup for that type.
	 */
	public void showTypeSelect(final String tid, View v) {
		View contentView = getLayoutInflater().inflate(R.layout.popup_type_list,null);
		// 180 of 255, so the list behind shows through.
		contentView.getBackground().setAlpha(180);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// A PopupWindow needs a background drawable for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
		ListView typeList = (ListView) contentView.findViewById(R.id.typeList);
		final List<Map<String, Object>> maps = new ArrayList<Map<String,Object>>();
		// An "all" entry with an empty fid goes first, so choosing it sets an empty filter and
		// restores the default label.
		types.add(0,new TypeBean("", "0", "全部"));
		for (int i = 0; i < types.size(); i++) {
			TypeBean type = (TypeBean) types.get(i);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("fid", type.getFid());
			map.put("fname", type.getFname());
			maps.add(map);
		}
		SimpleAdapter typeAdapter = new SimpleAdapter(this, maps, R.layout.item_type_list, new String[]{"fname"},new int[]{R.id.fname});
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				if("0".equals(tid)){
					ftype = maps.get(position).get("fid").toString();
					// Any top-level choice drops the class filter, which belonged to the old type,
					// and resets the sub-type label.
					fclass = "";
					((TextView) findViewById(R.id.secTv)).setText("全部子类");
					TextView txt = (TextView) findViewById(R.id.firTv); 
					if(TextUtils.isEmpty(ftype)){
						txt.setText("全部类型");
					}
					else
						txt.setText(maps.get(position).get("fname").toString());
				}else{
					fclass = maps.get(position).get("fid").toString();
					TextView txt = (TextView) findViewById(R.id.secTv); 
					if(TextUtils.isEmpty(fclass))
						txt.setText("全部子类");
					else
						txt.setText(maps.get(position).get("fname").toString());
				}
				popupWindow.dismiss();
				// Clearing first makes the next request start at offset 0 and send no maxid.
				datas.clear();
				listAdapter.notifyDataSetChanged();
				doRequest();
			}
		});
	}

	/**
	 * Loads the children of tid from TypeDB; if there are none, fetches them, stores them and then
	 * shows the popup. On a network error, or a null result, no popup appears.
	 */
	private void getType(final String tid, final View v) {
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
						showTypeSelect(tid, v);
					}
				}
				@Override
				public void onError() {
				}
			});
		} else
			showTypeSelect(tid, v);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Adapter positions are one ahead of datas indexes (position 1 is datas[0]). The index is
		// kept so a result from the detail page can remove that row.
		click0 = position-1;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fid",datas.get(click0).get("fid"));
		map.put("ftype", "product");
		map.put("title", R.string.productinfo);
		map.put("from", "company");
		CommonUtil.startActivityForResult(this, WapActivity.class, map, 0);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int position, long arg3) {
		ActionSheetDialog action = new ActionSheetDialog(this).builder();
		action.addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				HashMap<String,Object> map = new HashMap<String, Object>();
				// Same one-row offset as onItemClick; request code 1 makes a result reload the
				// list.
				map.put("fid",datas.get(position-1).get("fid"));
				CommonUtil.startActivityForResult(CompanyProductListActivity.this, ProductEditActivity.class, map, 1);
			}
		});
		action.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				ProductActionBean bean = new ProductActionBean();
				bean.setFid(datas.get(position-1).get("fid").toString());
				// Uses the account's cid, or its own fid when cid is "0".
				bean.setFuserid(user.getCid().equals("0")?user.getFid():user.getCid());
				bean.setType("3");
				ProductEditRequest.getInstance().save(CompanyProductListActivity.this, bean, new OnSubmitListener(){
					@Override
					public void onSuccess(Object obj) {
						CommonUtil.showToastShort(getApplicationContext(), "删除成功");
						// The row is removed only after the server confirms the delete.
						datas.remove(position-1);
						listAdapter.notifyDataSetChanged();
					}
					@Override
					public void onError() {
					}
				});
			}
		});
		action.show();
		// Consumed, so lifting the finger does not also open the row's page.
		return true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		doRequest();
	}

	/**
	 * Index into datas of the last tapped row; read back in onActivityResult for request code 0.
	 */
	int click0 = 0;

	/**
	 * Codes 1000 and 1001 come from the image picker started in onClick. Code 1000 arrives with no
	 * data and uses the file path pwt recorded. Code 1001 resolves the returned Uri to a path, and
	 * an empty path is ignored. Both open ProductEditActivity with the path under request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && data == null) {
			String path = pwt.getFilepath();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("path", path);
			CommonUtil.startActivityForResult(this,ProductEditActivity.class, map, 1);
		} else if (requestCode == 1001 && data != null) {
			Uri originalUri = data.getData();
			String path = pwt.getGalleryImgPath(originalUri);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("path", path);
				CommonUtil.startActivityForResult(this,ProductEditActivity.class, map, 1);
			}
		} else if (resultCode == 0 && data != null) {
			if(requestCode==0){
				datas.remove(click0);
				listAdapter.notifyDataSetChanged();
			}else if(requestCode == 1){
				datas.clear();
				doRequest();
			}
		}
	}
}
