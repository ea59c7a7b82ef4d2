/*
 * Shows one gold-coin product, fetched from the server by its "productId" extra, and lets the user
 * open the exchange dialog for it. onCreate reads screen size, wires views and listeners, then
 * starts the load. When the response arrives, the parse callback fills the name, stock, exchange
 * count, HTML details and image banner, then builds GoldGoodsDialog from the proInfo map. The
 * exchange and selection buttons only work after that dialog exists. A stock of "0" also blocks
 * the exchange dialog. The shared loading dialog is also passed to the HTML image getter and the
 * goods dialog.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.NetworkImageHolderView;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.ApiCGPrice;
import com.obtabex.marketmanager.bean.ApiPropertys;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.HtmlImageGetter;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.GoldGoodsDialog;
import com.obtabex.marketmanager.view.MyScrollViews;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldProDetailActivity extends Activity implements View.OnClickListener {
    private MyScrollViews goods_detail_srollview;
    private RelativeLayout good_detail_title;
    private Button good_detail_up;
    private ImageView goldpro_detail_back;
    private TextView pricetxt, goldpro_detail_search;
    private TextView goldpro_detail_goodname;
    private RadioGroup goldpro_detail_radiogroup;
    private TextView goldpro_detail_web;
    private TextView goldpro_detail_cjts, goldpro_detail_fhd;
    private Button goldpro_detail_yxbtn;
    private FrameLayout goldpro_detail_shopcart;
    private Button new_goods_floatBtn;
    private Button goldpro_detail_kdbtn;
    private ConvenientBanner<String> convenientBanner;
    /**
     * One loading dialog for the whole screen: shown when the load starts, dismissed when the
     * response arrives, and also passed to HtmlImageGetter and GoldGoodsDialog.
     */
    public SweetAlertDialog sweet;//载入中弹出框
    private String productId = "";
    private String title = "";
    /**
     * Filled in the parse callback and passed to GoldGoodsDialog, so its keys must be set before
     * that dialog is built.
     */
    private Map<String, String> proInfo = new HashMap<String, String>();//产品信息
    private String data = "";
    private String propertys = "";
    private int screenWidth, screenHeight;//分辨率
    private boolean clickormove = true;
    private boolean hasMeasured = false;
    String url = "";
    private List<ApiCGPrice> cgPrices;
    private List<ApiPropertys> apiPropertys;
    private boolean isScrolledToBottom = false;
    private GoldGoodsDialog goldGoodsDialog;
    private ImageView gwcb, backb;

    private HashMap<String, String> productMap = new HashMap<String, String>();
    /**
     * Raw HTML from the "details" field, kept so the radio listener can render it again later.
     */
    String ItemHtml = "";

    private int downX;
    private int downY;
    private int curretNub = 0;// 已选数量
    /**
     * Stock as the server's text; null until the load succeeds, and onClick checks it before
     * opening the exchange dialog.
     */
    private String num;
    /**
     * Created once, on the first successful load, and reused by the radio listener; before that
     * the listener renders with no image getter.
     */
    private HtmlImageGetter mGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goldpro_detail_layout);
        sweet = new SweetAlertDialog(this, 5);
        productId = getIntent().getStringExtra("productId");
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        // Read before the views and the load because screenWidth is passed to HtmlImageGetter in
        // the parse callback.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Order matters: setUpView attaches listeners to views that initView looks up, and
        // loadData writes into those same views.
        initView();
        setUpView();
        loadData();
    }

    private void initView() {
        // Centres the banner indicator and sets a minimum height of 0.6 of the screen height; a
        // 1920 px high screen gives 1152 px.
        convenientBanner = (ConvenientBanner) findViewById(R.id.goldpro_detail_imageplayer);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        //设置banner的最小高度
        convenientBanner.setMinimumHeight((int) (CommenUtil.getSreenHeight(this) * 0.6));
        goldpro_detail_back = (ImageView) findViewById(R.id.goldpro_detail_back); //返回
        pricetxt = (TextView) findViewById(R.id.goldpro_detail_price);
        goldpro_detail_search = (TextView) findViewById(R.id.goldpro_detail_search);
        goldpro_detail_search.setText("产品详情");
        goldpro_detail_goodname = (TextView) findViewById(R.id.goldpro_detail_goodname);
        goldpro_detail_radiogroup = (RadioGroup) findViewById(R.id.goldpro_detail_radiogroup); //产品详情
        goldpro_detail_web = (TextView) findViewById(R.id.goldpro_detail_web);
        goldpro_detail_cjts = (TextView) findViewById(R.id.goldpro_detail_cjts);//已兑换数量
        goldpro_detail_fhd = (TextView) findViewById(R.id.goldpro_detail_fhd);//库存
        goldpro_detail_yxbtn = (Button) findViewById(R.id.goldpro_detail_yxbtn); //已选数量
        goldpro_detail_shopcart = (FrameLayout) findViewById(R.id.goldpro_detail_shopcart); //购物车
        new_goods_floatBtn = (Button) findViewById(R.id.goldpro_goods_floatBtn); //兑换
        goldpro_detail_kdbtn = (Button) findViewById(R.id.goldpro_detail_kdbtn); //快递
        goods_detail_srollview = (MyScrollViews) findViewById(R.id.goldpro_detail_srollview); //滑动view
        good_detail_title = (RelativeLayout) findViewById(R.id.goldpro_detail_title); //头部
        good_detail_up = (Button) findViewById(R.id.goldpro_detail_up);
        gwcb = (ImageView) findViewById(R.id.goldpro_detail_shopcarb);
        backb = (ImageView) findViewById(R.id.goldpro_detail_backb);
        // Shows or hides the floating header and the back-to-top button on every scroll event,
        // based only on the current vertical offset.
        goods_detail_srollview.setOnScrollChanged(new MyScrollViews.OnScrollChanged() {

            @Override
            public void onScroll(View view, int l, int t, int oldl,
                                 int oldt) {
                // Past 300 px down both are shown; at 300 or less both are hidden. Scrolling to
                // 301 shows them, and scrolling back to 0 hides them.
                if (t > 300) { //显示头部及回到顶部按钮
                    good_detail_title.setVisibility(View.VISIBLE);
                    good_detail_up.setVisibility(View.VISIBLE);
                } else {
                    good_detail_up.setVisibility(View.GONE);
                    good_detail_title.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setUpView() {
        gwcb.setOnClickListener(this);
        // Both cart entries keep their click listeners but start hidden, and nothing in this
        // screen shows them again.
        gwcb.setVisibility(View.GONE);
        backb.setOnClickListener(this);
        goldpro_detail_back.setOnClickListener(this);
        goldpro_detail_yxbtn.setOnClickListener(this);
        goldpro_detail_shopcart.setOnClickListener(this);
        goldpro_detail_shopcart.setVisibility(View.GONE);
        new_goods_floatBtn.setOnClickListener(this);
        good_detail_up.setOnClickListener(this);
        goldpro_detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.goldpro_detail_radioBtn1:  //产品详情

                        // Re-renders the stored HTML. If this runs before the load finishes,
                        // ItemHtml is still empty and mGetter may be null.
                        Spanned txt = Html.fromHtml(ItemHtml, mGetter, null);
                        goldpro_detail_web.setText(txt);

                        break;
                }
            }
        });
    }

    public void loadData() {
        sweet.show();
        // getResult builds and sends the POST, and parse receives its text. Parse closes the
        // loading dialog on success, on empty input and on error alike.
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                sweet.dismiss();
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(GoldProDetailActivity.this, "获取分类数据失败", Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        JSONObject datajsons = new JSONObject(result);
                        // A missing "data" key, or any missing key read with getString below,
                        // throws. The catch at the end then stops filling the screen and no
                        // exchange dialog is built.
                        data = datajsons.getString("data");
                        if (!StringUtil.isEmpty(data)) {
                            JSONObject datajson = new JSONObject(data);
                            String id = datajson.getString("id") == null ? "" : datajson.getString("id");//产品id
                            title = datajson.getString("title") == null ? "" : datajson.getString("title");//商品名称
                            String gold = datajson.getString("gold") == null ? "" : datajson.getString("gold");//金币积分
                            ItemHtml = datajson.getString("details") == null ? "" : datajson.getString("details");
                            String m_gold = datajson.getString("m_gold") == null ? "" : datajson.getString("m_gold");
                            String dispatch = datajson.getString("dispatch") == null ? "" : datajson.getString("dispatch");//配送方式
                            // Exchange count and stock are shown exactly as the server sends them,
                            // with no number parsing.
                            String exchange = datajson.getString("exchange") == null ? "0" : datajson.getString("exchange");//已兑换数量
                            num = datajson.getString("num") == null ? "0" : datajson.getString("num");//库存剩余数量

                            // Plain text comparison: only the exact string "0" greys the button
                            // and marks it sold out, which also makes onClick skip the exchange
                            // dialog.
                            if (num.equals("0")) {
                                new_goods_floatBtn.setBackgroundColor(getResources().getColor(R.color.gray_line_new));
                                new_goods_floatBtn.setText("已兑完");

                            }
                            //产品浏览，友盟
                            productMap.put("pro_id", productId);
                            // Product id and title go to a Umeng "product" event each time the
                            // details load.
                            productMap.put("pro_name", title);
                            MobclickAgent.onEvent(GoldProDetailActivity.this, "product", productMap);
                            goldpro_detail_goodname.setText(title);
                            goldpro_detail_kdbtn.setText("快递： 不包邮");
                            goldpro_detail_cjts.setText("已兑换" + exchange); //已兑换数量
                            goldpro_detail_fhd.setText("库存 " + num); //库存

                            // Built lazily so a second load would reuse the same getter bound to
                            // the details TextView.
                            if (mGetter == null) {
                                mGetter = new HtmlImageGetter(getApplicationContext(), goldpro_detail_web, screenWidth, sweet);
                            }
                            Spanned txt = Html.fromHtml(ItemHtml, mGetter, null);
                            goldpro_detail_web.setText(txt);

                            isScrolledToBottom = true;
                            JSONArray images = datajson.getJSONArray("images");
                            List<String> list = new ArrayList<String>();
                            // Each image name from the server is prefixed with MyConfig.ImgUrl to
                            // form the full address the banner loads.
                            for (int i = 0; i < images.length(); i++) {
                                list.add(MyConfig.ImgUrl + images.get(i)); // 添加图片文件
                            }
                            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();

                                }
                            }, list);

                            pricetxt.setText("金币 " + gold);//金币积分
                            proInfo.put("MarketPrice", gold);// 设置商品的市场价格
                            proInfo.put("m_gold", m_gold);
                            proInfo.put("IMA_ItemName", title);// 设置商品名称
                            // Stores the first image's path without the prefix. For example ImgUrl
                            // + "a.jpg" becomes "a.jpg". It is skipped when there are no images or
                            // the full address does not start with "http".
                            if (!list.isEmpty() && list.get(0).startsWith("http")) {
                                proInfo.put("img", list.get(0).substring(MyConfig.ImgUrl.length()));
                            }
                            proInfo.put("IMA_ItemID", id);// 设置商品ID
                            // Both "MarketPrice" and "MPrice" hold the same gold price.
                            proInfo.put("MPrice", gold);// 设置商品市场价格

                            // The dialog exists only after a successful parse with non-empty data,
                            // which is why both buttons in onClick check it for null.
                            goldGoodsDialog = new GoldGoodsDialog(GoldProDetailActivity.this,
                                    proInfo,  sweet);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("gid", productId));
                // The user id is joined with an empty string so it is sent as text alongside the
                // product id.
                paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                String result = HttpEntity.doPostLocal("index.php?r=goldindex/main", paras);
                return result;
            }

        });
    }

    //设置已选择数量
    public void setYXData(int nub) {
        // Public so another object holding this activity can update the selected count and its
        // button label.
        curretNub = nub;
        goldpro_detail_yxbtn.setText("已选：" + nub);
    }

    @Override
    protected void onResume() {
        // Pages are tracked by hand with onPageStart and onPageEnd because automatic activity
        // duration tracking is turned off in onCreate.
        super.onResume();
        MobclickAgent.onPageStart("金币商品详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("金币商品详情");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh intent is built on each click but only the two cart cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.goldpro_detail_backb:  //关闭
                finish();
                break;
            case R.id.goldpro_detail_shopcarb:  //购物车
                intent.setClass(this, GoodCenterShopCartActivity.class);
                startActivity(intent);

                break;
            case R.id.goldpro_detail_yxbtn: //已选
                // Ignored until the load has built the dialog.
                if (goldGoodsDialog != null) {
                    goldGoodsDialog.showDialog();
                }
                break;
            case R.id.goldpro_detail_back:  //返回
                finish();
                break;
            case R.id.goldpro_detail_shopcart: //购物车
                intent.setClass(this, GoodCenterShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.goldpro_detail_up:
                // Jumps to the top. The scroll listener then hides the header and this button
                // because the offset is no longer above 300.
                goods_detail_srollview.scrollTo(0, 0);

                break;
            case R.id.goldpro_goods_floatBtn: //兑换
                // All three conditions must hold: the stock is known, the dialog is built, and the
                // stock is not exactly "0".
                if (num != null && goldGoodsDialog != null && !num.equals("0")) { //库存不为0时弹出兑换框
                    goldGoodsDialog.showDialog();
                }
                break;
        }

    }
}
