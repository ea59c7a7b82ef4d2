/*
 * Lists the users who joined the current lottery round for the "pid" given in the Intent.
 * getLotteryRecords runs a HandleAsync task whose getResult posts pid to "index.php?r=pgshop".
 * parse then swaps in the list decoded from the reply's "data" field. UserLotteryAdapter reads the
 * lotteryUsers field on every call, so it picks up the new list after notifyDataSetChanged.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @类描述：本期参与抽奖的用户
 */

public class ShowAllLotteryUsersActivity extends Parent{
	@ViewInject(R.id.user_listview)
	ListView user_listview;

	/**
	 * The field is replaced, not refilled, on each successful load. Gson can return null for a
	 * JSON null "data", which getCount treats as zero rows.
	 */
	ArrayList<LotteryUser> lotteryUsers = new ArrayList();
	private UserLotteryAdapter lotteryAdapter;
	String pid;
	private SweetAlertDialog sweet;

	/**
	 * Gson maps the JSON keys uid, id and create_time onto these fields by name.
	 */
	class LotteryUser {
		String uid;// 用户id
		String id;// 抽奖id

		String create_time;// 抽奖时间

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_all_lottery_users);
		setTitle("本期参与用户");
		setLabel("本期参与用户");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		pid = getIntent().getStringExtra("pid");

		lotteryAdapter = new UserLotteryAdapter();
		user_listview.setAdapter(lotteryAdapter);
		getLotteryRecords();
	}
	
	public void getLotteryRecords() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				System.out.println("getChangeGoodsData-----" + result);
				// An empty or null reply only shows a toast, and the current rows stay as they
				// are.
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");

				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							lotteryUsers.clear();
							
							String data = jsonObject.getString("data");
							
							// The decoded list replaces the one just cleared, so the earlier clear
							// only matters to code that still holds the old list.
							lotteryUsers = new Gson().fromJson(
									data,
									new TypeToken<List<LotteryUser>>() {
									}.getType());
							
							lotteryAdapter.notifyDataSetChanged();

						} else {
							showToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pid", pid));
				return HttpEntity.doPostLocal("index.php?r=pgshop", paras);
			}
		});
	}

	class UserLotteryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check keeps the list from crashing when the server's "data" decodes to
			// null.
			return lotteryUsers == null ? 0 : lotteryUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return lotteryUsers.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			LotteryUser record = lotteryUsers.get(position);
			ViewHolder vh = null;
			if (v == null) {
				v = LayoutInflater.from(ShowAllLotteryUsersActivity.this)
						.inflate(R.layout.lottery_user_info, null);
				vh = new ViewHolder(v);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}

			// The + "" turns a null uid into the text "null" instead of passing null to setText.
			vh.tv_userId.setText(record.getUid()+"");
			vh.tv_lotteryDate.setText(record.getCreate_time());
			vh.tv_lotteryId.setText(record.getId());
			return v;
		}

		class ViewHolder {
			TextView tv_userId;// 用户ID
			TextView tv_lotteryId;// 抽奖ID
			TextView tv_lotteryDate;// 抽奖时间

			public ViewHolder(View v) {
				tv_userId = (TextView) v.findViewById(R.id.tv_userId);
				tv_lotteryId = (TextView) v.findViewById(R.id.tv_lotteryId);
				tv_lotteryDate = (TextView) v.findViewById(R.id.tv_lotteryDate);
			}

		}

	}
}
