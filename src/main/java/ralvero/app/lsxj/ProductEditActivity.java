/*
 * Drives a screen that creates or edits a product with four picture slots and a form of text
 * fields and pickers. Two index-aligned lists back the slots: datas holds each slot's display url
 * and imglist holds the JPEG bytes to upload. onCreate sizes the slots, initData seeds both lists
 * and builds the grid adapter, and loadInfo fills the form from the server when a "fid" extra is
 * given. Pictures arrive through onActivityResult (camera) or onNewIntent (file list), and
 * saveImage stores each path and encodes its bytes asynchronously. Saving validates the form, then
 * sends a ProductActionBean together with imglist.
 */
package ralvero.app.lsxj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.db.CompomentBean;
import com.db.LoginBean;
import com.db.ProductActionBean;
import com.db.TypeBean;
import com.db.TypeDB;
import com.image.select.ImgCallBack;
import com.image.select.PopupWindowTool;
import com.image.select.Util;
import com.listener.OnLoadListener;
import com.listener.OnSubmitListener;
import com.rentarex.CompomentRequest;
import com.rentarex.ProductEditRequest;
import com.rentarex.TypeRequest;
import com.util.CommonUtil;
import com.util.ImageViewPagerAdapter;
import com.util.MyApplication;
import com.util.PublicMethod;
import com.view.ActionSheetDialog;
import com.view.ActionSheetDialog.OnSheetItemClickListener;
import com.view.ActionSheetDialog.SheetItemColor;
import com.view.MyGridView;
import com.zoom.PhotoView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品新建 与修改
 *
 */
