/*
 * Lets the user post a review with photos for a won lottery item and upload it to the server. The
 * header shows the item passed in through the Intent, and a grid lists the picked image paths with
 * an "add picture" tile kept at the end. Picked paths arrive through a broadcast, and tapping an
 * image's close icon removes it. Submitting checks for a comment and at least one image, then
 * posts them as one multipart request. On success the user is sent to SunOrderActivity.
 */
package com.obtabex.marketmanager;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.jpush.ui.PickPictureTotalActivity;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：我要晒单
 */
@SuppressLint("InflateParams")
public class IWantToShowLotteryActivity extends Parent implements OnClickListener {

	// 通过Intent传入的数据
	private String lid;
	/**
	 * Relative image path; it is shown only when non-empty, after MyConfig.ImgUrl is put in front
	 * of it.
	 */
	private String imgurl;
	private String title;
	private String lottery_code;

	/**
	 * Registered in initView and unregistered in onDestroy, so it only receives pictures while
	 * this screen exists.
	 */
	private GetPicReceiver picReceiver;
	/**
	 * Picked image file paths, with the placeholder "添加图片" always last, so the real image count is
	 * size() - 1. The receiver inserts new paths at index 0 so the placeholder stays last. The
	 * adapter, the submit check and the upload all depend on that order.
	 */
	private ArrayList<String> pickedList = new ArrayList<String>();
	@ViewInject(R.id.add_pic_grid)
	GridViewWithHeaderAndFooter add_pic_grid;
	private MyAdapter adapter;
	private BMapUtil bmap;

	// 头部
	private ImageView iv_product;
	private TextView tv_title;
	private TextView tv_lottery_code;
	private EditText et_comment;
	// 尾部
	private Button bt_submit;

	private ImageLoader imageloader;

