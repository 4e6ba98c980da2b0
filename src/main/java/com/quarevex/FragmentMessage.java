/*
 * Lists the logged-in user's inquiries with paging, pull-to-refresh and taps that open an inquiry
 * detail page. onActivityCreated sends a missing user to the login screen and otherwise builds the
 * list once. initData recreates the rows and adapter and requests the first page, and onResume
 * calls it again when the shared Constant.isFlush flag is set. isUp carries the pull direction
 * from the refresh handlers into the response callback, which appends or prepends rows.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.db.AskBean;
import com.db.LoginBean;
import com.db.PageBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.listener.OnLoadListener;
import com.rentarex.ASKListRequest;
import com.util.CommonUtil;
import com.util.Constant;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvero.app.lsxj.LoginActivity;
import ralvero.app.lsxj.R;
import ralvero.app.lsxj.WapActivity;

public class FragmentMessage extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> ,AdapterView.OnItemClickListener {

	PullToRefreshListView askList;
	private View fragmentView;
	/**
	 * Rows keyed fid, fname, fabout, fctime and ftime. Each initData call replaces this with a new
	 * list.
	 */
	List<Map<String, Object>> datas;
	SimpleAdapter simpleAdapter;
	boolean isUp = true;
	/**
	 * Cached login. When nobody is logged in it stays null, and no list or request is set up.
	 */
	LoginBean user;
	/**
	 * Rows asked for per request, sent as the page size.
	 */
	static final int REQUEST_LIMIT = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.fragment_message, null);
		}
		// A cached view may still sit in its old container, and Android refuses to add a view that
		// already has a parent.
		ViewGroup parent = (ViewGroup) fragmentView.getParent();
		if (parent != null) {
			parent.removeView(fragmentView);
		}

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a login the fragment starts the login screen and stops here, so askList is never
		// set.
		user = LoginBean.getInstance(getActivity());
		if (user==null) {
			CommonUtil.startActivity(getActivity(), LoginActivity.class, null, false);
			return;
		}
		// The list is built only on first creation; recreated views keep the rows already loaded.
		if (datas == null) {
			initLayout();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This shared flag forces a full reload on return, and it is cleared once the reload
		// starts. Without a user the list was never built.
		if (Constant.isFlush && user != null) {
			initData();
			Constant.isFlush = false;
		}
	}

	void initLayout() {
		askList = (PullToRefreshListView) fragmentView
				.findViewById(R.id.askList);
		initData();
		askList.setOnRefreshListener(this);
		askList.setOnItemClickListener(this);
		askList.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_nodata, null));
	}

	/**
	 * Starting from an empty list and a fresh adapter means the request that follows has a count
	 * of zero, so begin is "0" and no maxid is sent.
	 */
	void initData() {
		datas = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(getActivity(), datas, R.layout.item_ask, 
				new String[] { "fname", "fabout" },
				new int[] { R.id.fname, R.id.fabout }){
			// ftime is not among the adapter's bound keys, so it is written into the fctime view
			// by hand.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView fctime = (TextView) view
						.findViewById(R.id.fctime);
				fctime.setText((String)datas.get(position).get("ftime"));
				return view;
			}
		};
		// An empty footer is added once, before the first setAdapter, because older ListView
		// versions reject footers added after an adapter is set.
		View footer = new View(getActivity());
		ListView lv = askList.getRefreshableView();
		if (lv.getFooterViewsCount() == 0)
			lv.addFooterView(footer);
		askList.setAdapter(simpleAdapter);
		doRequest();
	}

	void doRequest() {
		PageBean page = new PageBean();
		// begin follows the row count, so after 20 rows it is "20", and maxid is the first row's
		// fctime. A pull-down resets begin to "0" and switches type from "2" to "1".
		page.setBegin(simpleAdapter.getCount() + "");
		page.setPage("" + REQUEST_LIMIT);
		if (simpleAdapter.getCount() > 0) {
			page.setMaxid((String) datas.get(0)
					.get("fctime"));
		}
		if (isUp) {
			page.setType("2");
		} else {
			page.setType("1");
			page.setBegin("0");
		}
		// When the user's cid equals "0", the user's own fid is sent as the user id; otherwise the
		// cid is sent.
		page.setFuserid(user.getCid().equals("0")?user.getFid():user.getCid());
		ASKListRequest.getInstance().list(getActivity(), page,
				new OnLoadListener() {

					@Override
					public void onSuccess(List<Object> list) {
						if (isUp) {
							for (Object object : list) {
								AskBean find = (AskBean) object;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fabout", find.getFabout());
								map.put("fctime", find.getFctime());
								// ftime holds the display form produced by getDeclareTime, while
								// fctime stays raw for the next maxid.
								map.put("ftime", PublicMethod.getDeclareTime(find.getFctime()));
								datas.add(map);
							}
						} else {
							// Newer items are prepended, keeping their order
							for (int i = list.size() - 1; i >= 0; i--) {
								AskBean find = (AskBean) list.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fabout", find.getFabout());
								map.put("fctime", find.getFctime());
								map.put("ftime", PublicMethod.getDeclareTime(find.getFctime()));
								datas.add(0, map);
							}
						}
						// Both callbacks end the pull animation so the list does not stay in the
						// refreshing state.
						simpleAdapter.notifyDataSetChanged();
						askList.onRefreshComplete();
					}

					@Override
					public void onError() {
						askList.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The flag is set before the request because the callback checks it to choose between
		// appending and prepending.
		isUp = false;
		doRequest();		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {		
		isUp = true;
		doRequest();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> map = new HashMap<String,Object>();
		// The list's refresh header takes position 0
		map.put("fid", datas.get(position-1).get("fid"));
		// The detail screen gets the inquiry fid, the ftype tag and the title string resource id.
		map.put("ftype", "inquiry");
		map.put("title", R.string.askinfo);
		CommonUtil.startActivity(getActivity(), WapActivity.class, map, false);
	}
}
