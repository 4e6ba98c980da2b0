/*
 * Shows a paged grid of products or buy requests filtered by the ftype extra, loading them from
 * IndexRequest. onCreate sets the title from the intent, then initData builds the adapter over the
 * datas list and issues the first request. Each pull on the grid calls doRequest again, which
 * appends the next page to the same list. Tapping a cell opens WapActivity with the row's fid and
 * a type chosen from ftype.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.db.PageBean;
import com.db.ProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.listener.OnLoadListener;
import com.rentarex.IndexRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductIndexActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView> {

	PullToRefreshGridView productList;

	List<Map<String, Object>> datas;
	SimpleAdapter listAdapter;
	static final int REQUEST_LIMIT = 10;

	List<ProductBean> pros;
	ImageView fimg;
	int width = 100;
	int height = 100;
	String ftype;
	int title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_index_list);
		instantiateView(this);
		Intent intent = this.getIntent();
		ftype = intent.getStringExtra("ftype");
		// Without a title extra the header falls back to the search-result string.
		title = intent.getIntExtra("title", R.string.searchresult);
		initHead(this, title, true, false, 0, 0);
		width = PublicMethod.getPhoneWidth(this) / 2;
		height = (int) (width / 1.5);
		initListener();
		initData();
	}

	public void initListener() {
		left_action.setOnClickListener(this);
	}

	void initData() {
		datas = new ArrayList<Map<String, Object>>();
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
								ProductIndexActivity.this);
					ImageLoader loader = ((MyApplication) getApplication())
							.getImageLoader();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.no_bu, R.drawable.no_bu);
					loader.get(imgs, listener, width, height);
				}
				return view;
			}
		};
		// The no-data layout shows while the adapter has no rows, including before the first
		// response.
		productList.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.layout_nodata, null));
		productList.setOnItemClickListener(this);
		productList.setAdapter(listAdapter);
		productList.setOnRefreshListener(this);
		// The first page is fetched at once; later pages come only from pull-to-refresh.
		doRequest();
	}

	void doRequest() {
		PageBean page = new PageBean();
		// Paging is by offset: begin is the current row count and page is the limit, so after 10
		// rows the request is begin "10", page "10". Once rows exist, the first row's fctime is
		// sent as maxid; the first request sends none.
		page.setBegin(listAdapter.getCount() + "");
		page.setPage(REQUEST_LIMIT + "");
		if (listAdapter.getCount() > 0)
			page.setMaxid((String) datas.get(0).get("fctime"));
		page.setType("2");
		page.setFtype(ftype);
		IndexRequest.getInstance().productList(this, page,
				new OnLoadListener() {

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
								// An empty model gives an empty label instead of a bare prefix.
								map.put("fmodel",
										TextUtils.isEmpty(find.getFmodel()) ? ""
												: "型号：" + find.getFmodel());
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
						// Runs on success, on an empty result and on error alike, so the refresh
						// indicator stops in each case.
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
		case R.id.left_action:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fid", datas.get(position).get("fid"));
		// An ftype of "2" opens the row as a buy entry with the buy-info title; any other value,
		// null included, opens it as a product.
		if ("2".equals(ftype)) {
			map.put("ftype", "buy");
			map.put("title", R.string.buyinfo);
		} else {
			map.put("ftype", "product");
			map.put("title", R.string.productinfo);
		}
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		doRequest();
	}

}
