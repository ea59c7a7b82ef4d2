/*
 * Binds a list of ShareOrderBean posts to list rows, each showing the poster's avatar, name, time,
 * text, a grid of photos, some replies, and like and comment buttons. getView fills a recycled row
 * through ViewHolder, puts an ImageAdapter on the row's photo grid and calls addCommentView for
 * replies. A tap on like goes to submitLikeOrder. That method posts the post id and, on success,
 * records the id in likedIds, raises the bean's like count and refreshes the list, so getView
 * redraws the row. Comment taps go to the OnInputListerner set through setOnIntListerner, which
 * must be set before such a tap when style is not 1.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.obtabex.marketmanager.CommentDetailActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.jpush.ui.BrowserViewPagerActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;
import com.obtabex.marketmanager.scoremarket.bean.ReplyBean;
import com.obtabex.marketmanager.scoremarket.bean.ShareOrderBean;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SunOrderadapter extends BaseAdapter {
	private LayoutInflater inflater;
	public Context context;
	/**
	 * Holds the caller's list itself rather than a copy, since the constructor assigns it;
	 * submitLikeOrder edits beans inside it.
	 */
	private ArrayList<ShareOrderBean> sunorderList = new ArrayList<ShareOrderBean>();
	private ImageLoader imageLoader;
	/**
	 * A style of 1 hides the like and comment buttons in every row; the value is also forwarded to
	 * CommentDetailActivity.
	 */
	private int style;
	private OnInputListerner inputListerner;
	/**
	 * One progress dialog is shared by all like requests; it is shown before a request and
	 * dismissed when the response arrives.
	 */
	private SweetAlertDialog sweet;
	private Button back_top;
	/**
	 * Holds, as strings, the ids of posts liked while this adapter lives, and only in memory;
	 * getView checks it so recycled or redrawn rows keep the liked icon.
	 */
	private HashSet<String> likedIds = new HashSet<String>();
	public SunOrderadapter(Context context, ArrayList<ShareOrderBean> SunorderList, int style) {
		this.context = context;
		this.style = style;
		inflater = LayoutInflater.from(context);
		sunorderList = SunorderList;
		imageLoader = TyhcApplication.getImageLoader();
		sweet = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return sunorderList == null ? 0 : sunorderList.size();

	}

	@Override
	public Object getItem(int position) {
		return sunorderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShareOrderBean giftOrderBean = sunorderList.get(position);
		final ViewHolder vh;
		// A holder is created only for a newly inflated row, and a recycled row reuses its holder
		// from the tag. Every field below is therefore set on each call, replacing values left
		// from the previous post.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_sun_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (!StringUtil.isNullOrEmpty(giftOrderBean.getSd_thumbs())) {
			imageLoader.get(MyConfig.ImgUrl + giftOrderBean.getSd_thumbs(),
					ImageLoader.getImageListener(vh.raiv_avatar, R.drawable.head_icon, R.drawable.head_icon));
		}
		vh.tv_nickname.setText(giftOrderBean.getSd_name());
		vh.tv_date.setText(giftOrderBean.getSd_time());

		vh.tv_detail.setText(giftOrderBean.getSd_content());
	
		// The count is shown only when positive: 0 gives just the label, while 5 gives the label
		// followed by 5.
		if(giftOrderBean.getSd_zhan() > 0){
			vh.tv_like.setText("沾人品"+giftOrderBean.getSd_zhan());
		} else {
			vh.tv_like.setText("沾人品");
		}
		// Liked posts get the zan_back icon. Others get back the drawables captured when the
		// holder was built, which undoes a liked icon left on a recycled row; those drawables
		// already carry bounds, so setCompoundDrawables is enough.
		if (likedIds.contains(giftOrderBean.getSd_id() + "")) {
			vh.tv_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_back, 0, 0, 0);
		} else {
			vh.tv_like.setCompoundDrawables(vh.likeDrawables[0], vh.likeDrawables[1], vh.likeDrawables[2], vh.likeDrawables[3]);
		}
		
		final ArrayList<String> imglist = giftOrderBean.getImglist();
		// A fresh ImageAdapter is built for this post's photos on every bind.
		vh.sun_linear.setAdapter(new ImageAdapter(context, imglist));
		Constant.calGridViewWidthAndHeigh(3, vh.sun_linear);
		vh.sun_linear.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the tapped photo's index in imglist, shadowing the row
				// position, so the viewer opens at that photo with the whole list.
				Intent intent = new Intent(SunOrderadapter.this.context, BrowserViewPagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("isLoadImageUrl", true);
				intent.putStringArrayListExtra("pathList", imglist);
				intent.putExtra("fromChatActivity", false);
				SunOrderadapter.this.context.startActivity(intent);

			}
		});

		final List<ReplyBean> replys =  giftOrderBean.getReply();
		// getReply must not return null here, since size is called on it directly.
		if (replys.size() != 0) {
			vh.lin_word_section.setVisibility(View.VISIBLE);
			addCommentView(vh, replys);
		} else {
			vh.lin_word_section.setVisibility(View.GONE);

		}
		
		if(replys.size() > 2){ //如果评论数大于2才显示查看更多
			vh.tv_read_more.setVisibility(View.VISIBLE);
		} else {
			vh.tv_read_more.setVisibility(View.GONE);
		}
		
		// Opens the full reply list for this post, passing its id and the adapter's style.
		vh.tv_read_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CommentDetailActivity.class);
				intent.putExtra("sdid", giftOrderBean.getSd_id());
				intent.putExtra("style", style);
				context.startActivity(intent);
				
			}
		});
		
		// Listeners are attached only while the buttons are visible; with style 1 both buttons are
		// GONE and cannot be tapped.
		if (style == 1) {
			vh.tv_like.setVisibility(View.GONE);
			vh.tv_comment.setVisibility(View.GONE);
		} else {
			vh.tv_comment.setVisibility(View.VISIBLE);
			vh.tv_like.setVisibility(View.VISIBLE);
			vh.tv_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					inputListerner.pumpKeyBox(position);// activity上弹出输入框

				}
			});
			vh.tv_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The holder is passed so the icon can change at once on success, before the
					// list refresh redraws the row.
					submitLikeOrder(position, vh);
				}
			});
		}

		vh.tv_take_chance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Closes the screen only when the adapter runs inside SunOrderActivity; in any
				 // other host the tap does nothing.
				 if(SunOrderadapter.this.context instanceof SunOrderActivity) {
					 ((Activity)SunOrderadapter.this.context).finish();
				 }
				
			}
		});

	

		return convertView;
	}

	public void setOnIntListerner(OnInputListerner listerner) {
		this.inputListerner = listerner;
	}

	/**
	 * Implemented by the host screen to open a comment input for the post at the given row
	 * position.
	 */
	public interface OnInputListerner {
		public void pumpKeyBox(int position);
	}

	/**
	 * Holds one row's views, looked up once per inflated row.
	 */
	class ViewHolder {
		public RoundedImageView raiv_avatar;
		public TextView tv_nickname, tv_date, tv_take_chance, tv_detail, tv_like, tv_comment, tv_read_more;
		public LinearLayout lin_word_section, lin_comment;
		public NoScrollGridView sun_linear;
		public Drawable[] likeDrawables;

		@SuppressLint("ResourceAsColor")
		public ViewHolder(View v) {
			raiv_avatar = (RoundedImageView) v.findViewById(R.id.raiv_avatar);
			tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_take_chance = (TextView) v.findViewById(R.id.sun_take_chance);
			tv_detail = (TextView) v.findViewById(R.id.tv_detail);
			tv_like = (TextView) v.findViewById(R.id.sun_zan_tv);
			// Saved before any change, so getView can restore the default like icons on a recycled
			// row.
			likeDrawables = tv_like.getCompoundDrawables();
			tv_comment = (TextView) v.findViewById(R.id.tv_comment);
			tv_read_more = (TextView) v.findViewById(R.id.tv_read_more);
			lin_word_section = (LinearLayout) v.findViewById(R.id.lin_word_section);
			lin_comment = (LinearLayout) v.findViewById(R.id.lin_comment);
			sun_linear = (NoScrollGridView) v.findViewById(R.id.sun_linear);
		}
	}

	/**
	 * Rebuilds the row's reply views from scratch, first removing those left from a recycled row.
	 * With exactly three replies only the first two are added; with any other count every reply is
	 * added, so one reply gives one line and five give five.
	 */
	private void addCommentView(ViewHolder vh, List<ReplyBean> replys) {

		int j = 0;
		vh.lin_comment.removeAllViews();
		if (replys.size() == 3) {
			j = 2;
		} else {
			j = replys.size();
		}
			for (int i = 0; i < j; i++) {
				View view = inflater.inflate(R.layout.comment_item, null);
				TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_nick.setText(replys.get(i).getUsername() + ": ");
				tv_content.setText(replys.get(i).getCon());
				vh.lin_comment.addView(view);
			}

	}

	/**
	 * Without a logged-in user this opens LoginActivity and sends nothing. Otherwise it shows the
	 * shared progress dialog and runs a HandleAsync listener: getResult posts the post id to the
	 * assist endpoint, and parse receives the response text.
	 */
	public void submitLikeOrder(final int position, final ViewHolder vh) {
		final ShareOrderBean shareOrderBean = sunorderList.get(position);
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {

				@Override
				public void parse(String result) {
					try {
						// The dialog is dismissed before any check, so it also closes on empty or
						// malformed responses.
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						// An empty response shows a server-error toast and changes nothing.
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(context, "服务端异常", Toast.LENGTH_SHORT).show();
							return;
						}

						JSONObject jsonObject = new JSONObject(result);
						// Only code 200 counts as success; any other code shows the server's
						// message, and malformed JSON is only printed.
						if (jsonObject.getInt("code") == 200) {
							vh.tv_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_back, 0, 0, 0);
							likedIds.add(shareOrderBean.getSd_id() + "");
							// Raises the count by one, for example 3 to 4. The bean is already the
							// object in the list, so set stores the same object, and
							// notifyDataSetChanged redraws the label followed by 4.
							shareOrderBean.setSd_zhan(shareOrderBean.getSd_zhan()+1);
							sunorderList.set(position, shareOrderBean);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", shareOrderBean.getSd_id() + ""));
					return HttpEntity.doPostLocal("index.php?r=pshaidan/assist", paras);
				}
			});

		}
	}

	/**
	 * Feeds one post's photo paths to the row's grid, using the outer adapter's inflater and image
	 * loader.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> imgurls;
		private ViewHolder vh;
		public ImageAdapter(Context c, List<String> imgurls) {
			this.mContext = c;
			this.imgurls = imgurls;
		}

		@Override
		public int getCount() {
			return imgurls.size();
		}

		@Override
		public Object getItem(int position) {
			return imgurls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				vh = new ImageViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ImageViewHolder) convertView.getTag();
			}
			// Empty entries skip loading. Others load from MyConfig.ImgUrl joined with the entry,
			// showing product_loading while loading and on error.
			if (!StringUtil.isNullOrEmpty(imgurls.get(position))) {
				imageLoader.get(MyConfig.ImgUrl + imgurls.get(position),
						ImageLoader.getImageListener(vh.imageView, R.drawable.product_loading, R.drawable.product_loading));
			}
			
			return convertView;
		}

	}

	/**
	 * Caches the single image view of one grid cell.
	 */
	class ImageViewHolder {
		ImageView imageView;

		public ImageViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_pic);
		}

	}
}
