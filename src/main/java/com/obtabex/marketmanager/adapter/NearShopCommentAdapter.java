/*
 * Binds user comments on a nearby shop to item_nearshop_comment rows and reuses each inflated row
 * through a ViewHolder tag. getView loads the commenter's avatar through the application's shared
 * Volley ImageLoader. It then shows the comment text and nickname and sets a StarBar to the mean
 * of the two ratings.
 */
package com.obtabex.marketmanager.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.NearShopCommentBean;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.StarBar;

import java.util.List;

/**附近商家用户评价适配器
 */
public class NearShopCommentAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<NearShopCommentBean> comments;
	
	public NearShopCommentAdapter(Context context, List<NearShopCommentBean>comments){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearShopCommentBean commentBean = comments.get(position);
		ViewHolder vh = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_nearshop_comment, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// With no mlogo no request is made, so the avatar view is set to the default image.
		if(!StringUtil.isNullOrEmpty(commentBean.getMlogo())){
			// The default shop image serves as both the loading image and the error image, so a
			// failed request leaves the default in place.
			TyhcApplication.getImageLoader().get(MyConfig.ImgUrl+commentBean.getMlogo(),
					ImageLoader.getImageListener(vh.raiv_avatar, 
							R.drawable.shopimg_default, R.drawable.shopimg_default));
		}else{
			vh.raiv_avatar.setImageResource(R.drawable.shopimg_default);
		}
		
		// Both ratings arrive as strings and must parse as floats; Float.parseFloat throws on null
		// or non-numeric text, and the row is then not bound.
		float manner = Float.parseFloat(commentBean.getManner());
		float quality = Float.parseFloat(commentBean.getQuality());
		// Concatenating with "" turns a null discuss into the text null rather than failing.
		vh.tv_comment.setText(""+commentBean.getDiscuss());
		// An empty or null nickname shows a not-set placeholder.
		if (TextUtils.isEmpty(commentBean.getNname())) {
			vh.tv_userNickName.setText("昵称未设置");
		} else {
			vh.tv_userNickName.setText(""+commentBean.getNname());
		}
		// The star mark is the mean of the two ratings, e.g. manner 4 and quality 5 give 4.5.
		vh.starBar.setStarMark((manner+quality)/2f);
		vh.starBar.setTouchable(false);
		
		return convertView;
	}
	
	/**
	 * Holds the four child views looked up once when a row is inflated.
	 */
	class ViewHolder{
		private TextView tv_userNickName;
		private TextView tv_comment;
		private RoundedImageView raiv_avatar;
		private StarBar starBar;
		
		public ViewHolder(View v){
			tv_userNickName = (TextView)v.findViewById(R.id.tv_userNickName);
			tv_comment = (TextView)v.findViewById(R.id.tv_comment);
			raiv_avatar = (RoundedImageView)v.findViewById(R.id.raiv_avatar);
			starBar = (StarBar) v.findViewById(R.id.starBar);
		}
	}
}
