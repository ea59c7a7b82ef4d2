/*
 * Withdrawal screen that shows the user's wallet figures and sends a withdrawal request to the
 * server. onCreate injects the annotated views, getBalanceData loads the balances and fills in the
 * saved payout account, and the submit button runs submit, which checks the form and posts the
 * request. After a successful request, getBalanceData runs again so the figures match the server.
 * Both requests use TyhcApplication.userbean's user id, so a logged-in user must be set before
 * this screen opens.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class TakeMoneyActivity extends Parent {
    @ViewInject(R.id.txed_balance)
    TextView txed_balance;
    @ViewInject(R.id.tx_balance)
    TextView tx_balance;
    @ViewInject(R.id.user_balance)
    TextView user_balance;
    @ViewInject(R.id.edt_tx_money)
    EditText edt_tx_money;
    @ViewInject(R.id.get_money)
    Button get_money;
    @ViewInject(R.id.edt_alipay_acount)
    EditText edt_alipay_acount ;

    @ViewInject(R.id.lin_alipay)
    PercentRelativeLayout lin_alipay;
    @ViewInject(R.id.lin_alipay_name)
    PercentRelativeLayout lin_alipay_name;
    @ViewInject(R.id.lin_Alipay_div)
    PercentLinearLayout lin_Alipay_div;

    @ViewInject(R.id.lin_Bank)
    PercentRelativeLayout lin_Bank;
    @ViewInject(R.id.lin_BankCard_count)
    PercentRelativeLayout lin_BankCard_count;
    @ViewInject(R.id.lin_BankCard_name)
    PercentRelativeLayout lin_BankCard_name;
    @ViewInject(R.id.lin_Bank_div)
    PercentLinearLayout lin_Bank_div;

    @ViewInject(R.id.edt_alipay_name)
    EditText edt_alipay_name;

    @ViewInject(R.id.edt_bankcard_acount)
    EditText edt_bankcard_acount;
    @ViewInject(R.id.edt_bankcard_name)
    EditText edt_bankcard_name;
    @ViewInject(R.id.edt_bank)
    EditText edt_bank;
    @ViewInject(R.id.showInfo)
    PercentRelativeLayout showInfo;

    private  int tx_type;
    private  String type;
    private  String alipay_acount;
    private  String bandcard_acount;
    private  String bandcard_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_money);
        setTitle("余额提现");
        setLabel("余额提现");
        setTopRightBtnSatate(View.GONE,null);
        // Must run after setContentView, which supplies the views, and before any injected field
        // is used below.
        ViewUtils.inject(this);
        getBalanceData();
        get_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows an information dialog only; nothing is sent to the server.
                Dialog_Utils.pumpDialog(TakeMoneyActivity.this,"温馨提示","在您提交提现申请成功后，我们将于2天内将钱转入您的账户内","我知道了");
            }
        });

    }



    /**
     * Checks the account, the account name and the amount in that order and toasts only the first
     * empty one; the request goes out only when all three are filled.
     */
    private void submit(){
        if(TextUtils.isEmpty(edt_alipay_acount.getText())){
            showToast("您还没有输入您的支付宝账号！");
        }else if (TextUtils.isEmpty(edt_alipay_name.getText())){
            showToast("您还没有输入您的支付宝昵称！");
        }else if (TextUtils.isEmpty(edt_tx_money.getText())){
            showToast("您还没有输入提现金额！");
        }else {

                    new HandleAsync().excute(new HandleAsync.Listener() {
                        @Override
                        public void parse(String result) {
                            if (!StringUtil.isNullOrEmpty(result)) {
                                try {
                                    JSONObject data = new JSONObject(result);
                                    int state = data.getInt("state");
                                    if (state == 1) {
                                        Dialog_Utils.pumpDialog(TakeMoneyActivity.this,"温馨提示","您的提现申请已提交,我们将在2个工作日内到您的账户！！","我知道了");
                                        getBalanceData();
                                    } else {
                                        // A state other than 1 shows the server's message; an
                                        // empty response does nothing.
                                        showToast(data.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public String getResult() {

                            ArrayList<Pair> paras = new ArrayList<Pair>();
                            paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
                            // The amount is sent exactly as the text typed.
                            paras.add(new Pair("Amount", edt_tx_money.getText().toString()));

                            String business_bank = "";
                            try {
                                // Encodes the label with the platform default charset and decodes
                                // it as UTF-8, which gives the same text when the default is
                                // UTF-8; if it throws, an empty bank name is sent.
                                business_bank = new String("支付宝".getBytes(),"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The payout account and holder name typed on this screen are sent
                            // under the bank card keys.
                            paras.add(new Pair("Business_Bank_Cardid",edt_alipay_acount.getText().toString()));
                            paras.add(new Pair("Business_Bank",business_bank));
                            paras.add(new Pair("Business_Bank_CardName",edt_alipay_name.getText().toString()));
                            return HttpEntity.doPostLocal("index.php?r=withdraw/index", paras);

                        }
                    });


        }
    }
    /**
     * Loads wallet figures from withdraw/mywallet: on state 1 it fills the three balance views and
     * the account and name fields, replacing anything typed there; on any other state it toasts
     * the server message, and parse errors are only printed.
     */
    private  void  getBalanceData(){
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                if (!StringUtil.isNullOrEmpty(result)) {
                    try {
                        JSONObject data = new JSONObject(result);
                        int state = data.getInt("state");
                        if (state == 1) {
                            // balance, TX_Amount and TXed_Amount go to user_balance, tx_balance
                            // and txed_balance respectively.
                            user_balance.setText(data.getString("balance"));
                            tx_balance.setText(data.getString("TX_Amount"));
                            txed_balance.setText(data.getString("TXed_Amount"));
                            String Business_Bank_Cardid = data.getString("Business_Bank_Cardid");
                            String Business_Bank_CardName = data.getString("Business_Bank_CardName");
                            String Business_Bank = data.getString("Business_Bank");
                            edt_alipay_acount.setText(Business_Bank_Cardid);
                            edt_alipay_name.setText(Business_Bank_CardName);



                        } else {
                            showToast(data.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public String getResult() {

                ArrayList<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
                return HttpEntity.doPostLocal("index.php?r=withdraw/mywallet", paras);

            }
        });
    }

}
