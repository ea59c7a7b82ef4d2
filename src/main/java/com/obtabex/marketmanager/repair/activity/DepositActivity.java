/*
 * Deposit screen whose button only shows a toast asking the user to contact the regional person in
 * charge for an offline refund. pumpNoticeDialog builds a centered confirmation dialog whose
 * confirm action leads to DepositInfoActivity. Unbind posts to slocation/pass behind the shared
 * loading dialog and finishes the screen when the reply's code is 200.
 */
package com.obtabex.marketmanager.repair.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DepositActivity extends Parent {

	private Button deposit_tyj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deposit_layout);
		setLabel("押金");
		setTag("押金");
		deposit_tyj = (Button) findViewById(R.id.deposit_tyj);
		deposit_tyj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("请联系区域负责人，线下退押金!");
			}
		});
	}

	private void pumpNoticeDialog() {
		View view;
		view = View.inflate(this, R.layout.dialog_unband_childshop, null);
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Dims what lies behind the wrap-content, centered dialog to 30 percent.
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		// The raw flag 4 is passed as both the value and the mask, so only that bit of the window
		// flags changes.
		dialog.getWindow().setFlags(4, 4);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView des = (TextView) view.findViewById(R.id.message);
		TextView cancle = (TextView) view.findViewById(R.id.cancle_text);
		TextView confirm = (TextView) view.findViewById(R.id.confirm_text);
		cancle.setText("取消");
		confirm.setText("确定");
		des.setText("退押金就不能接单了哦，确定要退吗？");
		// Only the message line is shown; the title view is hidden.
		title.setVisibility(View.GONE);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm opens the reason list and then dismisses the dialog; cancel and tapping
				// outside only dismiss it.
				Intent intent = new Intent(DepositActivity.this,
						DepositInfoActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	private void Unbind(final String state) {
		CommenUtil.showLoadDialog(this);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity.doPostLocal("index.php?r=slocation/pass", paras);
			}

			@Override
			public void parse(String result) {
				// The loading dialog is closed before parsing, so it goes away even when the reply
				// is empty or invalid; such replies only print the exception, and any code other
				// than 200 leaves the screen open.
				CommenUtil.disMissLoadDialog();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 200) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
