/*
 * Shows a grid of products, either from a list passed in the intent or, when a fid extra is given,
 * paged from ProductListRequest for that user with optional type and subtype filters. The two
 * header bars open a popup of types fetched by getType. getType reads TypeDB for the parent id and
 * falls back to TypeRequest, caching what it gets, before showTypeSelect lists them. Picking an
 * entry updates ftype or fclass, clears the rows and calls doRequest, which appends pages to the
 * datas list the adapter shows.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.PageBean;
import com.db.ProductBean;
import com.db.TypeBean;
import com.db.TypeDB;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.listener.OnLoadListener;
import com.rentarex.ProductListRequest;
import com.rentarex.TypeRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView> {
	PullToRefreshGridView productList;
	TypeDB tdb;
	List<Map<String, Object>> datas;
	SimpleAdapter listAdapter;
	static final int REQUEST_LIMIT = 10;

	LinearLayout firTypeLl;
	private PopupWindow popupWindow;
	/**
	 * Holds the entries for the popup being built. getType refills it before each showTypeSelect,
	 * and showTypeSelect prepends an all entry to it.
	 */
	private List<Object> types;
	List<ProductBean> pros;
	ImageView fimg;
	/**
	 * The user id sent as fuserid. Whether it is set decides the title, whether pull-to-refresh is
	 * wired, and whether the first page is fetched.
	 */
	String fid;
	int width = 100;
	int height = 100;
	private String ftype;
	private String fclass;
	LinearLayout secTypeLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		instantiateView(this);
		Intent intent = this.getIntent();
		pros = (List<ProductBean>) intent.getSerializableExtra("list");
		fid = intent.getStringExtra("fid");
		if (fid != null)
			initHead(this, R.string.productlist, true, false, 0, 0);
		else
			initHead(this, R.string.searchresult, true, false, 0, 0);
		width = PublicMethod.getPhoneWidth(this) / 2;
		height = (int) (width / 1.5);
		initListener();
		initData();
	}

	public void initListener() {
		left_action.setOnClickListener(this);
		firTypeLl.setOnClickListener(this);
		secTypeLl.setOnClickListener(this);
	}

	void initData() {
		datas = new ArrayList<Map<String, Object>>();
		// Rows from the intent list seed the grid; with no list the grid starts empty and shows
		// the no-data view.
		if (pros != null) {
			for (ProductBean find : pros) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fid", find.getFid());
				map.put("fname", find.getFname());
				map.put("fimage1", find.getFimage1());
				map.put("fcompany", find.getFuname());
				map.put("fmodel", "型号：" + find.getFmodel());
				map.put("fonline",
						TextUtils.isEmpty(find.getFonline())
								|| "0".equals(find.getFonline()) ? "[离线]" : "[在线]");
				map.put("fctime", find.getFctime());
				datas.add(map);
			}
		}
		listAdapter = new SimpleAdapter(this, datas,
				R.layout.product_item_image_list, new String[] { "fname" },
				new int[] { R.id.fname }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				img.setLayoutParams(params);
				Object image = datas.get(position).get("fimage1");
				if (image != null) {
					String imgs = (String) image;
					if (!imgs.contains("http://"))
						imgs = PublicMethod.getBigImageUrl(imgs,
								ProductListActivity.this);
					ImageLoader loader = ((MyApplication) getApplication())
							.getImageLoader();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.no_bu, R.drawable.no_bu);
					loader.get(imgs, listener, width, height);
				}
				return view;
			}
		};
		productList.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.layout_nodata, null));
		productList.setOnItemClickListener(this);
		productList.setAdapter(listAdapter);
		// Without fid the passed list is shown as is, and pulling does nothing because no refresh
		// listener is set.
		if (fid != null) {
			productList.setOnRefreshListener(this);
			doRequest();
		}
	}

	void doRequest() {
		PageBean page = new PageBean();
		// begin is the current row count and maxid is the first row's fctime. After a filter
		// change clears the rows, the request starts at "0" and carries no maxid.
		page.setBegin(listAdapter.getCount() + "");
		page.setPage(REQUEST_LIMIT + "");
		if (listAdapter.getCount() > 0)
			page.setMaxid((String) datas.get(0).get("fctime"));
		// Null or empty ftype and fclass are sent unchanged; the all entry sets them to empty.
		page.setPtype(ftype);
		page.setPclass(fclass);
		page.setType("2");
		page.setFuserid(fid);
		ProductListRequest.getInstance().list(this, page, new OnLoadListener() {

			@Override
			public void onSuccess(List<Object> list) {
				if (list != null && list.size() > 0) {
					for (Object object : list) {
						ProductBean find = (ProductBean) object;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fid", find.getFid());
						map.put("fname", find.getFname());
						map.put("fimage1", find.getFimage1());
						map.put("fcompany", find.getFuname());
						map.put("fmodel", "型号：" + find.getFmodel());
						map.put(
								"fonline",
								TextUtils.isEmpty(find.getFonline())
										|| "0".equals(find.getFonline()) ? "[离线]"
										: "[在线]");
						map.put("fctime", find.getFctime());
						datas.add(map);
					}
					listAdapter.notifyDataSetChanged();
				}
				// Runs for every result, empty included, and for errors, so the refresh indicator
				// stops.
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
			// Subtypes belong to the chosen type. With none chosen, "0" is used, which lists
			// top-level types, and the filter stays unset.
			getType(TextUtils.isEmpty(ftype) ? "0" : ftype, v);
			break;
		case R.id.left_action:
			finish();
			break;
		}
	}

	public void showTypeSelect(final String tid, View v) {
		View contentView = this.getLayoutInflater().inflate(
				R.layout.popup_type_list, null);
		// Alpha 180 of 255 leaves the popup background partly see-through.
		contentView.getBackground().setAlpha(180);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		// A background drawable is set so that outside touches and the back key dismiss the popup,
		// which PopupWindow needs on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
		ListView typeList = (ListView) contentView.findViewById(R.id.typeList);
		final List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		// The all entry goes first, so pos 0 selects it. Choosing an entry with an empty fid shows
		// the all label instead of a name.
		this.types.add(0, new TypeBean("", "0", "全部"));
		for (int i = 0; i < this.types.size(); i++) {
			TypeBean type = (TypeBean) types.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fid", type.getFid());
			map.put("fname", type.getFname());
			maps.add(map);
		}
		SimpleAdapter typeAdapter = new SimpleAdapter(this, maps,
				R.layout.item_type_list, new String[] { "fname" },
				new int[] { R.id.fname });
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The branch is picked by tid, not by which header was tapped: a popup opened from
				// the subtype header while ftype is empty also has tid "0", so it sets ftype.
				if ("0".equals(tid)) {
					ftype = maps.get(pos).get("fid").toString();
					// Any type choice also clears the subtype, since it belonged to the old type,
					// and resets its label.
					fclass = "";
					((TextView) findViewById(R.id.secTv)).setText("全部子类");
					TextView txt = (TextView) findViewById(R.id.firTv);
					if (TextUtils.isEmpty(ftype)) {
						txt.setText("全部类型");
					} else {
						txt.setText(maps.get(pos).get("fname").toString());
					}
				} else {
					fclass = maps.get(pos).get("fid").toString();
					TextView txt = (TextView) findViewById(R.id.secTv);
					if (TextUtils.isEmpty(fclass)) {
						txt.setText("全部子类");
					} else {
						txt.setText(maps.get(pos).get("fname").toString());
					}
				}
				// Clearing before doRequest makes the next request start from offset 0 with the
				// new filters. This also runs when fid is null, in which case fuserid is sent as
				// null.
				popupWindow.dismiss();
				datas.clear();
				listAdapter.notifyDataSetChanged();
				doRequest();
			}
		});
	}

	private void getType(final String tid, final View v) {
		// Cached types for this parent are used when present. Otherwise TypeRequest fetches them,
		// they are stored in TypeDB, and the popup opens in the callback.
		tdb = new TypeDB(getApplicationContext());
		types = tdb.list(tid);
		if (types.size() <= 0) {
			TypeBean type = new TypeBean(tid);
			TypeRequest.getInstance().get(this, type, new OnLoadListener() {

				@Override
				public void onSuccess(List<Object> items) {
					// A null result or an error opens no popup, so the tap has no visible effect.
					if (items != null) {
						types = items;
						tdb.insert(items);
						showTypeSelect(tid, v);
					}
				}

				@Override
				public void onError() {
				}
			});
		} else {
			showTypeSelect(tid, v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Every row opens as a product with the product-info title, whatever filter is active.
		map.put("fid", datas.get(position).get("fid"));
		map.put("ftype", "product");
		map.put("title", R.string.productinfo);
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		doRequest();
	}

}
