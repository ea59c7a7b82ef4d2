/*
 * Gates entry to WritenewsActivity with a typed code. getNums shows five random two-digit numbers
 * on buttons and records each as a string key in values. The user must type ten digits; confirm
 * splits them into five two-digit pairs and counts how many are keys in values. Five matches open
 * WritenewsActivity with flag "tiemo" and close this screen; otherwise the field is cleared and
 * getNums shows new numbers.
 */
package com.obtabex.marketmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.activity.WritenewsActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ScreenTestActivity extends Activity {
	/**
	 * Keys are shown numbers as strings; each value counts how often that pair was matched on
	 * confirm.
	 */
	private Map<String, Integer> values = new HashMap<String, Integer>();
	private int[] num_list = new int[5];
	private Button[] nums = new Button[5];
	/**
	 * Button ids filled in order by getNums, index 0 to 4.
	 */
	private int[] ids = { R.id.ib_num1, R.id.ib_num2, R.id.ib_num3,
			R.id.ib_num7, R.id.ib_num9 };
	@ViewInject(R.id.btn_cancle)
	Button btn_cancle;
	@ViewInject(R.id.edt_num)
	EditText edt_num;
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_test);
		ViewUtils.inject(this);
		getNums();
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			/**
			 * CharSequence s 指文本框中改变前的内容 ，int start 指当前光标的开始位置 ，int count 指要改变或增加的文字个数
			 * ，int after:改变后新的文字个数
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * Editable s 指文本框中的最终内容
			 */
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				String num = s.toString();

				// 限制最多只能输入10位
				if (length > 10) {
					Toast.makeText(ScreenTestActivity.this, "最多只能输入10位", 0)
							.show();
					edt_num.setText(num.substring(0, num.length() - 1));
					edt_num.setSelection(edt_num.length());
				}
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input_num = edt_num.getText().toString();
				// With the ten-character cap, passing this check means exactly ten characters, so
				// the pair loop below reads chars[i + 1] within bounds.
				if (input_num.length() < 10) {
					Toast.makeText(ScreenTestActivity.this, "您输入的数字不完整", 0)
							.show();
				} else {
					char[] chars = input_num.toCharArray();
					int count = 0;
					// Steps by two over the input; for example "1234567890" yields the keys "12",
					// "34", "56", "78" and "90".
					for (int i = 0; i < input_num.length(); i += 2) {
						String key = "" + chars[i] + chars[i + 1];
						if (values.containsKey(key)) {
							Integer num = values.get(key);
							num = new Integer(num.intValue() + 1);
							values.put(key, num);
							count++;
						}
					}
					// count reaches 5 only when all five pairs are keys in values.
					if (count == 5) {
						Intent intent = new Intent(ScreenTestActivity.this,
								WritenewsActivity.class);
						intent.putExtra("flag", "tiemo");
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ScreenTestActivity.this, "您输入的数字有错误,请再次输入",
								0).show();
						edt_num.setText("");
						getNums();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Both TyhcApplication flags are set to false when this screen is left with the back key.
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh=false;
	}

	public void getNums() {
		int count = 0;
		Random r = new Random();
		do {
			// nextInt(90) + 10 gives 10 to 99, so every number has the two digits that confirm's
			// pair split expects.
			int num = r.nextInt(90) + 10;
			if (!values.containsKey(num)) {
				values.put("" + num, Integer.valueOf(0));
				num_list[count] = num;
				// Each button is looked up once and cached in nums for later calls.
				if (nums[count] == null) {
					nums[count] = (Button) findViewById(ids[count]);
				}
				nums[count].setText("" + num_list[count]);
				count++;
			}
		} while (count < 5);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
