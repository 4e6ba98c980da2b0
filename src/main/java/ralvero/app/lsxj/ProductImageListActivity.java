/*
 * Shows a grid of products returned for an image search, beside the searched image and what is
 * known about it. onCreate reads the product list from the intent. initData then loads the image
 * named by the fileName extra through ImageLoadUtil, turns each ProductBean into a row map for a
 * SimpleAdapter, and wires the grid. Pulling the grid calls doRequest, which asks SearchRequest
 * for more results by fkey and appends them to the same datas list the adapter shows.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.ProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.listener.SearchListener;
import com.rentarex.SearchRequest;
import com.util.CommonUtil;
import com.util.ImageLoadUtil;
import com.util.ImgCallBack;
import com.util.MyApplication;
import com.util.PublicMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductImageListActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView> {

	PullToRefreshGridView productList;

	List<Map<String, Object>> datas;
	SimpleAdapter listAdapter;
	static final int REQUEST_LIMIT = 10;

	List<ProductBean> pros;
	TextView mTypeTv, mSizeTv;
	ImageView myIv;
	ImageLoadUtil iutil;
	String fkey;
	int width = 100;
	int height = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_image_list);
		instantiateView(this);
		pros = (List<ProductBean>) getIntent().getSerializableExtra("list");
		initHead(this, R.string.searchresult, true, false, 0, 0);
		// Cells are half the screen wide with a 3:2 aspect. A 1080-pixel-wide phone gives width
		// 540 and height 360, which getView uses both as the image view size and as the decode
		// bound.
		width = PublicMethod.getPhoneWidth(this) / 2;
		height = (int) (width / 1.5);
		initListener();
		initData();
	}

	public void initListener() {
		left_action.setOnClickListener(this);
	}

	void initData() {
		iutil = new ImageLoadUtil(this);
		Intent intent = this.getIntent();
		String fileName = intent.getStringExtra("fileName");
		fkey = intent.getStringExtra("fkey");
		// The callback fills myIv and the two text views once the bitmap arrives.
		iutil.imgExcute(myIv, new ImgClallBackLisner(), fileName);
		datas = new ArrayList<Map<String, Object>>();
		if (pros != null) {
			for (ProductBean find : pros) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fid", find.getFid());
				map.put("fname", find.getFname());
				map.put("fimage1", find.getFimage1());
				map.put("fcompany", find.getFuname());
				map.put("fmodel", "型号：" + find.getFmodel());
				// An empty or "0" online value gives the offline label; any other value, e.g. "1",
				// gives the online one.
				map.put("fonline",
						TextUtils.isEmpty(find.getFonline())
								|| "0".equals(find.getFonline()) ? "[离线]" : "[在线]");
				map.put("fctime", find.getFctime());
				map.put("ftname", find.getFtname());
				datas.add(map);
			}
		}
		// SimpleAdapter binds only fname; getView sets the image by hand.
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
								ProductImageListActivity.this);
					ImageLoader loader = ((MyApplication)getApplication()).getImageLoader();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.no_bu, R.drawable.no_bu);
					// Volley shows no_bu while loading or on failure, and the width and height
					// limits make it decode the bitmap no larger than the cell.
					loader.get(imgs, listener, width, height);
				}
				return view;
			}
		};
		productList.setOnItemClickListener(this);
		productList.setAdapter(listAdapter);
		productList.setOnRefreshListener(this);
	}

	void doRequest() {
		// The current row count is the offset, so with 10 rows shown the next search starts at 10.
		SearchRequest.getInstance().search(this, null, fkey,
				listAdapter.getCount(), new SearchListener() {

					@Override
					public void onSuccess(List<Object> list,Object extra) {
						// Rows are only appended, and the adapter is notified only when something
						// arrived.
						if (list != null && list.size() > 0) {
							for (Object object : list) {
								ProductBean find = (ProductBean) object;
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("fid", find.getFid());
								map.put("fname", find.getFname());
								map.put("fimage1", find.getFimage1());
								map.put("fcompany", find.getFuname());
								map.put("fmodel", "型号：" + find.getFmodel());
								map.put("fonline",
										TextUtils.isEmpty(find.getFonline())
												|| "0".equals(find.getFonline()) ? "[离线]"
												: "[在线]");
								map.put("fctime", find.getFctime());
								map.put("ftname", find.getFtname());
								datas.add(map);
							}
							listAdapter.notifyDataSetChanged();
						}
						// Called on success, on an empty result and on onError, so the
						// pull-to-refresh spinner stops in each case.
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
		// Only the product fid is forwarded; WapActivity gets a fixed product type and the
		// product-info title resource id.
		map.put("fid", datas.get(position).get("fid"));
		map.put("ftype", "product");
		map.put("title", R.string.productinfo);
		CommonUtil.startActivity(this, WapActivity.class, map, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		doRequest();
	}

     public class ImgClallBackLisner implements ImgCallBack{

		@Override
		public void resultImgCall(ImageView img, Bitmap bit) {
			img.setImageBitmap(bit);
			// The guess text comes from the first row's ftname and is left unchanged when there
			// are no results. The size text shows the bitmap's pixel dimensions, e.g. 640*480.
			if(datas.size()>0){
				mTypeTv.setText("对图片的猜测："+datas.get(0).get("ftname"));
			}
			mSizeTv.setText("图片大小："+bit.getWidth()+"*"+bit.getHeight());
		}
    	 
     }	
}
