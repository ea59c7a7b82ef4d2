/*
 * Shows one earnings-ledger entry, either a commission or a withdrawal. The choice depends on the
 * integer "mxType" passed in the launching intent. onCreate reads that type and the entry id,
 * binds six text views, then calls loadData. In loadData, getResult posts uid, type and id as JSON
 * and returns the reply, and parse fills the six views from the reply's "data" object. The same
 * six views take different labels depending on the type.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GainsDetailActivity extends Parent {
    private TextView txje_txt;
    private TextView txzh_txt;
    private TextView cjsj_txt;
    private TextView cljd_txt;
    private TextView ddh_txt;
    private TextView bz_txt;
    /**
     * Falls back to 0 when the intent lacks "mxType", which selects the withdrawal branch in
     * parse.
     */
    private int mxType = 0;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gains_detail_layout);
        setLabel("明细详情");
        // Both extras must be read before loadData, because getResult sends them as the request's
        // "type" and "id".
        mxType = getIntent().getIntExtra("mxType", 0);
        id = getIntent().getStringExtra("mxId");
        initView();
        setUpView();
        loadData();
    }

    private void initView() {
        txje_txt = (TextView) findViewById(R.id.gians_detail_txje);
        txzh_txt = (TextView) findViewById(R.id.gians_detail_txzh);
        cjsj_txt = (TextView) findViewById(R.id.gians_detail_cjsj);
        cljd_txt = (TextView) findViewById(R.id.gians_detail_cljd);
        ddh_txt = (TextView) findViewById(R.id.gians_detail_ddh);
        bz_txt = (TextView) findViewById(R.id.gians_detail_beizu);
    }

    private void setUpView() {

    }

    public void loadData() {
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                if (!ValidateUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObjects = new JSONObject(result);
                        String data = jsonObjects.getString("data");
                        if (!ValidateUtil.isEmpty(data)) {
                            JSONObject jsonObject = new JSONObject(data);
                            String order_sn = jsonObject.getString("order_sn");
                            jsonObject.getString("order_type");
                            String repair_type = jsonObject.getString("repair_type");
                            String phone_info = jsonObject.getString("phone_info");
                            String engineer_fee = jsonObject.getString("engineer_fee");
                            String create_at = jsonObject.getString("create_at");
                            String repair_info = jsonObject.getString("repair_info");

                            // type 1 is a commission entry, anything else a withdrawal
                            if (mxType == 1) {
                                // The span offsets start at the line break. For a fee of "120" the
                                // text is "+120\n 佣金金额", so the start is 3+1=4 and the end is 10,
                                // covering the break and label but not the amount.
                                txje_txt.setText(CommenUtil.dp2pxOfSpatr(15, getApplicationContext(), "+" + engineer_fee + "\n " + "佣金金额", (engineer_fee.length()) + 1, ("+" + engineer_fee + "\n " + "佣金金额").length()));
                                txzh_txt.setText("订单编号：" + order_sn);
                                cjsj_txt.setText("创建时间：" + create_at);
                                cljd_txt.setText("维修机型：" + phone_info);
                                ddh_txt.setText("维修项目：" + repair_info);
                                bz_txt.setText("维修类型：" + repair_type);
                            } else {
                                // "amount" and "clearing_info" are required only for withdrawals.
                                // The "remark" read just below is discarded, but its absence still
                                // aborts the fill.
                                String amount = jsonObject.getString("amount");
                                jsonObject.getString("remark");
                                String clearing_info = jsonObject.getString("clearing_info");
                                String status = jsonObject.getString("status");
                                txje_txt.setText(CommenUtil.dp2pxOfSpatr(15, getApplicationContext(), "-" + amount + "\n " + "提现金额", (amount.length()) + 1, ("-" + amount + "\n " + "提现金额").length()));
                                txzh_txt.setText("提现帐号：");
                                cjsj_txt.setText("创建时间：" + create_at);
                                cljd_txt.setText("处理进度：" + status);
                                ddh_txt.setText("订单号：" + order_sn);
                                bz_txt.setText("备注：" + clearing_info);
                            }
                        }
                        // The message toast shows whether or not "data" was empty, but only if
                        // every earlier getString succeeded.
                        showToast(jsonObjects.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public String getResult() {
                JSONObject jsonObject;
                jsonObject = new JSONObject();
                try {
                    // The uid is sent as a string built by concatenation, while "type" stays an
                    // int in the JSON body.
                    jsonObject.put("uid", "" + TyhcApplication.userbean.getUserId());
                    jsonObject.put("type", mxType);
                    jsonObject.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return HttpEntity.doPostLocalForJson("index.php?r=snipe/clearing/detail", jsonObject);
            }
        });
    }
}
