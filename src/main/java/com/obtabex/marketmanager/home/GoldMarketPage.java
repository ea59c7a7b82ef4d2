/*
 * Builds the gold-market home screen: a ListView whose header shows the coin balance, the
 * membership label and shortcut links, and whose rows each hold a titled grid of products. refresh
 * starts two independent requests. One fills the row adapter with product groups and sets the
 * membership label. The other shows the coin sum, stores it in preferences and keeps it in gold
 * for the lottery screen. Header links and grid cells send logged-out users to LoginActivity and
 * others to the matching screen.
 */
package com.obtabex.marketmanager.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.bean.ApiGoldHome;
import com.obtabex.marketmanager.bean.ApiGoldHomeList;
import com.obtabex.marketmanager.goldmarket.activity.GoldLotteryActivity;
import com.obtabex.marketmanager.goldmarket.activity.GoldProDetailActivity;
import com.obtabex.marketmanager.goldmarket.activity.GoldTradeActivity;
import com.obtabex.marketmanager.goldmarket.activity.RedeemCourtActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldMarketPage extends BasePage implements View.OnClickListener {

    private View rootView;
    /**
     * Separate header layout holding the balance, the membership label and the six shortcut
     * TextViews; it scrolls as the first item of listView.
     */
    private View headView;
    private ListView listView;
    /**
     * Row adapter whose items are ApiGoldHomeList groups; LoadData replaces its contents on each
     * successful response.
     */
    private MarketListAdpter adpter;
    private TextView hytq_txt;
    private TextView jbcj_txt;
    private TextView dhhl_txt;
    private TextView jbhj_txt;
    private TextView jbmx_txt;
    private TextView dhjl_txt;
    private TextView jbnum_txt;
    private TextView isVip_txt;
    /**
     * Last coin sum read by loadGoldData, passed to the lottery screen in onClick; it stays at its
     * initial value until the first balance response is parsed.
     */
    String gold = "";

    public GoldMarketPage(Context ct) {
        super(ct);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // The inflater argument is not used; both layouts are inflated from the page's context ct.
        rootView = View.inflate(ct, R.layout.gold_market_page, null);
        headView = LayoutInflater.from(ct).inflate(
                R.layout.market_head_layout, null);

        // The order matters: setUpView needs the TextViews found here, and refresh's handlers
        // write into those views and into adpter, so both must exist before any response is
        // parsed.
        initView();
        setUpView();
        refresh();
        return rootView;
    }

    private void initView() {
        listView = (ListView) rootView
                .findViewById(R.id.gold_market_listview);
        hytq_txt = (TextView) headView.findViewById(R.id.market_hytq);
        jbcj_txt = (TextView) headView.findViewById(R.id.market_jbcj);
        dhhl_txt = (TextView) headView.findViewById(R.id.market_dhl);
        jbhj_txt = (TextView) headView.findViewById(R.id.market_jbhj);
        jbmx_txt = (TextView) headView.findViewById(R.id.market_jfdes);
        dhjl_txt = (TextView) headView.findViewById(R.id.market_dhjl);
        jbnum_txt = (TextView) headView.findViewById(R.id.market_jbnum);
        isVip_txt = (TextView) headView.findViewById(R.id.market_hytype);

        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headView);
        adpter = new MarketListAdpter();
        listView.setAdapter(adpter);
    }

    private void setUpView() {

        // Only six of the eight header TextViews get this listener; jbnum_txt and isVip_txt only
        // display values.
        hytq_txt.setOnClickListener(this);
        jbcj_txt.setOnClickListener(this);
        dhhl_txt.setOnClickListener(this);
        jbhj_txt.setOnClickListener(this);
        jbmx_txt.setOnClickListener(this);
        dhjl_txt.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Posts the user id as a JSON body to the goldindex route. It then reads data.type for the
     * membership label and data.goldshop as the list of product groups shown in the rows.
     */
    public void LoadData() {
        final HandleAsync async = new HandleAsync();
        async.excute(new HandleAsync.Listener() {

            @Override
            public String getResult() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // With no logged-in user the request still goes out, with an empty uid, so the
                    // product list loads for guests too.
                    if (TyhcApplication.userbean == null) {
                        jsonObject.put("uid", "");
                    } else {
                        jsonObject.put("uid", "" + TyhcApplication.userbean.getUserId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = HttpEntity.doPostLocalForJson(
                        "index.php?r=goldindex", jsonObject);
                return url;
            }

            @Override
            public void parse(String v) {
                // An empty response leaves the label and the list as they were.
                boolean empty = ValidateUtil.isEmpty(v);
                if (!empty) {
                    try {
                        JSONObject jsonObject = new JSONObject(v);
                        // Reading data with getString and parsing it again accepts data either as
                        // a nested object or as a string holding JSON.
                        String data = jsonObject.getString("data");
                        JSONObject dataobj = new JSONObject(data);
                        String type = dataobj.getString("type");
                        String goldshop = dataobj.getString("goldshop");

                        // Only the exact value "是" selects the VIP label; any other type value,
                        // including an empty one, shows the ordinary-member label.
                        if ("是".equals(type)) {
                            isVip_txt.setText("VIP会员");
                        } else {
                            isVip_txt.setText("普通会员");
                        }


                        // goldshop is a JSON array in which each element becomes an
                        // ApiGoldHomeList with a name and a list of ApiGoldHome products.
                        List<ApiGoldHomeList> list = new Gson().fromJson(goldshop, new
                                TypeToken<List<ApiGoldHomeList>>() {
                                }.getType());
                        // The old groups are removed before the new ones are added, so a repeated
                        // refresh does not stack duplicate rows.
                        adpter.removeAll();
                        adpter.addCollection(list);
                        adpter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the user id as form pairs to goldindex/my and reads the top-level "sum" field as the
     * coin balance.
     */
    public void loadGoldData() {
        final HandleAsync async = new HandleAsync();
        async.excute(new HandleAsync.Listener() {

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                if (TyhcApplication.userbean == null) {
                    paras.add(new Pair("uid", ""));
                } else {
                    paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
                }

                String url = HttpEntity.doPostLocal("index.php?r=goldindex/my",
                        paras);
                return url;
            }

            @Override
            public void parse(String v) {
                try {
                    JSONObject datajsons = new JSONObject(v);
                    // Example: a response of {"sum":"120"} sets gold to "120", stores "120" under
                    // the "gold" preference key and shows "金币：120".
                    gold = datajsons.getString("sum");
                    PreferencesManager.getInstance().putString("gold",gold);
                    jbnum_txt.setText("金币：" + gold);
                    Log.i("IMG","gold====="+gold);

                } catch (Exception e) {
                    e.printStackTrace();
                    PreferencesManager.getInstance().putString("gold", "0");
                    jbnum_txt.setText("金币：" + 0);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {

        // One Intent serves every branch. The two toast-only cases, market_hytq and market_jbhj,
        // never start it.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.market_hytq:

                Toast.makeText(ct, "暂无会员特权", Toast.LENGTH_SHORT).show();
                break;
            case R.id.market_jbcj:
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    intent.setClass(ct, GoldLotteryActivity.class);
                    // The lottery screen receives the balance last read by loadGoldData rather
                    // than fetching its own.
                    intent.putExtra("gold", gold);
                }
                ct.startActivity(intent);

                break;
            case R.id.market_dhl:
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    intent.setClass(ct, RedeemCourtActivity.class);
                }
                ct.startActivity(intent);
                break;
            case R.id.market_jbhj:

                Toast.makeText(ct, "暂无券兑换", Toast.LENGTH_SHORT).show();
                break;
            case R.id.market_jfdes:
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    intent.setClass(ct, GoldTradeActivity.class);
                    // Coin details and redeem records open the same GoldTradeActivity; the "tag"
                    // extra tells it which listing to show.
                    intent.putExtra("tag", "金币明细");
                }
                ct.startActivity(intent);
                break;
            case R.id.market_dhjl:
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    intent.setClass(ct, GoldTradeActivity.class);
                    intent.putExtra("tag", "兑换记录");
                }
                ct.startActivity(intent);
                break;
        }

    }
    /**
     * Safe to call again to reload both the product groups and the balance; the two requests are
     * not ordered against each other.
     */
    public void refresh() {
        LoadData();
        loadGoldData();
    }

    /**
     * Binds one product group per row: the group name as the title and its products in a grid with
     * its own adapter.
     */
    class MarketListAdpter extends ListAdapter {
        @Override
        public View getItemView(final int position, View convertView,
                                ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(BasePage.ct).inflate(
                        R.layout.market_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.market_item_title);
                viewHolder.gridView = (MyGridView) convertView
                        .findViewById(R.id.market_item_gridview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ApiGoldHomeList homeList = (ApiGoldHomeList) getItem(position);
            String name = homeList.getName();
            List<ApiGoldHome> homes = homeList.getData();
            // A new grid adapter is built on every bind, so a recycled row never shows the
            // products of the group it held before.
            MarketGridAdpter gridAdpter = new MarketGridAdpter();
            gridAdpter.removeAll();
            gridAdpter.addCollection(homes);
            gridAdpter.notifyDataSetChanged();
            viewHolder.gridView.setAdapter(gridAdpter);
            viewHolder.title.setText(name);
            // The product list is stored on the grid itself so the click handler can read the list
            // of the group now bound. A recycled row gets its tag overwritten here.
            viewHolder.gridView.setTag(homes);
            viewHolder.gridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The position here is the grid cell's index, and it indexes this
                            // group's product list, the same list the grid adapter was filled
                            // with.
                            List<ApiGoldHome> homes = (List<ApiGoldHome>) parent
                                    .getTag();

                            Intent intent = new Intent();
                            if (!TyhcApplication.isLogin) {
                                intent.setClass(ct, LoginActivity.class);
                            } else {
                                intent.setClass(ct, GoldProDetailActivity.class);
                                intent.putExtra("productId", homes.get(position)
                                        .getId());
                            }
                            ct.startActivity(intent);
                        }
                    });

            return convertView;
        }

        class ViewHolder {
            TextView title;
            MyGridView gridView;

        }
    }

    /**
     * Binds one product cell: image, title, coin price and a redeem button styled by stock.
     */
    class MarketGridAdpter extends ListAdapter {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // The ViewHolder caches the cell's views and its pending image request so that reuse
            // can cancel that request.
            if (null == convertView) {
                convertView = LayoutInflater.from(BasePage.ct).inflate(
                        R.layout.market_grid_item, null);
                viewHolder = new ViewHolder();

                viewHolder.imga = (ImageView) convertView
                        .findViewById(R.id.market_item_imga);
                viewHolder.imgdw = (ImageView) convertView
                        .findViewById(R.id.market_item_imgsw);
                viewHolder.namea = (TextView) convertView
                        .findViewById(R.id.market_item_namea);
                viewHolder.jbnuma = (TextView) convertView
                        .findViewById(R.id.market_item_jbnuma);
                viewHolder.ljdha = (TextView) convertView
                        .findViewById(R.id.market_item_dhbtna);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ApiGoldHome apiGoldHome = (ApiGoldHome) getItem(position);
            String title = apiGoldHome.getTitle();
            String image = apiGoldHome.getImage();
            String gold = apiGoldHome.getGold();
            String num = apiGoldHome.getNum();

            viewHolder.namea.setText(title);
            viewHolder.jbnuma.setText(gold);
            // Only the exact string "0" marks a product as sold out. It then shows the sold-out
            // drawable, label and overlay image. Any other value, null included, shows the orange
            // "立即兑换" button and hides the overlay.
            if ("0".equals(num)) {
                viewHolder.ljdha.setBackgroundResource(R.drawable.wan);
                viewHolder.ljdha.setText("已兑完");
                viewHolder.ljdha.setTextColor(ct.getResources().getColor(
                        R.color.black1));
                viewHolder.imgdw.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ljdha.setBackgroundResource(R.drawable.kedui);
                viewHolder.ljdha.setText("立即兑换");
                viewHolder.imgdw.setVisibility(View.GONE);
                viewHolder.ljdha.setTextColor(ct.getResources().getColor(
                        R.color.orange));
            }

            // Both placeholder ids are 0, so Volley sets no default or error image; a recycled
            // cell's earlier request is cancelled and its picture cleared first.
            if (viewHolder.imgRequest != null) {
                viewHolder.imgRequest.cancelRequest();
            }
            viewHolder.imga.setImageBitmap(null);
            // The returned container is kept in the holder, so the next bind of this cell can
            // cancel the request if it has not finished.
            viewHolder.imgRequest = TyhcApplication
                    .getImageLoader()
                    .get(CommenUtil.getImgUrl(image),
                            ImageLoader.getImageListener(viewHolder.imga, 0,
                                    0));
            return convertView;
        }

        class ViewHolder {
            ImageView imga;
            ImageView imgdw;// 兑完
            /**
             * Request for the picture now loading into imga; it is null until the first bind of
             * the cell.
             */
            ImageLoader.ImageContainer imgRequest;
            TextView namea;
            TextView jbnuma;
            TextView ljdha;
        }
    }

}