public class ProductEditActivity extends MyActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Slot width in pixels, a quarter of the screen width, set in onCreate.
	 */
	private int width;
	/**
	 * The starting 50 is overwritten in onCreate with width, so slots are square.
	 */
	private int height = 50;
	SimpleAdapter listAdapter;
	@SuppressWarnings("rawtypes")
	private List<byte[]> imglist = new ArrayList<byte[]>();// 图片保存对象
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	/**
	 * Slot count. initData creates exactly this many entries, and loadInfo and deleteImage address
	 * indices 0 to 3 directly.
	 */
	private final int maxCount = 4;
	private MyGridView imgGv;
	private PopupWindowTool pwt = PopupWindowTool.getinstance();
	/**
	 * Type picker stage: "1" while choosing the main type, "2" while choosing the sub type.
	 */
	private String type = "1";
	private List<Object> types;
	private List<Object> compoments;
	TypeDB tdb;
	/**
	 * Index of the slot last tapped. The camera result, the file list in onNewIntent and the
	 * "path" extra all write into this slot.
	 */
	private int clickP = 0;
	private Dialog dialog;
	private LoginBean user;
	/**
	 * Ids of the chosen main type (ftype) and sub type (fclass). Saving needs both, and tapping
	 * typeLl clears them.
	 */
	private String ftype;
	private String fclass;
	/**
	 * Product as loaded from the server. Its four image names are sent back on save, and
	 * deleteImage nulls the one for a removed slot.
	 */
	private ProductActionBean pb = new ProductActionBean();
	private EditText nameEt;
	private EditText modelEt;
	private EditText weightEt;
	private EditText widthEt;
	private EditText heightEt;
	private EditText moqEt;
	private EditText duEt;
	private EditText aboutEt;
	private TextView typeTv;
	private TextView compomentTv;
	private EditText compomentEt;
	private TextView unitTv;
	/**
	 * Built up as the main type name, then a space and the sub type name.
	 */
	private String typeName;
	private LinearLayout typeLl;
	private LinearLayout unitLl;
	/**
	 * Product id from the intent. Null means a new product is being created.
	 */
	private String fid;
	private Util util ;
	/**
	 * Scales a decoded local picture to width x height for the grid thumbnail.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(CommonUtil.compressBitmap(bitmap,
					width, height));
		}

		@Override
		public void resultImgCall(Bitmap bitmap) {
		}

		@Override
		public void resultImgCall(int i, Bitmap bitmap) {
		}

	};
	/**
	 * Used by the full-screen pager. A null bitmap shows the add placeholder instead.
	 */
	ImgCallBack littleImgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}else {
				imageView.setImageResource(R.drawable.ico_add2);
			}
		}

		@Override
		public void resultImgCall(Bitmap bitmap) {

		}

		@Override
		public void resultImgCall(int i, Bitmap bitmap) {
		}

	};
	// 保存byte[]
	ImgCallBack bitCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
		}

		@Override
		public void resultImgCall(Bitmap bitmap) {

		}

		@Override
		public void resultImgCall(int i, Bitmap bitmap) {
			// Encodes the bitmap for slot i as JPEG at quality 100. saveImage triggers this
			// through util.bitIndexExcute.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 实例化字节数组输出流
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将图片压缩到流中
			photoBytes = baos.toByteArray();// 将流转换成字节数组
			// Encoded images over 2024000 bytes are rejected. The slot's url and bytes are
			// cleared, so a picture it held before is not uploaded, and the grid redrawn.
			if (photoBytes.length > 2024000) {
				datas.get(i).put("url", "");
				imglist.set(i, new byte[0]);
				listAdapter.notifyDataSetChanged();
				CommonUtil.showToastShort(
						getApplicationContext(), "图片过大");
			} else {
				imglist.set(i, photoBytes);
			}
		}

	};

	/**
	 * Scratch buffer for the latest encoding, read only inside bitCallBack.
	 */
	private byte[] photoBytes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_edit);
		instantiateView(this);
		initHead(this, R.string.product_edit, true, true, 0, R.string.save);
		// For example, a 1080 px wide screen gives 270 x 270 slots.
		width = (PublicMethod.getPhoneWidth(this)) / 4;
		height = width / 1;
		// Util must exist before initData, because getView and saveImage use it.
		util = new Util(this);
		user = LoginBean.getInstance(this);
		initListener();
		// Must run after the views are bound and width is set. It ends by calling loadInfo.
		initData();

	}

	// 初始化监听器
	public void initListener() {
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
		typeLl.setOnClickListener(this);
		compomentTv.setOnClickListener(this);
		unitLl.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// Seeds maxCount empty slots in both lists so index access in later code stays in range.
		for (int i = 0; i < maxCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", "");
			datas.add(map);
			imglist.add(new byte[0]);
		}
		// Empty from/to arrays make SimpleAdapter bind nothing, so getView configures each cell by
		// hand.
		listAdapter = new SimpleAdapter(this, datas, R.layout.product_img_item,
				new String[] {}, new int[] {}) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final ImageView img = (ImageView) view
						.findViewById(R.id.news_img);
				img.setScaleType(ScaleType.CENTER_CROP);
				Button cancleBt = (Button) view.findViewById(R.id.cancleBt);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, height);
				img.setLayoutParams(params);
				String url = datas.get(position).get("url").toString();
				// Empty slot: slot 0 shows a different add icon from the rest, and there is no
				// remove button.
				if (url.equals("")) {
					img.setImageResource(position == 0 ? R.drawable.ico_add
							: R.drawable.ico_add2);
					// Remembers which slot was tapped, then opens the picture source popup.
					img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							clickP = position;
							pwt.create(ProductEditActivity.this);
							hideSystemKeyBoard(getApplicationContext());
						}
					});
					cancleBt.setVisibility(View.GONE);
				} else {
					// Server addresses load through the application's Volley ImageLoader at slot
					// size. Anything else is decoded as a local path by Util.
					if (url.contains("http://")) {
						ImageLoader imageLoader = ((MyApplication) getApplication())
								.getImageLoader();
						ImageListener listener = ImageLoader.getImageListener(
								img, R.drawable.ico_add, R.drawable.ico_add);
						imageLoader.get(url, listener, width, height);
					} else {
						util.imgExcute(img, imgCallBack, url);
					}
					// Tapping a filled slot opens a full-screen pager over all four slots, empty
					// ones included.
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								View contentView = getLayoutInflater().inflate(
										R.layout.show_big_pic, null);
								contentView.getBackground().setAlpha(255);
								ViewPager viewPager = (ViewPager) contentView
										.findViewById(R.id.imageViewpager);
								List<View> lists = new ArrayList<View>();
								// One page per slot. For example, the second page reads "2 / 4".
								for (int i = 0; i < datas.size(); i++) {
									View view = getLayoutInflater().inflate(
											R.layout.image_viewpager2, null);
									ImageView back = (ImageView) view
											.findViewById(R.id.backIv);
									TextView delete = (TextView) view
											.findViewById(R.id.deleteTv);
									PhotoView imageView = (PhotoView) view
											.findViewById(R.id.image_item);
									TextView pageNum = (TextView) view
											.findViewById(R.id.pageNum);
									pageNum.setText((i + 1) + " / "
											+ datas.size());
									lists.add(view);
									String url = datas.get(i).get("url")
											.toString();
									if (url.contains("http://")) {
										ImageLoader imageLoader = ((MyApplication) getApplication())
												.getImageLoader();
										ImageListener listener = ImageLoader
												.getImageListener(imageView,
														R.drawable.ico_add,
														R.drawable.ico_add);
										imageLoader.get(url, listener, width,
												height);
									} else {
										util.imgExcute(imageView,
												littleImgCallBack, url);
									}
									// Copied to a final local so the delete listener removes the
									// slot this page shows.
									final int index = i;
									if ("".equals(url)) {
										delete.setVisibility(View.GONE);
									}else {
										delete.setVisibility(View.VISIBLE);
									}
									back.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											imageWindow.dismiss();
										}
									});
									delete.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View view) {
											deleteImage(index);
											imageWindow.dismiss();
										}
									});
								}
								viewPager.setAdapter(new ImageViewPagerAdapter(
										lists));
								// Opens on the slot that was tapped.
								viewPager.setCurrentItem(position);
								imageWindow = new PopupWindow(contentView,
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT);

								imageWindow.setFocusable(true);
								imageWindow.setWindowLayoutMode(
										LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT);
								// A background drawable lets a PopupWindow dismiss on outside
								// touches and on the back key.
								imageWindow.setBackgroundDrawable(new BitmapDrawable());
								imageWindow.showAtLocation(
										(View) findViewById(R.id.activity_product_edit),
										Gravity.BOTTOM, 0, 0);
							} catch (Exception e) {
								// Any failure while building the popup is only logged, and the
								// grid stays as it is.
								Log.e(getClass().toString(), e.getMessage(), e);
							}
						}
					});
					cancleBt.setVisibility(View.VISIBLE);
					// Clears this slot's picture through deleteImage.
					cancleBt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							deleteImage(position);
						}
					});

				}
				return view;
			}
		};
		imgGv.setOnItemClickListener(this);
		imgGv.setAdapter(listAdapter);
		loadInfo();
	}

	private void loadInfo() {
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		// Runs only in edit mode, when a product id was passed in.
		if (fid != null) {
			ProductActionBean bean = new ProductActionBean();
			bean.setFid(fid);
			ProductEditRequest.getInstance().info(this, bean,
					new OnSubmitListener() {

						@Override
						public void onSuccess(Object result) {
							if (result != null) {
								pb = (ProductActionBean) result;
								String img1 = pb.getFimage1();
								String img2 = pb.getFimage2();
								String img3 = pb.getFimage3();
								String img4 = pb.getFimage4();
								if (!TextUtils.isEmpty(img1)) {
									if (!img1.contains("http://")) {
										img1 = com.rentarex.RequestContants.IMG_SHOW_URL + img1;
									}
									datas.get(0).put("url", img1);
								}
								if (!TextUtils.isEmpty(img2)) {
									if (!img2.contains("http://")) {
										img2 = com.rentarex.RequestContants.IMG_SHOW_URL + img2;
									}
									datas.get(1).put("url", img2);
								}
								if (!TextUtils.isEmpty(img3)) {
									if (!img3.contains("http://")) {
										img3 = com.rentarex.RequestContants.IMG_SHOW_URL + img3;
									}
									datas.get(2).put("url", img3);
								}
								if (!TextUtils.isEmpty(img4)) {
									if (!img4.contains("http://")) {
										img4 = com.rentarex.RequestContants.IMG_SHOW_URL + img4;
									}
									datas.get(3).put("url", img4);
								}
								ftype = pb.getFtype();
								fclass = pb.getFclass();
								// Redraws the grid so the loaded addresses are fetched.
								listAdapter.notifyDataSetChanged();
								modelEt.setText(pb.getFmodel());
								nameEt.setText(pb.getFname());
								// The main type name and the sub type name are joined with no
								// separator.
								typeTv.setText(pb.getFtname() + pb.getFcname());
								compomentTv.setText(pb.getFcomponent());
								weightEt.setText(pb.getFweight());
								unitTv.setText(pb.getFunit());
								widthEt.setText(pb.getFwidth());
								heightEt.setText(pb.getFheight());
								moqEt.setText(pb.getFmoq());
								duEt.setText(pb.getFdu());
								aboutEt.setText(pb.getFabout());
							}
						}

						@Override
						public void onError() {

						}
					});
		}
		// A "path" extra goes into slot clickP, which is still 0 at this point.
		String path = intent.getStringExtra("path");
		if (path != null) {
			saveImage(clickP, path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_action:
			this.finish();
			break;
		case R.id.right_action:
			// 主图
			if (!checkImg()) {
				CommonUtil.showToastShort(this, "请选择产品主图");
				return;
			}
			// 型号
			String model = modelEt.getText().toString().trim();
			if (TextUtils.isEmpty(model)) {
				CommonUtil.showToastShort(this, "请填写产品型号");
				return;
			}
			// 产品名称
			String name = nameEt.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				CommonUtil.showToastShort(this, "请填写产品名称");
				return;
			}
			// 产品类型
			if (TextUtils.isEmpty(ftype) || TextUtils.isEmpty(fclass)) {
				CommonUtil.showToastShort(this, "请选择产品类型");
				return;
			}
			// 产品成分
			String compoment1 = compomentEt.getText().toString().trim();
			String compoment2 = compomentTv.getText().toString().trim();
			if (TextUtils.isEmpty(compoment1) && TextUtils.isEmpty(compoment2)) {
				CommonUtil.showToastShort(this, "请选择产品成分");
				return;
			}

			// Text typed into compomentEt wins over the name picked into compomentTv.
			String compoment = TextUtils.isEmpty(compoment1) ? compoment2
					: compoment1;
			String width = widthEt.getText().toString().trim();

			ProductActionBean bean = new ProductActionBean();
			// The user's fid is sent when cid is "0". Otherwise cid is sent.
			bean.setFuserid(user.getCid().equals("0") ? user.getFid() : user
					.getCid());
			bean.setFid(fid);
			// "1" marks a create and "2" marks an update of fid.
			bean.setType(fid == null ? "1" : "2");
			bean.setFname(name);
			// Existing server image names are resent. New pictures travel separately as bytes in
			// imglist.
			bean.setFimage1(pb.getFimage1());
			bean.setFimage2(pb.getFimage2());
			bean.setFimage3(pb.getFimage3());
			bean.setFimage4(pb.getFimage4());
			bean.setFmodel(model);
			bean.setFtype(ftype);
			bean.setFclass(fclass);
			bean.setFcomponent(compoment);
			bean.setFweight(weightEt.getText().toString());
			bean.setFunit(unitTv.getText().toString());
			bean.setFwidth(width);
			bean.setFheight(heightEt.getText().toString());
			bean.setFmoq(moqEt.getText().toString());
			bean.setFdu(duEt.getText().toString());
			bean.setFabout(aboutEt.getText().toString());
			// On success, shows a toast and hands over to CommonUtil.setResult. onError does
			// nothing, so the form stays as entered.
			ProductEditRequest.getInstance().edit(ProductEditActivity.this,
					bean, imglist, new OnSubmitListener() {

						@Override
						public void onSuccess(Object result) {
							CommonUtil.showToastShort(getApplicationContext(),
									"保存成功");
							CommonUtil.setResult(ProductEditActivity.this, null);
						}

						@Override
						public void onError() {

						}
					});
			break;
		case R.id.typeLl:
			// Restarts the two-level choice from the top, with parent id "0", so both levels must
			// be picked again.
			ftype = "";
			fclass = "";
			typeName = "";
			type = "1";
			getType("0");
			break;
		case R.id.compomentTv:
			getCompoment();
			break;
		case R.id.unitLl:
			// Offers three fixed weight units. Picking one writes its label into unitTv.
			ActionSheetDialog samDialog = new ActionSheetDialog(this).builder();
			samDialog.addSheetItem(getString(R.string.product_weight_1),
					SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							unitTv.setText(getString(R.string.product_weight_1));
						}
					});
			samDialog.addSheetItem(getString(R.string.product_weight_2),
					SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							unitTv.setText(getString(R.string.product_weight_2));
						}
					});
			samDialog.addSheetItem(getString(R.string.product_weight_3),
					SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							unitTv.setText(getString(R.string.product_weight_3));
						}
					});
			samDialog.show();
			break;

		default:
			break;
		}
	}

	private boolean checkImg() {
		boolean flag = false;
		// Either a new picture in slot 0 or a loaded image1 name is enough.
		if (imglist.get(0).length > 0) {
			flag = true;
		}
		if (!TextUtils.isEmpty(pb.getFimage1())) {
			flag = true;
		}
		return flag;
	}


	/**
	 * 获取成分
	 */
	private void getCompoment() {
		// Cancels any open dialog before the request.
		if (dialog != null) {
			dialog.cancel();
		}
		// Components are fetched from the server on every tap, with no local cache.
		CompomentRequest.getInstance().get(this, new CompomentBean(),
				new OnLoadListener() {

					@Override
					public void onSuccess(List<Object> list) {
						if (list != null) {
							compoments = list;
							creageCompomentDialog();
						}
					}

					@Override
					public void onError() {

					}
				});
	}
	/**
	 * 创建成分对话框
	 */
	public void creageCompomentDialog() {
		ActionSheetDialog samDialog = new ActionSheetDialog(this).builder();
		// Adds one sheet row per component, and picking a row writes its name into compomentTv.
		for (final Object object : compoments) {
			final CompomentBean comp = (CompomentBean) object;
			samDialog.addSheetItem(comp.getFname(),
					SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							compomentTv.setText(comp.getFname());
						}
					});
		}
		samDialog.show();
	}
	/**
	 * 获取类型 type1:大类型 2:子类型
	 */
	private void getType(final String tid) {
		if (dialog != null) {
			dialog.cancel();
		}
		// Children of tid are read from the local TypeDB first. The server is asked only when none
		// are stored, and the result it returns is inserted into TypeDB for next time.
		tdb = new TypeDB(getApplicationContext());
		types = tdb.list(tid);
		if (types.size() > 0) {
			creageTypeDialog();
		} else {
			TypeBean type = new TypeBean(tid);
			TypeRequest.getInstance().get(this, type, new OnLoadListener() {

				@Override
				public void onSuccess(List<Object> list) {
					if (list != null) {
						types = list;
						tdb.insert(list);
						creageTypeDialog();
					} else {
						// A null list from the server leaves the choice as it stands and shows the
						// accumulated typeName.
						typeTv.setText(typeName);
					}
				}

				@Override
				public void onError() {

				}
			});
		}
	}
	/**
	 * 创建类型对话框
	 */
	public void creageTypeDialog() {
		ActionSheetDialog samDialog = new ActionSheetDialog(this).builder();
		for (final Object object : types) {
			final TypeBean type = (TypeBean) object;
			samDialog.addSheetItem(type.getFname(), SheetItemColor.Black,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							selectType(type);
						}
					});
		}
		samDialog.show();
	}
	/**
	 * 选择类型
	 */
	public void selectType(TypeBean bean) {
		// Stage 1 records the main id, appends its name, loads its children and switches to stage
		// 2. Stage 2 records the sub id and shows the result, for example main "A" then sub "B"
		// gives "A B".
		if (type.equals("1")) {
			ftype = bean.getFid();
			typeName += bean.getFname();
			getType(ftype);
			type = "2";
		} else {
			fclass = bean.getFid();
			typeName += " " + bean.getFname();
			if (dialog != null) {
				dialog.cancel();
			}
			typeTv.setText(typeName);
		}
	}

	private PopupWindow imageWindow;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a grid cell also selects that slot and opens the picture source popup.
		clickP = position;
		pwt.create(this);
		hideSystemKeyBoard(getApplicationContext());
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with no data is taken as a camera capture written to pwt's file path. A
		// cancelled camera, or any failure, leaves the slot unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK && data == null) {
			try {
				// The camera file path becomes the slot's url, and saveImage encodes its bytes.
				datas.get(clickP).put("url", pwt.getFilepath());
				saveImage(clickP, pwt.getFilepath());
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		List<String> pathList = new ArrayList<String>();
		if (bundle != null && bundle.getStringArrayList("files") != null) {
			pathList = bundle.getStringArrayList("files");
			for (String path : pathList) {
				// Selected files fill consecutive slots starting at the tapped
				// one, and occupied slots are overwritten. Files beyond slot 3 are dropped. clickP
				// ends one past the last slot filled.
				if (clickP >= maxCount) {
					return;
				} else {
					// For example, tapping slot 2 and choosing three files fills slots 2 and 3,
					// drops the third file and leaves clickP at 4.
					datas.get(clickP).put("url", path);
					saveImage(clickP, path);
					clickP++;
				}
			}
		}
	}

	/**
	 * 图片保存到内存中,展示到界面中
	 * 
	 * @param position
	 * @param file
	 */
	private void saveImage(int position, String file) {
		// The url is set first so the grid shows the picture at once. imglist for this slot is
		// replaced only when bitCallBack runs, and is cleared again there if the picture is too
		// large.
		datas.get(position).put("url", file);
		util.bitIndexExcute(bitCallBack, position, file);
		listAdapter.notifyDataSetChanged();
	}

	private void deleteImage(int position) {
		// Clears the server image name for this slot so saving does not resend it.
		if (position == 0) {
			pb.setFimage1(null);
		} else if (position == 1) {
			pb.setFimage2(null);
		} else if (position == 2) {
			pb.setFimage3(null);
		} else if (position == 3) {
			pb.setFimage4(null);
		}
		// Also empties the display url and the upload bytes, then redraws the grid.
		datas.get(position).put("url", "");
		imglist.set(position, new byte[0]);
		listAdapter.notifyDataSetChanged();
	}
	public void hideSystemKeyBoard(Context mcontext)
	{
	    // Closes the soft keyboard using the window token of modelEt.
	    InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(modelEt, InputMethodManager.SHOW_FORCED);
	    imm.hideSoftInputFromWindow(modelEt.getWindowToken(), 0);
	
	}
}
