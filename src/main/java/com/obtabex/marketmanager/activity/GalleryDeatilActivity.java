/*
 * Shows the details of one order whose code arrives in the intent extra "tmcode". getData posts it
 * as "tcode" to customerservice/zamsg and shows a loading dialog until the reply comes. It parses
 * the string stored under "data" as a JSON object and fills four labels with policyNo, name,
 * insuranceStartDate and insuranceEndDate. An empty reply leaves the labels as laid out; a parse
 * error is printed and stops the filling at the failing field.
 */
package com.obtabex.marketmanager.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class GalleryDeatilActivity extends Parent {

	/**
	 * Overwritten in onCreate by the extra, which is null if the intent lacks it.
	 */
	private String tmcode = "";
	private TextView fwdh_txt;// 服务单号

	private TextView bzr_txt;// 被保障人

	private TextView bzqq_txt;// 保障起期

	private TextView bzzq_txt;// 保障止期

	private TextView pingan_yanbao;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_detail_layout);

		setLabel("订单详情");

		tmcode=getIntent().getStringExtra("tmcode");
		fwdh_txt = (TextView) findViewById(R.id.gallery_detail_dh);

		bzr_txt = (TextView) findViewById(R.id.gallery_detail_bbzr);

		bzqq_txt = (TextView) findViewById(R.id.gallery_detail_bzqq);

		bzzq_txt = (TextView) findViewById(R.id.gallery_detail_bzzq);


		getData();

	}

	private void getData() {
		CommenUtil.showLoadDialog(this);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Dismissed first, so the dialog closes whether or not the reply can be used.
				CommenUtil.disMissLoadDialog();
				if (!StringUtil.isNullOrEmpty(result)) {

					try {
						JSONObject jsonObject = new JSONObject(result);

						// getString returns the text of the "data" value, which is then parsed
						// again, so "data" must hold a JSON object or its string form.
						String data = jsonObject.getString("data");

						JSONObject datas = new JSONObject(data);

						// Labels are set one at a time, so a missing key throws and leaves this
						// label and the later ones unchanged, while earlier ones keep their new
						// text.
						fwdh_txt.setText("服务单号："+datas.getString("policyNo"));
						bzr_txt.setText("被保障人："+datas.getString("name"));
						bzqq_txt.setText("保障起期："+datas.getString("insuranceStartDate"));
						bzzq_txt.setText("保障止期："+datas.getString("insuranceEndDate"));


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				
				paras.add(new Pair("tcode",tmcode));

				return HttpEntity.doPostLocal("index.php?r=customerservice/zamsg",paras);
			}
		});

	}
}
