/*
 * Confirms a points exchange for one item. onCreate reads name, score, pid, img and type from the
 * Intent, fills the views and wires the button to submit(). submit() posts pid, the current user
 * id, type "2" and num "1" to pgshop/use through HandleAsync: its getResult builds and sends the
 * request, and its parse handles the reply. On code 200 the button is disabled and a success
 * dialog finishes the page when confirmed. Any other code shows the server's message.
 */
package com.obtabex.marketmanager.scoremarket;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分兑换确认：ExchangeGoodDetailActivity 传来 name、score、pid、img、type（成功时的提示语），
 * 确认后用积分兑换（pgshop/use，type = "2" 兑换，"1" 是参与抽奖）。
 */
public class ConfirmPayActivity extends Parent {

	@ViewInject(R.id.score_confirm_img)
	ImageView score_confirm_img;
	@ViewInject(R.id.score_confirm_name)
	TextView score_confirm_name;
	@ViewInject(R.id.score_confirm_score)
	TextView score_confirm_score;
	@ViewInject(R.id.score_confirm_submit)
	Button score_confirm_submit;

	/**
	 * type holds the success text from the caller, not the request's type parameter, which is
	 * always "2".
	 */
	private String pid, name, score, img, type;
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_confirm_pay);
		setLabel("确认兑换");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		// One progress dialog is created here and reused by every submit.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pid = getIntent().getStringExtra("pid");
		name = getIntent().getStringExtra("name");
		score = getIntent().getStringExtra("score");
		img = getIntent().getStringExtra("img");
		type = getIntent().getStringExtra("type");
		score_confirm_name.setText(name);
		score_confirm_score.setText("所需积分：" + score);
		// The image is requested only when a path came in; the default drawable shows while
		// loading and on error.
		if (!StringUtil.isNullOrEmpty(img)) {
			TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + img,
					ImageLoader.getImageListener(score_confirm_img, R.drawable.shopimg_default, R.drawable.shopimg_default));
		}
		score_confirm_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pid", pid));
				// Requires a logged-in user; the id becomes text by concatenating an empty string.
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("type", "2"));
				paras.add(new Pair("num", "1"));
				return HttpEntity.doPostLocal("index.php?r=pgshop/use", paras);
			}

			@Override
			public void parse(String result) {
				// The progress dialog is closed first so it goes away on every outcome, including
				// empty and unparsable replies.
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 200) {
						// Disabling the button keeps the same exchange from being sent again while
						// the success dialog is up.
						score_confirm_submit.setEnabled(false);
						new SweetAlertDialog(ConfirmPayActivity.this, SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText(StringUtil.isNullOrEmpty(type) ? "兑换成功" : type)
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										finish();
									}
								}).show();
					} else {
						showToast(json.getString("message") + "");
					}
				} catch (Exception e) {
					// A reply without code, or an error reply without message, throws
					// JSONException and ends here; it is only printed, so the user sees nothing.
					e.printStackTrace();
				}
			}
		});
	}
}
