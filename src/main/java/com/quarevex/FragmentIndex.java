/*
 * Home tab with a three-item category menu and a grid of company logos, backed by IndexDB and
 * refreshed over the network. On first creation it shows cached IndexBean rows if there are any,
 * and otherwise asks IndexRequest for them; pull-to-refresh asks again with isRefresh set. A
 * successful non-empty response replaces both the grid data in incs and the cached rows. Tapping a
 * logo opens WapActivity, and tapping a menu item opens ProductIndexActivity, each with matching
 * extras.
 */
package com.quarevex;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.db.IndexBean;
import com.db.IndexDB;
import com.db.PageBean;
import com.listener.OnLoadListener;
import com.rentarex.IndexRequest;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.PublicMethod;
import com.view.MyGridView;
import com.view.RefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ralvero.app.lsxj.ProductIndexActivity;
import ralvero.app.lsxj.R;
import ralvero.app.lsxj.SearchActivity;
import ralvero.app.lsxj.WapActivity;

public class FragmentIndex extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	View fragmentView;
	LinearLayout searchLl;
	MyGridView incGv;
	GridView menuGv;
	RefreshView refresh;
	IndexDB idb;
	List<Object> list;
	/**
	 * Placeholder sizes until onCreateView sets them from the screen width; getView uses them for
	 * each logo view and its image request.
	 */
	int width = 100;
	int height = 100;
	boolean isRefresh = false;
	SimpleAdapter incSimple;
	ArrayList<Map<String, Object>> incs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.fragment_index, null);
		}
		ViewGroup parent = (ViewGroup) fragmentView.getParent();
		if (parent != null) {
			parent.removeView(fragmentView);
		}
		// Gives two logos per row at 3:2; e.g. a 1080 px wide screen gives width 540 and height
		// (int)(540/1.5) = 360.
		width = PublicMethod.getPhoneWidth(getActivity()) / 2;
		height = (int) (width / 1.5);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// incs is null only before the first setup, so when the kept view is reattached, views,
		// adapters and listeners are not bound twice and the loaded data stays.
		if (incs == null) {
			searchLl = (LinearLayout) fragmentView.findViewById(R.id.searchLl);
			incGv = (MyGridView) fragmentView.findViewById(R.id.incGv);
			menuGv = (GridView) fragmentView.findViewById(R.id.menuGv);
			refresh = (RefreshView) fragmentView.findViewById(R.id.refresh);
			initMenu();
			initInc();
			initListener();
		}
	}

	void initListener() {
		searchLl.setOnClickListener(this);
		refresh.setOnRefreshListener(new RefreshView.OnRefreshListener() {
			public void onRefresh() {
				// Marks this request as started by the user; onSuccess clears the flag again.
				isRefresh = true;
				doIncRequest();
			}
		});
	}

	// 初始化产品分类
	void initMenu() {
		ArrayList<TreeMap<String, Object>> lstImageItem = new ArrayList<TreeMap<String, Object>>();
		for (int i = 1; i <= 3; i++) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			if (i == 1) {
				map.put("MenuImage", R.drawable.ico_qgxx);
				map.put("MenuText", getString(R.string.qgxx));
			} else if (i == 2) {
				map.put("MenuImage", R.drawable.ico_kcxx);
				map.put("MenuText", getString(R.string.kcxx));
			} else if (i == 3) {
				map.put("MenuImage", R.drawable.ico_rmcp);
				map.put("MenuText", getString(R.string.rmcp));
			}
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
				lstImageItem, R.layout.menu_item, new String[] { "MenuImage",
						"MenuText" }, new int[] { R.id.MenuImage, R.id.MenuText });
		menuGv.setAdapter(saImageItems);
		menuGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Positions 0, 1 and 2 map to ftype "2", "3" and "4" and to the matching title, in
				// the same order as the items built above.
				map.put("ftype", (postion + 2) + "");
				map.put(
						"title",
						postion == 0 ? R.string.qgxx
								: postion == 1 ? R.string.kcxx : R.string.rmcp);
				CommonUtil.startActivity(getActivity(),
						ProductIndexActivity.class, map, false);
			}
		});
	}

	// 初始化企业列表
	@SuppressWarnings("rawtypes")
	void initInc() {
		incs = new ArrayList<Map<String, Object>>();
		incSimple = new SimpleAdapter(getActivity(), incs, R.layout.inc_item,
				new String[] {}, new int[] {}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.fimg);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				img.setLayoutParams(params);
				String imgs = (String) incs.get(position).get("flogo");
				if (imgs != null) {
					if (!imgs.contains("http://"))
						imgs = com.rentarex.RequestContants.IMG_SHOW_URL + imgs;
					ImageLoader loader = ((MyApplication) getActivity()
							.getApplication()).getImageLoader();
					// no_bu is shown both while loading and if the request fails; width and height
					// are passed to the loader as the size bounds.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.no_bu, R.drawable.no_bu);
					loader.get(imgs, listener, width, height);
				}
				return view;
			}
		};
		incGv.setAdapter(incSimple);
		incGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		incGv.setOnItemClickListener(this);
		idb = new IndexDB(getActivity());
		// Cached rows are shown without a network call; a request is made only when the cache is
		// null or empty.
		list = idb.list();
		if (list != null && list.size() > 0) {
			incs.clear();
			for (Object object : list) {
				IndexBean find = (IndexBean) object;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fid", find.getFid());
				map.put("flogo", find.getFlogo());
				incs.add(map);
			}
			incSimple.notifyDataSetChanged();
		} else {
			doIncRequest();
		}
	}

	void doIncRequest() {
		// The same fixed page parameters are sent for the first load and for every refresh.
		PageBean page = new PageBean();
		page.setBegin("0");
		page.setPage("4");
		page.setType("2");
		page.setFtype("1");
		IndexRequest.getInstance().incList(isRefresh, getActivity(), page,
				new OnLoadListener() {
					public void onSuccess(List<Object> list) {
						// The refresh indicator is stopped before the list is checked, so an empty
						// result still ends the spinner.
						refresh.complate();
						isRefresh = false;
						// A null or empty result leaves both the grid and the cache as they were.
						if (list != null && list.size() > 0) {
							incs.clear();
							for (Object object : list) {
								IndexBean find = (IndexBean) object;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("flogo", find.getFlogo());
								incs.add(map);
							}
							// The cache is replaced only after incs is rebuilt, with old rows
							// deleted before the new list is inserted.
							idb.delete();
							idb.insert(list);
							incSimple.notifyDataSetChanged();
						}
					}

					public void onError() {
						refresh.complate();
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLl:
			CommonUtil.startActivity(getActivity(), SearchActivity.class, null,
					false);
			break;
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows without a fid are ignored, so tapping them opens nothing.
		if (incs.get(position).get("fid") != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fid", incs.get(position).get("fid"));
			map.put("ftype", "inc");
			map.put("title", R.string.companyinfo);
			CommonUtil.startActivity(getActivity(), WapActivity.class, map,
					false);
		}
	}

}
