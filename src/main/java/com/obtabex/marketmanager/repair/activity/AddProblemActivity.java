/*
 * Lists the faults known for a chosen phone model and lets the user pick several before moving to
 * the order query screen. The phone ids from the intent are posted to the trouble endpoint. The
 * reply's data array is parsed with Gson into ApiProblem objects, loaded into the grid adapter,
 * and every position is marked false in selectSatues. Taps flip both the map entry and the item's
 * checked flag. Next forwards the list, the map and the ids.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.bean.MyMap;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.repair.adpter.ChooseProblemAdpter;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProblemActivity extends Parent {

	private GridView gridview;
	private Button next_btn;
	private List<ApiProblem> datas;
	private ChooseProblemAdpter problemadpter;
	private String phone_id = "";
	private String phoneType_id = "";
	private String phoneColor_Id = "";

	// 存储选中的gridview
	private HashMap<Integer, Boolean> selectSatues = new HashMap<Integer, Boolean>();
	/**
	 * Only ever set to true in the Next handler and reset in onResume.
	 */
	private boolean isSelectOne = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_problem_layout);
		setLabel("添加故障");
		// 获取数据
		phone_id = getIntent().getStringExtra("phone_id");
		phoneType_id = getIntent().getStringExtra("phoneType_id");
		phoneColor_Id = getIntent().getStringExtra("phoneColor_Id");
		initView();
		setUpView();
		loadData();
	}

	public void initView() {
		next_btn = (Button) findViewById(R.id.add_problem_next);
		gridview = (GridView) findViewById(R.id.add_problem_gridview);
		problemadpter = new ChooseProblemAdpter(this, selectSatues);
		gridview.setAdapter(problemadpter);

	}

	public void setUpView() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips one position, e.g. position 2 goes from false to true and its item is
				// marked checked; the map and the item flag are always changed together.
				if (selectSatues.get(position)) {
					selectSatues.put(position, false);
					datas.get(position).setChecked(false);
				} else {
					selectSatues.put(position, true);
					datas.get(position).setChecked(true);
				}
				problemadpter.notifyDataSetChanged();
			}
		});

		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check covers Next tapped before loading ends: isSelectOne then stays
				// false and the toast is shown.
				for (int i = 0; datas != null && i < datas.size(); i++) {
					if (datas.get(i).isChecked()) {
						isSelectOne = true;
					}
				}
				if (!isSelectOne) {
					showToast("请选择故障！");
				} else {
					MyMap map = new MyMap();
					map.setMap(selectSatues);
					Intent intent = new Intent(AddProblemActivity.this,
							RepairQueryOrderActivity.class);
					// The list travels as a Serializable extra; Gson builds a List field as an
					// ArrayList.
					intent.putExtra("problemlist", (Serializable) datas);
					intent.putExtra("phone_id", phone_id);
					intent.putExtra("phoneType_id", phoneType_id);
					intent.putExtra("phoneColor_Id", phoneColor_Id);
					intent.putExtra("selectSatues", selectSatues);
					intent.putExtra("phone_name", getIntent().getStringExtra("phone_name"));
					startActivity(intent);
				}
			}
		});
	}

	public void loadData() {
		CommenUtil.showLoadDialog(this);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				CommenUtil.disMissLoadDialog();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						// The TypeToken keeps the element type, so Gson builds ApiProblem objects
						// rather than maps.
						datas = new Gson().fromJson(data,
								new TypeToken<List<ApiProblem>>() {
								}.getType());
						// Clearing first makes a reload replace the grid's items instead of adding
						// to them.
						problemadpter.removeAll();
						problemadpter.addCollection(datas);
						problemadpter.notifyDataSetChanged();
						for (int i = 0; i < datas.size(); i++) {
							selectSatues.put(i, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("first_cid", phone_id);
					paras.put("second_cid", phoneType_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/phone_trouble/index", paras);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting here makes the next tap on Next count the checked items again after coming
		// back from the query screen.
		this.isSelectOne = false;
	}

}