	/**
	 * Progress dialog shown during the upload and dismissed in both upload callbacks.
	 */
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iwant_to_show_lottery);
		setTitle("我要晒单");
		setLabel("我要晒单");
		setTopRightBtnSatate(View.GONE, null);
		// Must run after setContentView so the annotated add_pic_grid can be found; initView
		// relies on it being set.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		lid = getIntent().getStringExtra("lid");
		imgurl = getIntent().getStringExtra("imgurl");
		title = getIntent().getStringExtra("title");
		lottery_code = getIntent().getStringExtra("lottery_code");
		// Used by MyViewHolder.setPic to shrink each picked image before it is shown.
		bmap = new BMapUtil(getParent());
		initView();
	}

	private void initView() {
		// 注册广播
		picReceiver = new GetPicReceiver();
		IntentFilter filter = new IntentFilter("com.action.get.picture");
		// Listens for the same action string that GetPicReceiver checks again in onReceive.
		registerReceiver(picReceiver, filter);
		// 列表末尾的"添加图片"占位项
		pickedList.add("添加图片");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// 添加头
		View headerView = layoutInflater.inflate(
				R.layout.layout_iwant_show_header, null);
		iv_product = (ImageView) headerView.findViewById(R.id.iv_product);
		tv_title = (TextView) headerView.findViewById(R.id.tv_title);
		tv_lottery_code = (TextView) headerView
				.findViewById(R.id.tv_lottery_code);
		et_comment = (EditText) headerView.findViewById(R.id.et_comment);
		// 添加尾部
		View footerView = layoutInflater.inflate(
				R.layout.layout_iwant_showorder_footer, null);
		bt_submit = (Button) footerView.findViewById(R.id.bt_submit);

		imageloader = TyhcApplication.getImageLoader();

		if (!StringUtil.isEmpty(imgurl)) {
			imageloader.get(
					MyConfig.ImgUrl + imgurl,
					ImageLoader.getImageListener(iv_product,
							R.drawable.product_loading,
							R.drawable.product_loading));
		}

		tv_title.setText(title);

		tv_lottery_code.setText(lottery_code);

		// Header and footer are added before setAdapter, the order GridViewWithHeaderAndFooter is
		// given them in here.
		add_pic_grid.addHeaderView(headerView);

		add_pic_grid.addFooterView(footerView);

		adapter = new MyAdapter(this);
		add_pic_grid.setAdapter(adapter);

		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 除占位项外至少要有一张图片
				if (!StringUtil.isEmpty(et_comment.getText().toString())
						&& pickedList.size() > 1) {
					submitShareInfo();
				} else {
					showToast("至少需要上传图片并且晒单内容不能为空");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (picReceiver != null){
			// The null check covers a destroy that happens before initView has registered the
			// receiver.
			unregisterReceiver(picReceiver);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void submitShareInfo() {
		// The check avoids calling show again on a dialog that is already on screen when submit is
		// tapped twice.
		if (!sweet.isShowing()) {
			sweet.show();
		}

		try {
			RequestParams paras = new RequestParams();
			// 最后一项是占位项，不上传
			if (pickedList.size() >= 2 && !StringUtil.isEmpty(pickedList.get(0))) {
				paras.addBodyParameter("image0", new File(pickedList.get(0)));
			}
			if (pickedList.size() >= 3 && !StringUtil.isEmpty(pickedList.get(1))) {
				paras.addBodyParameter("image1", new File(pickedList.get(1)));
			}
			if (pickedList.size() >= 4 && !StringUtil.isEmpty(pickedList.get(2))) {
				paras.addBodyParameter("image2", new File(pickedList.get(2)));
			}
			if (pickedList.size() >= 5 && !StringUtil.isEmpty(pickedList.get(3))) {
				paras.addBodyParameter("image3", new File(pickedList.get(3)));
			}
			if (pickedList.size() >= 6 && !StringUtil.isEmpty(pickedList.get(4))) {
				paras.addBodyParameter("image4", new File(pickedList.get(4)));
			}
			if (pickedList.size() >= 7 && !StringUtil.isEmpty(pickedList.get(5))) {
				paras.addBodyParameter("image5", new File(pickedList.get(5)));
			}

			// The user id and lid are turned into strings with + "", so a null lid is sent as the
			// text "null".
			paras.addBodyParameter("uid", TyhcApplication.userbean.getUserId()
					+ "");
			paras.addBodyParameter("lid", lid + "");
			paras.addBodyParameter("content", et_comment.getText().toString());

			System.out.println("paras = --------------" + paras.toString());

			HttpUtils hand = new HttpUtils();
			// Both the socket timeout and the connect timeout are set to 120000 ms, because
			// several image files may be uploaded in one request.
			hand.configSoTimeout(120000);
			hand.configTimeout(120000);

			hand.send(HttpRequest.HttpMethod.POST,
					MyConfig.ImgUrl + "index.php?r=pshaidan/add", paras,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpexception,
								String msg) {
							sweet.dismiss();
							System.out.println("上传失败");
							showToast(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							sweet.dismiss();
							System.out.println("responseinfo ============ "
									+ responseinfo);
							// A missing body is reported as a server or network problem, depending
							// on TyhcApplication's connectivity check.
							if (responseinfo != null
									&& responseinfo.result != null) {
								try {
									JSONObject json = new JSONObject(
											responseinfo.result);
									// Only code 200 counts as success. Any other code shows the
									// server's "message" text, and JSON that can't be parsed is
									// only printed.
									if (json.getInt("code") == 200) {
										showToast("上传成功");
										Intent intent = new Intent(
												IWantToShowLotteryActivity.this,
												SunOrderActivity.class);
										startActivity(intent);
									} else {
										showToast(json.getString("message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								if (TyhcApplication.getInstance().isNetConnected()) {
									showToast("服务器无响应，请稍候");
								} else {
									showToast("网络中断，请检查网络");
								}
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 广播获取图片路径
	class GetPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取选择的图片名称
			if ("com.action.get.picture".equals(intent.getAction())) {
				// "mPickedList" holds the batch of paths chosen in the picker. It is put ahead of
				// the existing items, so the newest batch comes first.
				ArrayList<String> mPickedList = intent
						.getStringArrayListExtra("mPickedList");
				pickedList.addAll(0, mPickedList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count includes the placeholder tile, so the grid always shows at least the "add
			// picture" cell.
			return pickedList.size();
		}

		@Override
		public Object getItem(int position) {
			return pickedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_add_pic, parent,
						false);
				vh = new MyViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (MyViewHolder) convertView.getTag();
			}

			final String imgPath = pickedList.get(position);
			// The placeholder tile hides the close icon and opens the picker. Every other tile
			// shows its image with a delete action.
			if ("添加图片".equals(imgPath)) {
				vh.setDeleteListener(View.GONE, null);
				vh.iv_pic.setImageResource(R.drawable.icon_add_pic);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(IWantToShowLotteryActivity.this,
								PickPictureTotalActivity.class);
						intent.putExtra("return", true);
						// The picker is told how many more images may be chosen, out of six: 7 -
						// size(). With only the placeholder that is 6; with two photos (size 3) it
						// is 4.
						intent.putExtra("num", 6 - pickedList.size() + 1);
						// The picked paths are handled in GetPicReceiver, not in a result callback
						// in this class.
						startActivityForResult(intent, 6);
					}
				});
			} else {
				vh.setDeleteListener(View.VISIBLE, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the row is bound; notifyDataSetChanged
						// rebinds every row, so later deletes use fresh positions.
						pickedList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				vh.setPic(imgPath);
				// Recycled views may still carry the placeholder's click listener, so it is
				// cleared here; otherwise tapping a photo would open the picker.
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	class MyViewHolder {
		private ImageView iv_pic;
		private ImageView iv_close;

		public MyViewHolder(View itemView) {
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
			iv_close = (ImageView) itemView.findViewById(R.id.iv_close);
		}

		public void setPic(String imgPath) {
			// Each bind decodes the file through comp and then saveAsSmall, so the work is redone
			// whenever a row scrolls back into view.
			Bitmap bitmap = bmap.comp(imgPath);
			bitmap = bmap.saveAsSmall(bitmap);
			iv_pic.setImageBitmap(bitmap);
		}

		/**
		 * Both the visibility and the listener are reset on every bind, so a recycled row never
		 * keeps a stale delete action.
		 */
		public void setDeleteListener(int isVisible, OnClickListener listener) {
			iv_close.setVisibility(isVisible);
			iv_close.setOnClickListener(listener);
		}
	}
}
