/*
 * A list adapter renders ChildShopNoticeBean entries as childinfo_notice_item rows, each showing
 * time, notice kind, shop image, address and title. Images come from the application-wide Volley
 * ImageLoader, with the path appended to MyConfig.ImgUrl. Views are recycled through a holder kept
 * in the row's tag.
 */
package com.obtabex.marketmanager.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.ChildShopNoticeBean;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.List;

public class ChildShopNoticeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ChildShopNoticeBean> notices;
    public ChildShopNoticeAdapter(Context context,List<ChildShopNoticeBean> notices) {
        this.context=context;
        this.notices = notices;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The notices list must be non-null, since size() is called directly.
		return notices.size();
	}

	@Override
	public Object getItem(int i) {
		return notices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ChildShopNoticeBean noticeBean= notices.get(position);
		ViewHolder vh;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.childinfo_notice_item, null);
			vh=new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh =(ViewHolder) convertView.getTag();
		}
        // Concatenating with "" converts whatever getTime returns into text for setText.
        vh.tv_shopApplyDate.setText(""+noticeBean.getTime());
        // State 0 is labelled "审核消息"; any other value, including negatives, is labelled "解除消息".
        if(noticeBean.getState()==0){
            vh.tv_noticeType.setText("审核消息");
        }else{
            vh.tv_noticeType.setText("解除消息");
        }
        // The default shop image is used both as placeholder and on load failure. An empty or null
        // path sets it directly, so recycled rows do not keep another shop's picture.
        if(!StringUtil.isNullOrEmpty(noticeBean.getMimg())) {
			TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + noticeBean.getMimg(),
					ImageLoader.getImageListener(vh.iv_shopImg, R.drawable.shopimg_default, R.drawable.shopimg_default));
		}else{
			vh.iv_shopImg.setImageResource(R.drawable.shopimg_default);
		}
		vh.tv_shopAddr.setText(""+noticeBean.getAddress());
        vh.tv_shopName.setText(""+noticeBean.getTitle());
		return convertView;
	}



	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder{
		private TextView tv_shopName;
		private TextView tv_shopAddr;
		private TextView tv_shopApplyDate;
		private TextView tv_noticeType;
		private ImageView iv_shopImg;

		public ViewHolder(View v){
			this.tv_shopName = (TextView) v.findViewById(R.id.tv_shopName);
			this.tv_shopAddr = (TextView) v.findViewById(R.id.tv_shopAddr);
			this.tv_shopApplyDate = (TextView) v.findViewById(R.id.tv_shopApplyDate);
			this.tv_noticeType = (TextView) v.findViewById(R.id.tv_noticeType);
            this.iv_shopImg= (ImageView)  v.findViewById(R.id.iv_shopImg);
		}
	}
}
