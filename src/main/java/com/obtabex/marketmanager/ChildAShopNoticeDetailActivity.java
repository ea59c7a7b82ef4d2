/*
 * Shows one sub-store notice passed in as a serializable extra: its type, time, store name,
 * address and image. It also builds a message from the store name. The screen closes at once when
 * the extra is missing.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildShopNoticeBean;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.StringUtil;

/**
 * 子店审核消息详情：ChildShopNoticeActivity 点中的消息（extra "noticeBean"）。
 */
public class ChildAShopNoticeDetailActivity extends Parent {

	@ViewInject(R.id.notice_detail_type)
	TextView notice_detail_type;
	@ViewInject(R.id.notice_detail_time)
	TextView notice_detail_time;
	@ViewInject(R.id.notice_detail_img)
	ImageView notice_detail_img;
	@ViewInject(R.id.notice_detail_title)
	TextView notice_detail_title;
	@ViewInject(R.id.notice_detail_address)
	TextView notice_detail_address;
	@ViewInject(R.id.notice_detail_content)
	TextView notice_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_a_shop_notice_detail);
		setLabel("消息详情");
		setTopRightBtnSatate(View.GONE, null);
		// Injection runs after setContentView so that the annotated views already exist in the
		// layout.
		ViewUtils.inject(this);
		ChildShopNoticeBean noticeBean = (ChildShopNoticeBean) getIntent().getSerializableExtra("noticeBean");
		if (noticeBean == null) {
			finish();
			return;
		}
		// state 0 为审核消息，其他为解除消息，与列表一致
		if (noticeBean.getState() == 0) {
			notice_detail_type.setText("审核消息");
			notice_detail_content.setText("门店「" + noticeBean.getTitle() + "」申请成为您的子店，请到我的子店中审核。");
		} else {
			notice_detail_type.setText("解除消息");
			notice_detail_content.setText("门店「" + noticeBean.getTitle() + "」已解除与您的子店关系。");
		}
		// Concatenating with an empty string turns a value of any type into text.
		notice_detail_time.setText("" + noticeBean.getTime());
		notice_detail_title.setText("" + noticeBean.getTitle());
		notice_detail_address.setText("" + noticeBean.getAddress());
		// Without an image name, the layout's own image stays. Otherwise Volley fetches ImgUrl
		// plus the name and shows shopimg_default while loading and on error.
		if (!StringUtil.isNullOrEmpty(noticeBean.getMimg())) {
			TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + noticeBean.getMimg(),
					ImageLoader.getImageListener(notice_detail_img, R.drawable.shopimg_default, R.drawable.shopimg_default));
		}
	}
}
