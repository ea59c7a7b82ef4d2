/*
 * Shows one shared order post, picked by the "sdid" intent extra, in a list: author, text, image
 * grid and like count sit in a header view, and the replies fill the rows below. getData posts the
 * id and uses Gson to parse the response's "data" object into shareOrderBean. It then fills the
 * header views and refills replyBeans, which CommentAdapter reads. submitComment and
 * submitLikeOrder send their own requests through HandleAsync and share one progress dialog. Each
 * of the three requests first sends the user to LoginActivity when TyhcApplication.userbean is
 * null.
 */
package com.obtabex.marketmanager;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.jpush.ui.BrowserViewPagerActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.bean.ReplyBean;
import com.obtabex.marketmanager.scoremarket.bean.ShareOrderBean;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CommentDetailActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {

	public TextView tv_comment;

	public TextView tv_take_chance;

	public TextView tv_like;

	public TextView tv_detail;

	/**
	 * Image grid inside the header; initView sizes its cells for three columns through
	 * Constant.calGridViewWidthAndHeigh.
	 */
	public NoScrollGridView sun_linear;

	/**
	 * The injected views stay null until ViewUtils.inject runs in onCreate, so initView must not
	 * be called before it.
	 */
	@ViewInject(R.id.et_comment)
	EditText et_comment;

	@ViewInject(R.id.btn_submit)
	Button btn_submit;

	@ViewInject(R.id.lv_comment)
	ListView lv_comment;

	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;

	@ViewInject(R.id.lin_comment_box)
	LinearLayout lin_comment_box;

	public RoundedImageView raiv_avatar;
	public TextView tv_nickname, tv_date;
	private ImageLoader imageLoader;
	private String sdid;
	private LayoutInflater inflater;
	/**
	 * Assigned only by a successful getData response; the like success handler reads and updates
	 * it.
	 */
	private ShareOrderBean shareOrderBean;
	/**
	 * One progress dialog shared by all three requests; each shows it only if it is not already
	 * showing, and each response dismisses it.
	 */
	private SweetAlertDialog sweet;
	/**
	 * After onCreate this is the application's own activity list, which this activity has already
	 * been added to.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Taken from the "style" extra, defaulting to 0; at 0 initView hides the comment and like
	 * buttons in the header.
	 */
	private int style = 0;
	private CommentAdapter commentAdapter;
	/**
	 * Backing list for CommentAdapter; getData clears and refills this same object rather than
	 * replacing it, so the adapter keeps seeing current data.
	 */
	private List<ReplyBean> replyBeans = new ArrayList<ReplyBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		setLabel("晒单评论");
		setTitle("晒单评论");
		// Injection must come before initView, which uses lv_comment, btn_submit and the other
		// injected views.
		ViewUtils.inject(this);
		// Registering here is what lets the take-chance button's loop finish this activity along
		// with the others.
		TyhcApplication.getInstance().getActivity().add(this);
		activityList = TyhcApplication.getInstance().getActivity();
		imageLoader = TyhcApplication.getImageLoader();
		sweet = new SweetAlertDialog(CommentDetailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		Constant.setStateBarColor(CommentDetailActivity.this, R.color.nav_color);
		// Read before initView, which decides from it whether to hide the header buttons.
		style = getIntent().getIntExtra("style", 0);
		setTopRightImg(0, R.drawable.sun_order, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentDetailActivity.this, LotterySuccessListActivity.class);
				startActivity(intent);
			}
		});
		// Read before initView because initView ends with getData, which sends this id; a missing
		// extra is sent as the text "null" through String.valueOf.
		sdid = getIntent().getStringExtra("sdid");
		inflater = LayoutInflater.from(this);
		initView();
	}

	private void initView() {
		// The header views are looked up on headerView by hand because they live in this
		// separately inflated layout, not in the activity layout that injection scans.
		View headerView = LayoutInflater.from(this).inflate(R.layout.share_order_headview, null);
		raiv_avatar = (RoundedImageView) headerView.findViewById(R.id.raiv_avatar);
		tv_nickname = (TextView) headerView.findViewById(R.id.tv_nickname);
		tv_date = (TextView) headerView.findViewById(R.id.tv_date);
		tv_detail = (TextView) headerView.findViewById(R.id.tv_detail);
		tv_take_chance = (TextView) headerView.findViewById(R.id.sun_take_chance);
		tv_like = (TextView) headerView.findViewById(R.id.sun_zan_tv);
		tv_comment = (TextView) headerView.findViewById(R.id.tv_comment);
		sun_linear = (NoScrollGridView) headerView.findViewById(R.id.sun_linear);
		if (style == 0) {
			tv_comment.setVisibility(View.GONE);
			tv_like.setVisibility(View.GONE);
		}
		// The header is added before setAdapter, the order that ListView on older platform
		// versions requires.
		lv_comment.addHeaderView(headerView);
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		Constant.calGridViewWidthAndHeigh(3, sun_linear);
		tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitLikeOrder();
			}
		});
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeKeyBoard();
			}

		});
		tv_take_chance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes every activity in the shared list, this one included.
				for (int i = 0; i < activityList.size(); i++) {
					activityList.get(i).finish();
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and leaves the comment box open.
				if (!StringUtil.isEmpty(et_comment.getText().toString())) {
					// The box and keyboard are closed before the request starts, so a failed post
					// does not reopen them.
					lin_comment_box.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					submitComment(et_comment.getText().toString());
				} else {
					Toast.makeText(CommentDetailActivity.this, "您还没有输入评论", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initRefreshLayout();
		getData();
	}

	/**
	 * Toggles the comment box. When it is hidden, the box is shown, the field is focused and the
	 * soft keyboard is opened. Otherwise the box is hidden and toggleSoftInput is called, which
	 * flips the keyboard state rather than forcing it closed.
	 */
	public void changeKeyBoard() {
		if (lin_comment_box.getVisibility() == View.GONE) {
			lin_comment_box.setVisibility(View.VISIBLE);
			et_comment.setFocusable(true);
			et_comment.setFocusableInTouchMode(true);
			et_comment.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_comment.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_comment, 0);
		} else {
			lin_comment_box.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Posts uid, sdid and the text. On code 200 it clears the field and calls getData, so the new
	 * reply appears from the server's reply list rather than being added locally. Any other code
	 * shows the server's message.
	 */
	public void submitComment(final String comment) {
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(CommentDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					try {
						// Dismissing before parsing means a JSONException, which is only printed,
						// still leaves the dialog closed.
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(CommentDetailActivity.this, "服务端异常", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 200) {
								Toast.makeText(CommentDetailActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
								et_comment.setText("");
								getData();
							} else {
								Toast.makeText(CommentDetailActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getResult() {
					// Runs when the request is made, so it reads TyhcApplication.userbean at that
					// moment rather than at the click.
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("uid", String.valueOf(TyhcApplication.userbean.getUserId())));
					paras.add(new Pair("sdid", String.valueOf(sdid)));
					paras.add(new Pair("content", comment));
					return HttpEntity.doPostLocal("index.php?r=pshaidan/comment", paras);
				}
			});
		}
	}

	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Only pull-to-refresh is offered; the load-more callback below is empty.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	/**
	 * Sends only the post id, with no user id, to the assist endpoint. On success it swaps the
	 * like icon and raises the count locally without reloading.
	 */
	public void submitLikeOrder() {
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(CommentDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					try {
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(CommentDetailActivity.this, "服务端异常", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 200) {
								tv_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_back, 0, 0, 0);
								// Local increment; for example, a count of 4 becomes 5 and the
								// label shows the base text followed by 5.
								shareOrderBean.setSd_zhan(shareOrderBean.getSd_zhan() + 1);
								if (shareOrderBean.getSd_zhan() == 0) {
									tv_like.setText("沾人品");
								} else {
									tv_like.setText("沾人品" + shareOrderBean.getSd_zhan());
								}
							} else {
								Toast.makeText(CommentDetailActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", String.valueOf(sdid)));
					return HttpEntity.doPostLocal("index.php?r=pshaidan/assist", paras);
				}
			});
		}
	}

	/**
	 * Both refresh indicators are ended even on the not-logged-in branch, so a pull-to-refresh
	 * started there does not keep spinning.
	 */
	public void getData() {
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(CommentDetailActivity.this, LoginActivity.class);
			startActivity(intent);
			mRefreshLayout.endLoadingMore();
			mRefreshLayout.endRefreshing();
		} else {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					try {
						// Indicators and dialog are cleared before parsing, so they close whatever
						// the response holds.
						mRefreshLayout.endLoadingMore();
						mRefreshLayout.endRefreshing();
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(CommentDetailActivity.this, "服务端异常", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jsonObject = new JSONObject(result);
							// Cleared before the code is checked, so a non-200 response empties
							// the reply rows, and the notify in the else branch shows that.
							replyBeans.clear();
							if (jsonObject.getInt("code") == 200) {

								shareOrderBean = new Gson().fromJson(jsonObject.getString("data"),
										ShareOrderBean.class);
								// The avatar is requested only for a non-empty thumb path, built
								// as MyConfig.ImgUrl plus that path; the listener shows head_icon
								// while loading and on error.
								if (!StringUtil.isNullOrEmpty(shareOrderBean.getSd_thumbs())) {
									imageLoader.get(
											MyConfig.ImgUrl + shareOrderBean.getSd_thumbs(),
											ImageLoader.getImageListener(raiv_avatar, R.drawable.head_icon,
													R.drawable.head_icon));
								}
								tv_nickname.setText(shareOrderBean.getSd_name());
								tv_date.setText(shareOrderBean.getSd_time());
								tv_detail.setText(shareOrderBean.getSd_content());
								// Only a positive count is appended; 0 or less shows the bare
								// label.
								if (shareOrderBean.getSd_zhan() > 0) {
									tv_like.setText("沾人品" + shareOrderBean.getSd_zhan());
								} else {
									tv_like.setText("沾人品");
								}
								ArrayList<String> imglist = shareOrderBean.getImglist();
								// A new ImageAdapter is built on each load, so the grid always
								// reflects the latest image list.
								sun_linear.setAdapter(new ImageAdapter(CommentDetailActivity.this, imglist));
								replyBeans.addAll(shareOrderBean.getReply());
								commentAdapter.notifyDataSetChanged();
							} else {
								commentAdapter.notifyDataSetChanged();
								Toast.makeText(CommentDetailActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("sdid", String.valueOf(sdid)));
					return HttpEntity.doPostLocal("index.php?r=pshaidan/more", paras);
				}
			});
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}

	/**
	 * Grid adapter over image paths; getItem returns the position itself, not the path.
	 */
	class ImageAdapter extends BaseAdapter {
		private ViewHolder vh;

		private Context mContext;
		private ArrayList<String> imgurls;

		public ImageAdapter(Context c, ArrayList<String> imgurls) {
			mContext = c;
			this.imgurls = imgurls;
		}

		public int getCount() {
			return this.imgurls.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageViewHolder vh;
			// Standard view recycling: a new row gets an ImageViewHolder stored in its tag, and a
			// reused row reads it back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				vh = new ImageViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ImageViewHolder) convertView.getTag();
			}

			if (!StringUtil.isNullOrEmpty(imgurls.get(position))) {
				imageLoader.get(MyConfig.ImgUrl + imgurls.get(position),
						ImageLoader.getImageListener(vh.imageView, R.drawable.product_loading,
								R.drawable.product_loading));
			}
			// The listener is set on each bind so it captures this row's position. It passes the
			// whole path list with that index to BrowserViewPagerActivity, so the viewer opens at
			// the tapped image.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentDetailActivity.this, BrowserViewPagerActivity.class);
					intent.putExtra("position", position);// 图片索引
					intent.putExtra("isLoadImageUrl", true);
					intent.putStringArrayListExtra("pathList", imgurls);// 图片数据集
					intent.putExtra("fromChatActivity", false);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ImageViewHolder {
		ImageView imageView;

		public ImageViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_pic);
		}
	}

	// 评论
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows replyBeans, so the adapter only needs notifyDataSetChanged
			// after getData refills it.
			return replyBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return replyBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Same recycling as ImageAdapter, using ViewHolder for the two text fields.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_item1, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ReplyBean replyBean = replyBeans.get(position);
			// The user name is shown with a trailing colon, followed by the reply text in the
			// second field.
			vh.tv_nick1.setText(replyBean.getUsername() + ":");
			vh.tv_content1.setText(replyBean.getCon());
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tv_nick1, tv_content1;

		public ViewHolder(View view) {
			tv_nick1 = (TextView) view.findViewById(R.id.tv_nick1);
			tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		}
	}
}
