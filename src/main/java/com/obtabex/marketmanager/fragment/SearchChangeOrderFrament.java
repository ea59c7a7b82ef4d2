/*
 * Shows the progress of the logged-in user's exchange request as one of four stacked panels, and
 * lets the user move it forward. onResume and pull-to-refresh both call getData, which posts the
 * user id, maps the JSON reply onto a SearchApplyBean and passes it to setViewData. setViewData
 * hides the panel recorded in currentItem, shows the one for the record's state, fills it and
 * wires its button. Button taps go to submitShipInfo, which posts an update for the same record id
 * and, on a 200 reply, calls getData again so the screen redraws from the server. initView must
 * run before either request, because it creates the shared progress dialog and every view those
 * requests touch.
 */
package com.obtabex.marketmanager.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.WaitingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SearchChangeOrderFrament extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Last record parsed from the server. It is set to null when the server answers 202, which
     * setViewData turns into the empty panel. The buttons that call submitShipInfo are only wired
     * in branches where it is non-null.
     */
    private SearchApplyBean searchApplyBean;
    /**
     * Panels in a fixed order. Index 0 holds the first progress step, 1 the addresses and shipping
     * form, 2 the shipment info and confirm button, and 3 the empty view. setViewData addresses
     * them by these indices, so the add order in initView must not change.
     */
    private List<LinearLayout> proList = new ArrayList<LinearLayout>();
    private LinearLayout lin_progress1, lin_progress2, lin_progress3,
            lin_empty;
    private WaitingBar waitingBar1, waitingBar2;
    private ImageView iv_progress1_result, iv_progress2_result;
    /**
     * Index into proList of the panel currently visible. Starting at 0 means the first setViewData
     * hides panel 0 before showing the right one. Every branch that switches panels must update
     * it, or the old panel would stay visible on the next redraw.
     */
    private int currentItem = 0;
    private Button btn_changeGood_discount;
    private TextView tv_progress1_label, tv_progress1_detail, tv_contact,
            tv_address_detail, tv_shop_name, tv_shop_contactor,
            tv_shop_address, tv_shipCompanyInfo, tv_shipIdInfo;
    private EditText et_shop_company, et_shop_code;
    private Button btn_submit, btn_confirm;
    private BGARefreshLayout mRefreshLayout;
    /**
     * One progress dialog reused for every request. The isShowing checks keep overlapping calls,
     * such as a refresh during a submit, from showing or dismissing it twice.
     */
    private SweetAlertDialog sweet;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up every widget from this root, so it must be assigned before initView
        // runs.
        rootView = inflater.inflate(R.layout.fragment_search_change_goods, null);
        initView();
        return rootView;
    }

    private void initView() {
        // Cleared first because onCreateView can run again on the same fragment instance, and this
        // list is a field that outlives the view. Without the clear, the indices would point at
        // panels of an old view.
        proList.clear();
        lin_progress1 = (LinearLayout) rootView.findViewById(R.id.lin_progress1);
        lin_progress2 = (LinearLayout) rootView.findViewById(R.id.lin_progress2);
        lin_progress3 = (LinearLayout) rootView.findViewById(R.id.lin_progress3);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        proList.add(lin_progress1);
        proList.add(lin_progress2);
        proList.add(lin_progress3);
        proList.add(lin_empty);
        waitingBar1 = (WaitingBar) rootView.findViewById(R.id.waitingBar1);
        waitingBar2 = (WaitingBar) rootView.findViewById(R.id.waitingBar2);

        iv_progress1_result = (ImageView) rootView.findViewById(R.id.iv_progress1_result);
        iv_progress2_result = (ImageView) rootView.findViewById(R.id.iv_progress2_result);

        btn_changeGood_discount = (Button) rootView.findViewById(R.id.btn_changeGood_discount);
        tv_progress1_label = (TextView) rootView.findViewById(R.id.tv_progress1_label);
        tv_progress1_detail = (TextView) rootView.findViewById(R.id.tv_progress1_detail);
        tv_contact = (TextView) rootView.findViewById(R.id.tv_contact);
        tv_address_detail = (TextView) rootView.findViewById(R.id.tv_address_detail);
        tv_shop_name = (TextView) rootView.findViewById(R.id.tv_shop_name);
        tv_shop_contactor = (TextView) rootView.findViewById(R.id.tv_shop_contactor);
        tv_shop_address = (TextView) rootView.findViewById(R.id.tv_shop_address);
        tv_shipCompanyInfo = (TextView) rootView.findViewById(R.id.tv_shipCompanyInfo);
        tv_shipIdInfo = (TextView) rootView.findViewById(R.id.tv_shipIdInfo);

        et_shop_company = (EditText) rootView.findViewById(R.id.et_shop_company);
        et_shop_code = (EditText) rootView.findViewById(R.id.et_shop_code);

        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        // Created once here rather than per request, so getData and submitShipInfo share one
        // dialog whose isShowing state they can check.
        sweet = new SweetAlertDialog(getActivity(), 5);
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // The fragment is its own delegate, so a pull gesture lands in
        // onBGARefreshLayoutBeginRefreshing, which reloads through getData.
        mRefreshLayout.setDelegate(this);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(getActivity(), false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
        // Load-more is turned off and only pull-to-refresh is used; parse in getData still ends
        // both states.
        mRefreshLayout.setLoadMoreVisiable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the login screen or from another app shows
        // the current server state.
        getData();
    }

    public void getData() {
        // Without a stored user there is no uid to send, so the login screen is opened and no
        // request is made.
        if(TyhcApplication.userbean==null){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);

        }else
        {
            if (!sweet.isShowing()) {
                sweet.show();
            }
            // The listener's getResult builds the parameter list and returns the reply text of the
            // POST, and parse handles that text.
            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                    return HttpEntity.doPostLocal("index.php?r=nbarter/view", paras);
                }

                @Override
                public void parse(String result) {
                    // The dialog and the refresh indicator are stopped before the result is
                    // checked, so they end even when the reply is empty, an error or unparsable.
                    if (sweet.isShowing()) {
                        sweet.dismiss();
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                    }
                    // An empty reply leaves the current panel and searchApplyBean unchanged and
                    // only shows a toast.
                    if (StringUtil.isNullOrEmpty(result)) {
                        showToast("获取数据为空");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // On 200, Gson maps the data object onto SearchApplyBean by field
                            // name. For example, a reply whose data has stateID 2 opens panel 1
                            // with the submit button active.
                            if (code == 200) {
                                Gson gson = new Gson();
                                searchApplyBean = gson.fromJson(
                                        jsonObject.getString("data"),
                                        SearchApplyBean.class);
                                setViewData();
                            } else if (code == 202) {
                                searchApplyBean = null;
                                setViewData();
                            } else {
                                // Any other code keeps the previous display and shows the server's
                                // message.
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            // JSON or mapping failures, including a missing code or data key, are
                            // only logged, and the screen keeps its old state.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    protected void setViewData() {
        if (searchApplyBean != null) {
            // Each state branch hides the panel at currentItem, shows its own, fills it and stores
            // its index. A stateID outside 0 to 5 falls to default and leaves every view as it
            // was.
            switch (searchApplyBean.getStateID()) {
                case 0:// 正在审核
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(0).setVisibility(View.VISIBLE);
                    iv_progress1_result
                            .setImageResource(R.drawable.wait_check_icon);
                    tv_progress1_label.setText("提交成功!");
                    tv_progress1_label.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.pass_icon, 0, 0);
                    tv_progress1_detail.setText("您的申请正在审核，请耐心等待");
                    btn_changeGood_discount.setVisibility(View.GONE);
                    waitingBar1.init(R.drawable.blue_point_icon,
                            R.drawable.gray_point_icon, false);
                    currentItem = 0;
                    break;
                case 1:// 审核失败
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(0).setVisibility(View.VISIBLE);
                    iv_progress1_result
                            .setImageResource(R.drawable.apply_change_unpass_icon);
                    tv_progress1_label.setText("申请不通过！");
                    tv_progress1_label.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.unpass_icon, 0, 0);
                    tv_progress1_detail.setText(searchApplyBean.getUnPassReson()
                            + "");
                    // Only the rejected state shows this button. State 0 hides it again, so the
                    // same panel serves both outcomes.
                    btn_changeGood_discount.setVisibility(View.VISIBLE);
                    waitingBar1.init(R.drawable.blue_point_icon,
                            R.drawable.gray_point_icon, true);
                    currentItem = 0;
                    break;
                // States 2 and 3 share panel 1 and fill the same address fields. They differ only
                // in the form values and in how the submit button looks and acts.
                case 2:// 审核通过待提交物流信息
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(1).setVisibility(View.VISIBLE);
                    tv_contact.setText(searchApplyBean.getToName() + " "
                            + searchApplyBean.getToPhone());
                    tv_address_detail.setText(searchApplyBean.getToAddress()
                            + "");
                    tv_shop_name.setText("授权店名："
                            + searchApplyBean.getFromShopName());
                    tv_shop_contactor.setText("联系人："
                            + searchApplyBean.getFromName() + " "
                            + searchApplyBean.getFromPhone());
                    tv_shop_address.setText(searchApplyBean.getFromAddress()
                            + "");

                    btn_submit
                            .setBackgroundResource(R.drawable.btn_orange_background);
                    btn_submit.setTextColor(getResources().getColor(R.color.white));
                    btn_submit.setText("提交");
                    // A new listener replaces any earlier one each time this state is drawn. It
                    // sends type 0, the shipping-info submission.
                    btn_submit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            submitShipInfo(0);
                        }
                    });
                    currentItem = 1;
                    break;
                case 3:// 待收货
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(1).setVisibility(View.VISIBLE);
                    tv_contact.setText(searchApplyBean.getToName() + " "
                            + searchApplyBean.getToPhone());
                    tv_address_detail.setText(searchApplyBean.getToAddress()
                            + "");
                    tv_shop_name.setText("授权店名："
                            + searchApplyBean.getFromShopName());
                    tv_shop_contactor.setText("联系人："
                            + searchApplyBean.getFromName() + " "
                            + searchApplyBean.getFromPhone());
                    tv_shop_address.setText(searchApplyBean.getFromAddress()
                            + "");

                    // Puts the shipping company and number already stored on the server back into
                    // the form.
                    et_shop_company.setText(searchApplyBean
                            .getCustomer_ship_company() + "");
                    et_shop_code.setText(searchApplyBean.getCustomer_ship_id()
                            + "");

                    btn_submit
                            .setBackgroundResource(R.drawable.gray_border_bt);
                    btn_submit.setTextColor(getResources().getColor(R.color.black));
                    btn_submit.setText("已提交");
                    // Removing the listener means tapping the button does nothing once shipping
                    // info is on record.
                    btn_submit.setOnClickListener(null);
                    currentItem = 1;
                    break;
                case 4:// 交易成功待确认
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(2).setVisibility(View.VISIBLE);
                    iv_progress2_result
                            .setImageResource(R.drawable.yello_box_icon);
                    tv_shipCompanyInfo.setText("快递公司："
                            + searchApplyBean.getFeedback_ship_company());
                    tv_shipIdInfo.setText("快递单号："
                            + searchApplyBean.getFeedback_ship_id());
                    btn_confirm.setText("确认收货");
                    btn_confirm.setTextColor(getResources().getColor(R.color.white));
                    btn_confirm
                            .setBackgroundResource(R.drawable.btn_orange_background);
                    waitingBar2.init(R.drawable.green_point_icon,
                            R.drawable.gray_point_icon, false);
                    // Type 1 confirms receipt and sends no form fields.
                    btn_confirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            submitShipInfo(1);
                        }
                    });
                    currentItem = 2;
                    break;
                case 5:// 交易成功已确认
                    proList.get(currentItem).setVisibility(View.GONE);
                    proList.get(2).setVisibility(View.VISIBLE);
                    iv_progress2_result
                            .setImageResource(R.drawable.yello_box_icon);
                    tv_shipCompanyInfo.setText("快递公司："
                            + searchApplyBean.getFeedback_ship_company());
                    tv_shipIdInfo.setText("快递单号："
                            + searchApplyBean.getFeedback_ship_id());
                    btn_confirm.setText("已收货");
                    btn_confirm.setTextColor(getResources().getColor(R.color.gray_text));
                    btn_confirm.setBackgroundResource(R.drawable.gray_border_bt);
                    // The listener is cleared so a confirmed record cannot be confirmed again from
                    // this screen.
                    btn_confirm.setOnClickListener(null);
                    waitingBar2
                            .init(R.drawable.green_point_icon,
                                    R.drawable.gray_point_icon, true);
                    currentItem = 2;
                    break;
                default:
                    break;
            }
        } else {
            // With no record, whichever panel was showing is swapped for the empty one at index 3.
            proList.get(currentItem).setVisibility(View.GONE);
            proList.get(3).setVisibility(View.VISIBLE);
            currentItem = 3;
        }
    }

    /**
     * isSubmitInfo selects the update: 0 sends the typed shipping company and number, and 1
     * confirms receipt. It is final because the listener below reads it after this method returns.
     */
    protected void submitShipInfo(final int isSubmitInfo) {
        if(TyhcApplication.userbean==null){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);

        }else
        {
            if (isSubmitInfo == 0) {
                // Only type 0 needs form input. If either field is empty by StringUtil.isEmpty,
                // the method stops here before any dialog or request.
                if (StringUtil.isEmpty(et_shop_company.getText().toString()) || StringUtil.isEmpty(et_shop_code.getText().toString())) {
                    showToast("你还没有填写快递公司及快递单号！");
                    return;
                }
            }

            // The dialog stays up until parse dismisses it, and then getData on success shows it
            // again for the reload.
            if (!sweet.isShowing()) {
                sweet.show();
            }
            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    // The id is read from the loaded record when getResult runs, so the update
                    // targets the record shown on screen.
                    paras.add(new Pair("id", searchApplyBean.getId() + ""));
                    // type carries isSubmitInfo as text, for example "0" for shipping info.
                    paras.add(new Pair("type", isSubmitInfo + ""));
                    // The form fields are sent only with type 0; a receipt confirmation posts just
                    // id and type.
                    if (isSubmitInfo == 0) {
                        paras.add(new Pair("customer_ship", et_shop_company
                                .getText().toString() + ""));
                        paras.add(new Pair("customer_ship_id", et_shop_code
                                .getText().toString() + ""));
                    }
                    return HttpEntity.doPostLocal("index.php?r=nbarter/update", paras);
                }

                @Override
                public void parse(String result) {
                    if (sweet.isShowing()) {
                        sweet.dismiss();
                    }
                    if (StringUtil.isNullOrEmpty(result)) {
                        showToast("获取数据为空");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // On success the toast depends on the type. getData then reloads, so
                            // the panels follow the new server state instead of being changed
                            // locally.
                            if (code == 200) {
                                if (isSubmitInfo == 0) {
                                    showToast("提交物流信息成功");
                                } else {
                                    showToast("您已确认收货");
                                }
                                getData();
                            } else {
                                // Any non-200 code leaves the panels as they were and shows the
                                // server's message.
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged, and the screen is not reloaded.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Gson target for the data object of the view reply. Field names must match the JSON keys
     * exactly, including their mixed naming styles, or the values stay null or 0. stateID chooses
     * the panel in setViewData, and id is sent back by submitShipInfo.
     */
    class SearchApplyBean {
        private String unPassReson;
        private String customer_ship_company;
        private String customer_ship_id;
        private String feedback_ship_company;
        private String feedback_ship_id;
        /**
         * Only values 0 to 5 are drawn by setViewData; any other value is ignored there.
         */
        private int stateID;
        private int id;
        private String fromShopName;
        private String fromName;
        private String fromPhone;
        private String fromAddress;
        private String toName;
        private String toPhone;
        private String toAddress;

        public String getUnPassReson() {
            return unPassReson;
        }

        public void setUnPassReson(String unPassReson) {
            this.unPassReson = unPassReson;
        }

        public String getCustomer_ship_company() {
            return customer_ship_company;
        }

        public void setCustomer_ship_company(String customer_ship_company) {
            this.customer_ship_company = customer_ship_company;
        }

        public String getCustomer_ship_id() {
            return customer_ship_id;
        }

        public void setCustomer_ship_id(String customer_ship_id) {
            this.customer_ship_id = customer_ship_id;
        }

        public String getFeedback_ship_company() {
            return feedback_ship_company;
        }

        public void setFeedback_ship_company(String feedback_ship_company) {
            this.feedback_ship_company = feedback_ship_company;
        }

        public String getFeedback_ship_id() {
            return feedback_ship_id;
        }

        public void setFeedback_ship_id(String feedback_ship_id) {
            this.feedback_ship_id = feedback_ship_id;
        }

        public int getStateID() {
            return stateID;
        }

        public void setStateID(int stateID) {
            this.stateID = stateID;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFromShopName() {
            return fromShopName;
        }

        public void setFromShopName(String fromShopName) {
            this.fromShopName = fromShopName;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public String getFromPhone() {
            return fromPhone;
        }

        public void setFromPhone(String fromPhone) {
            this.fromPhone = fromPhone;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public String getToName() {
            return toName;
        }

        public void setToName(String toName) {
            this.toName = toName;
        }

        public String getToPhone() {
            return toPhone;
        }

        public void setToPhone(String toPhone) {
            this.toPhone = toPhone;
        }

        public String getToAddress() {
            return toAddress;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

    }

    /**
     * Uses getActivity(), so it needs the fragment to be attached when the toast is shown.
     */
    protected void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pull-to-refresh reuses the same load as onResume, and parse in getData ends the refreshing
     * state.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // 在这里加载最新数据
        getData();
    }

    /**
     * Left empty because load-more is disabled in initRefreshLayout.
     */
    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
    }
}
