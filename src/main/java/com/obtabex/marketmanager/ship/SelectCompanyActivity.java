/*
 * Lists a fixed set of courier companies, each stored as one "code-name" string. The adapter shows
 * the name part of each entry. A tap splits the chosen entry at "-", puts the code and name into
 * the result Intent and finishes. List position maps straight to the array index.
 */
package com.obtabex.marketmanager.ship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

/**
 * 选择快递公司：SubmitShipActivity 以请求码 100 打开，
 * 选中后以结果码 8 返回 companyName（公司名）和 companyId（公司代码）。
 */
public class SelectCompanyActivity extends Parent {

	/** 与维修订单里的快递列表相同：代码-名称 */
	private static final String[] COMPANYS = { "STO-申通快递", "ZTO-中通快递", "YTO-圆通快递", "YD-韵达快递", "EMS-邮政", "SF-顺丰快递" };

	@ViewInject(R.id.select_company_list)
	ListView select_company_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_company);
		setLabel("选择快递公司");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		select_company_list.setAdapter(new CompanyAdapter());
		select_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: "SF-顺丰快递" splits into "SF" and "顺丰快递". Every entry needs exactly one
				// "-", or the name would be cut at the next one.
				String[] company = COMPANYS[position].split("-");
				Intent data = new Intent();
				data.putExtra("companyId", company[0]);
				data.putExtra("companyName", company[1]);
				// Result code 8 is this page's own value, not RESULT_OK, so the caller has to
				// compare against 8.
				setResult(8, data);
				finish();
			}
		});
	}

	class CompanyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return COMPANYS.length;
		}

		@Override
		public Object getItem(int position) {
			return COMPANYS[position];
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id because the list never changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SelectCompanyActivity.this, R.layout.item_select_company, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_company_name);
			// Only the name after "-" is displayed; the code is never shown.
			tv.setText(COMPANYS[position].split("-")[1]);
			return convertView;
		}
	}
}
