/*
 * Shown after a successful face recognition, with two buttons: one opens WritenewsActivity with
 * flag "pingan", the other ScreenTestActivity. When the intent extra "face" is "face1", it first
 * posts the canshu2–canshu4 extras with the user id to member/face. flag stays 0 until the reply
 * has status 10000, and while it is 0 both buttons only show a wait toast. onCreate also hands the
 * application a new activity list holding only this activity.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ScreenTestActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacesuccessActivity extends Parent implements View.OnClickListener {
	private ArrayList<Activity> ActivittyList;
	private Button face_pingan;
	private Button face_teimo;
	private String canshu1, canshu2, canshu3, canshu4, canshu5;// 人脸识别效果照
	private SweetAlertDialog sweet;
	/**
	 * Only set back to 1 by a reply with status 10000. An empty reply, another status or a parse
	 * error leaves it at 0, so the buttons keep showing the wait toast.
	 */
	private int flag = 1;// 判断照片是否保存。0，正在保存； 1，已经保存；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_success);

		setTitle("识别成功");
		setLabel("识别成功");
		sweet = new SweetAlertDialog(FacesuccessActivity.this,5);
		if ("face1".equals(getIntent().getStringExtra("face"))) {
			// flag is set to 0 before SaveFacePic starts, so a tap before the reply arrives is
			// held back.
			flag = 0;
			canshu1 = getIntent().getStringExtra("canshu1");
			canshu2 = getIntent().getStringExtra("canshu2");
			canshu3 = getIntent().getStringExtra("canshu3");
			canshu4 = getIntent().getStringExtra("canshu4");
			SaveFacePic();
		}

		setTopLeftImg(R.drawable.gray_back_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		face_pingan = (Button) findViewById(R.id.face_success_button1);
		face_pingan.setOnClickListener(this);

		face_teimo = (Button) findViewById(R.id.face_success_buttton2);
		face_teimo.setOnClickListener(this);

		ActivittyList = new ArrayList<Activity>();
		ActivittyList.add(this);
		// Replaces the application's activity list with a fresh one that contains just this
		// activity.
		TyhcApplication.getInstance().setActivity(ActivittyList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_success_button1:
			// Both buttons check flag the same way, then start their screen and finish this one so
			// back does not return here.
			if (flag == 0) {
				Toast.makeText(FacesuccessActivity.this,"正在保存您的人脸，请稍等", Toast.LENGTH_LONG).show();
			} else {
				Intent intent2 = new Intent(this, WritenewsActivity.class);
				intent2.putExtra("flag", "pingan");
				startActivity(intent2);
				FacesuccessActivity.this.finish();
			}
			break;
		case R.id.face_success_buttton2:
			if (flag == 0) {
				Toast.makeText(FacesuccessActivity.this,"正在保存您的人脸，请稍等", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, ScreenTestActivity.class);
				startActivity(intent);
				FacesuccessActivity.this.finish();
			}
			break;
		}
	}

	// 保存照片
	private void SaveFacePic() {
		// The guard avoids calling show on a dialog that is already visible.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// An empty reply shows a failure toast and returns with flag unchanged.
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(FacesuccessActivity.this,"数据获取失败！", Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws when "status" is missing or not a number; the catch below
					// prints it and flag stays as it was.
					if (jsonObject.getInt("status") == 10000) {
						Toast.makeText(FacesuccessActivity.this, "保存成功",Toast.LENGTH_SHORT).show();
						flag = 1;
					} else {
						Toast.makeText(FacesuccessActivity.this, "保存失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Without a logged-in user only an empty uid is sent and the face parameter is
				// left out.
				if (TyhcApplication.userbean == null) {
					paras.add(new Pair("uid", ""));
				} else {
					paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
					// The three extras are joined with "/", e.g. "a", "b", "c" give "a/b/c"; a
					// missing extra becomes the text "null" through string concatenation.
					paras.add(new Pair("face", canshu2 + "/" + canshu3 + "/"+ canshu4));
				}
				return HttpEntity.doPostLocal("index.php?r=member/face", paras);
			}

		});

	}

}
