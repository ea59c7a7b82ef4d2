/*
 * Form for adding a delivery address, or for editing one in the shared address list of the
 * application object. Edit mode is chosen only when the "onItemClick" extra equals "onItemClick"
 * and the list exists. The form is then filled from the entry at "position" and the default
 * checkbox is hidden. save requires all four fields and sends the result to
 * DeliverryAddressActivity. An edit changes the shared entry in place, while a new address is
 * passed as extras. This screen closes in both cases.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.jsonAddress;

import java.util.ArrayList;

/**
 * 填写收货地址（旧版）。
 * "IncreaseData" 或 "cancel" = "1"：新增，填好后交给 DeliverryAddressActivity 的 IncreaseData 模式提交；
 * "onItemClick" + position：修改 TyhcApplication 地址列表里的那一条，再交给 isRevised 模式提交。
 */
public class WriteAdressActivity extends Activity {

	@ViewInject(R.id.title_left)
	ImageView title_left;
	@ViewInject(R.id.my_inventory)
	TextView my_inventory;
	@ViewInject(R.id.write_address_name)
	EditText write_address_name;
	@ViewInject(R.id.write_address_contact)
	EditText write_address_contact;
	@ViewInject(R.id.write_address_area)
	EditText write_address_area;
	@ViewInject(R.id.write_address_detail)
	EditText write_address_detail;
	@ViewInject(R.id.write_address_default)
	CheckBox write_address_default;
	@ViewInject(R.id.write_address_save)
	Button write_address_save;

	private TyhcApplication mInstance;
	private ArrayList<jsonAddress> addressList;
	/**
	 * -1 means add mode. In edit mode it is set from the "position" extra, 0 when absent.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_adress);
		ViewUtils.inject(this);
		mInstance = (TyhcApplication) getApplication();
		addressList = mInstance.getAddressList();

		if ("onItemClick".equals(getIntent().getStringExtra("onItemClick")) && addressList != null) {
			position = getIntent().getIntExtra("position", 0);
			jsonAddress address = addressList.get(position);
			my_inventory.setText("修改收货地址");
			write_address_name.setText(address.getName());
			write_address_contact.setText(address.getContact());
			write_address_area.setText(address.getArea());
			write_address_detail.setText(address.getAddress());
			// The default flag is only sent for new addresses, so it is hidden when editing.
			write_address_default.setVisibility(View.GONE);
		} else {
			my_inventory.setText("新增收货地址");
		}

		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		write_address_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = write_address_name.getText().toString().trim();
		String contact = write_address_contact.getText().toString().trim();
		String area = write_address_area.getText().toString().trim();
		String detail = write_address_detail.getText().toString().trim();
		// All four fields are trimmed, and each must be non-empty. If any is blank, nothing is
		// sent and the form stays open.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(contact) || TextUtils.isEmpty(area) || TextUtils.isEmpty(detail)) {
			Toast.makeText(this, "请把收货信息填写完整", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, DeliverryAddressActivity.class);
		if (position >= 0) {
			// 改的是列表里那一条，DeliverryAddressActivity 按 position 取出来提交
			jsonAddress address = addressList.get(position);
			address.setName(name);
			address.setContact(contact);
			address.setArea(area);
			address.setAddress(detail);
			mInstance.setAddressList(addressList);
			intent.putExtra("isRevised", "isRevised");
			intent.putExtra("position", position);
		} else {
			intent.putExtra("IncreaseData", "IncreaseData");
			// DeliverryAddressActivity 把 int 型的 "id" 当作 def（1 为默认地址）
			intent.putExtra("id", write_address_default.isChecked() ? 1 : 0);
			intent.putExtra("name", name);
			intent.putExtra("contact", contact);
			intent.putExtra("area", area);
			intent.putExtra("address", detail);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// 从地址列表来的回到列表（列表页打开本页时已关闭）
		if (!"1".equals(getIntent().getStringExtra("cancel"))) {
			Intent intent = new Intent(this, DeliverryAddressActivity.class);
			intent.putExtra("unRevised", "unRevised");
			startActivity(intent);
		}
		// The screen closes in every case. The address list is reopened only when the "cancel"
		// extra is not "1".
		finish();
	}
}
