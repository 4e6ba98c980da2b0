/*
 * Shows a grid of products fetched page by page, with two header buttons that open the photo and
 * search screens and item taps that open a product detail page. The view is inflated once and
 * cached in fragmentView, and onActivityCreated builds the layout and adapter only while datas is
 * null. initData attaches the adapter and makes the first doRequest. The pull handlers set the
 * shared isUp flag before each request, and the response callback reads the same flag to decide
 * whether rows go to the end or the front of datas. Each row is a map keyed by field name, which
 * the adapter and the item click read back.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.db.PageBean;
import com.db.ProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.listener.OnLoadListener;
import com.rentarex.ProductListRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvero.app.lsxj.R;
import ralvero.app.lsxj.SearchActivity;
import ralvero.app.lsxj.TakePhotoActivity;
import ralvero.app.lsxj.WapActivity;

public class FragmentIndex2 extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> ,AdapterView.OnItemClickListener{

	LinearLayout ytztLl, czqyLl;
	/**
	 * Image cell size in pixels. onCreateView replaces the defaults with half the screen width and
	 * two thirds of that, so a 1080 px wide phone gives 540 by 360.
	 */
	int width = 100, height = 100;
	/**
	 * Backing rows for the adapter, each a map with fid, fname, fimage1, fctime and fmodel, plus
	 * ftime on prepended rows. It stays null until initData runs, which makes it the once-only
	 * setup guard.
	 */
	List<Map<String, Object>> datas ;
	SimpleAdapter simpleAdapter;
	/**
	 * Rows asked for per request, sent as the page size.
	 */
	static final int REQUEST_LIMIT = 10;
	View fragmentView;
	/**
	 * Direction of the request in flight: true appends the next page, false fetches from the top.
	 * The pull handlers set it, and the callback reads it again.
	 */
	boolean isUp = true;
	PullToRefreshGridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation so the grid and its loaded rows
		// survive.
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.fragment_index2, null);
		}
		// A cached view may still sit in its old container, and Android refuses to add a view that
		// already has a parent.
		ViewGroup parent = (ViewGroup) fragmentView.getParent();
		if (parent != null) {
			parent.removeView(fragmentView);
		}
		width = PublicMethod.getPhoneWidth(getActivity())/2;
		height = (int) (width/1.5);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs once per fragment instance; when the view is recreated later, the existing
		// adapter and rows are reused.
		if (datas == null) {
			initLayout();
			initData();
		}

	}

	void initLayout() {
		gridView = (PullToRefreshGridView) fragmentView
				.findViewById(R.id.gridView);
		ytztLl = (LinearLayout) fragmentView.findViewById(R.id.ytztLl);
		czqyLl = (LinearLayout) fragmentView.findViewById(R.id.czqyLl);
		ytztLl.setOnClickListener(this);
		czqyLl.setOnClickListener(this);
	}

	void initData() {
		datas = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(getActivity(), datas,
				R.layout.product_item_grid, new String[] { "fname", "fmodel" },
				new int[] { R.id.fname, R.id.fcode }) {
			
			// Every cell gets the fixed width and height, and its image is requested at that size
			// so the loader can scale the bitmap to the cell.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(width, height);
				img.setLayoutParams(params);
				String imgs = (String) datas.get(position)
				.get("fimage1");
				// Only rows with an fimage1 path start a load, and the no_bu drawable is shown
				// while loading and when loading fails.
				if (imgs != null) {
					// Relative image paths are served from the shop host
					if (!imgs.contains("http://")) {
						imgs = com.rentarex.RequestContants.IMG_SHOW_URL + imgs;
					}
					ImageLoader loader = ((MyApplication) getActivity()
								.getApplication()).getImageLoader();
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								img, R.drawable.no_bu,
								R.drawable.no_bu);
						loader.get(imgs, listener, width, height);
				}
				return view;
			}
		};
		gridView.setAdapter(simpleAdapter);
		gridView.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		// The first page is requested once the adapter is attached; isUp is still true, so its
		// rows are appended.
		doRequest();
	}

	void doRequest() {
		final PageBean page = new PageBean();
		// begin is the current row count, so after 10 rows it is "10", and maxid is the fctime of
		// the first row.
		page.setBegin(simpleAdapter.getCount() + "");
		page.setPage("" + REQUEST_LIMIT);
		if (simpleAdapter.getCount() > 0) {
			page.setMaxid((String) datas.get(0)
					.get("fctime"));
		}
		// A pull-down sends type "1" and resets begin to "0"; every other request sends type "2"
		// with the row-count offset.
		if (isUp) {
			page.setType("2");
		} else {
			page.setType("1");
			page.setBegin("0");
		}
		ProductListRequest.getInstance().list(getActivity(), page,
				new OnLoadListener() {

					@Override
					public void onSuccess(List<Object> list) {
						// Appended rows keep the server order at the end of the list.
						if (isUp) {
							for (Object object : list) {
								ProductBean find = (ProductBean) object;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fimage1", find.getFimage1());
								map.put("fctime", find.getFctime());
								map.put("fmodel", find.getFmodel());
								datas.add(map);
							}
						} else {
							// Newer items are prepended, keeping their order
							for (int i = list.size() - 1; i >= 0; i--) {
								ProductBean find = (ProductBean) list.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fimage1", find.getFimage1());
								map.put("fctime", find.getFctime());
								map.put("ftime", PublicMethod.getMMddHHss(find.getFctime()));
								map.put("fmodel", find.getFmodel());
								datas.add(0, map);
							}
						}
						// The adapter reads datas directly, so it must be told after every change
						// to the list.
						simpleAdapter.notifyDataSetChanged();
						// Both callbacks end the pull animation so the grid does not stay in the
						// refreshing state.
						gridView.onRefreshComplete();		
					}

					@Override
					public void onError() {
						gridView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ytztLl:
			CommonUtil.startActivity(getActivity(), TakePhotoActivity.class,
					null, false);
			break;
		case R.id.czqyLl:
			CommonUtil
					.startActivity(getActivity(), SearchActivity.class, null, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The flag is set before the request because the callback checks it to choose between
		// appending and prepending.
		isUp = false;
		doRequest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		isUp = true;
		doRequest();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The product fid, the ftype tag and the title string resource id are handed to the web
		// page screen.
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("fid", datas.get(position).get("fid"));
		map.put("ftype", "product");
		map.put("title", R.string.productinfo);
		CommonUtil.startActivity(getActivity(), WapActivity.class, map, false);
	}
}
