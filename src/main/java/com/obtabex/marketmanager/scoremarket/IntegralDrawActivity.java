/*
 * Runs a points-lottery entry screen for one good, identified by the "pid" intent extra, with a
 * header above a list of the user's lottery codes for that good. onCreate binds the annotated
 * views, creates the shared progress dialog and builds the header in initView. Each refresh then
 * fires independent requests: getIntegral updates the available points, getData fills recordList
 * with lottery codes, and getGoodDetail fills the good's title, image, remaining count and cost.
 * The join button reads the remaining count stored by getGoodDetail: "0" opens a dialog leading to
 * LotteryGoodDetail, and anything else closes the screen.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.adapter.PayRecordAdapter;
import com.obtabex.marketmanager.scoremarket.bean.PayRecordEntity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralDrawActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private TextView tv_my_intergral,tv_item_good_title,tv_residue,tv_join_num,tv_join_score,rechage_integration,tv_noRecord;
    private ImageView iv_item_good_img;
    private ImageLoader imageloader;
    /**
     * Sent as "id" to the detail request and as "pid" to the records request, and forwarded to
     * LotteryGoodDetail.
     */
    private String pid;
    /**
     * num comes from the "num" extra, 0 if absent, and multiplies the good's per-entry cost.
     * integral holds the points returned by getIntegral and is passed to LotteryGoodDetail as
     * "grade".
     */
    private int num,integral;//抽奖次数
    /**
     * Holds the raw "residue" string from getGoodDetail and is null until that response arrives;
     * the join button compares it to "0".
     */
    private String number;//库存
    private Button bt_join_lottery;
    /**
     * Cleared and refilled in getData; initView gives the same object to recordAdapter.
     */
    private ArrayList<PayRecordEntity> recordList = new ArrayList<>();
    private PayRecordAdapter recordAdapter;
    /**
     * Both annotated fields are filled by ViewUtils.inject in onCreate and are null before that
     * call.
     */
    @ViewInject(R.id.lv_payRecord)
    ListView lv_payRecord;
    @ViewInject(R.id.rl_refresh_view)
    BGARefreshLayout mRefreshLayout;

    /**
     * getIntegral and getGoodDetail share this dialog. Each shows it if hidden and dismisses it
     * when its own response arrives, so whichever finishes first hides it while the other may
     * still be pending.
     */
    private SweetAlertDialog sweet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_has_header);
        setTitle("积分抽奖");
        setLabel("积分抽奖");
        setTopRightBtnSatate(View.GONE,null);
        imageloader = TyhcApplication.getImageLoader();
        // Must run after setContentView and before initView, which adds the header to lv_payRecord
        // and configures mRefreshLayout.
        ViewUtils.inject(this);
        sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initView();
    }


    private void initRefreshLayout() {
        // A pull-down refresh calls onBGARefreshLayoutBeginRefreshing, which starts the requests.
        // Load-more is hidden and its callback is empty.
        mRefreshLayout.setDelegate(this);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
        mRefreshLayout.setLoadMoreVisiable(false);
    }
    private void getIntegral(){
        // In a refresh getIntegral runs before getGoodDetail, so it shows the dialog and
        // getGoodDetail's own check then skips showing it again.
        if(!sweet.isShowing()){
            sweet.show();
        }
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if(sweet.isShowing()){
                    sweet.dismiss();
                }
                if(StringUtil.isNullOrEmpty(result)){
                    showToast("更新可用积分失败");
                }
                else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only code 200 updates integral and the label. Other codes leave the
                        // previous value with no message, and parse errors are only printed.
                        if(json.getInt("code") == 200){
                            JSONObject data = json.getJSONObject("data");
                            integral = data.getInt("integral");
                            tv_my_intergral.setText("可用积分："+integral+"分");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public String getResult() {
                ArrayList<Pair>paras = new ArrayList<Pair>();
                // userbean is read directly; the refresh callback calls this only when
                // TyhcApplication.userbean is non-null.
                String uid = TyhcApplication.getInstance().userbean.getUserId() + "";
                paras.add(new Pair("uid", uid + ""));
                String result  = HttpEntity.doPostLocal("index.php?r=pgshop/integral",paras);
                return result;
            }
        });
    }
    //获取该商品详细信息
    private void getGoodDetail(){
           // Runs on each refresh whether or not a user is logged in, since the request needs only
           // pid.
           if(!sweet.isShowing()){
               sweet.show();
           }

            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    mRefreshLayout.endLoadingMore();
                    mRefreshLayout.endRefreshing();
                    if(sweet.isShowing()){
                        sweet.dismiss();
                    }
                    if(StringUtil.isNullOrEmpty(result)){
                        showToast("访问服务器失败");
                    }
                    else {
                        try {

                            JSONObject json = new JSONObject(result);
                            if(json.getInt("code")==200){
                                JSONObject data = json.getJSONObject("data");
                                tv_item_good_title.setText(data.getString("name")+"");
                                tv_residue.setText("剩余"+data.getString("residue")+"人数");
                                // number keeps the residue as text, so the join button's check
                                // matches only when the server sends exactly "0".
                                number = data.getString("residue");
                                String url = MyConfig.ImgUrl+data.getString("image");
                                // The full URL is MyConfig.ImgUrl followed by the server's "image"
                                // path, and the same loading drawable serves as both placeholder
                                // and error image.
                                imageloader.get(url,ImageLoader.getImageListener(iv_item_good_img, R.drawable.product_loading, R.drawable.product_loading));
                                // Total cost is entry count times per-entry cost: with num 3 and
                                // req 20 the label reads "60积分", and a missing "num" extra gives
                                // "0积分".
                                tv_join_score.setText((num*data.getInt("req"))+"积分");

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public String getResult() {
                    ArrayList<Pair>paras = new ArrayList<Pair>();
                    paras.add(new Pair("id",pid));
                    String result  = HttpEntity.doPostLocal("index.php?r=pshop/psmain",paras);
                    return result;
                }
            });
    }


    private void initView(){
        // The header layout is inflated with no parent and added to the list, so it scrolls
        // together with the records.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_integral_draw,null);
        tv_my_intergral = (TextView) view.findViewById(R.id.tv_my_intergral);
        tv_item_good_title = (TextView) view.findViewById(R.id.tv_item_good_title);
        tv_residue = (TextView) view.findViewById(R.id.tv_residue);
        tv_join_num = (TextView) view.findViewById(R.id.tv_join_num);
        tv_join_score = (TextView) view.findViewById(R.id.tv_join_score);
        rechage_integration = (TextView) view.findViewById(R.id.rechage_integration);
        tv_noRecord = (TextView) view.findViewById(R.id.tv_noRecord);
        iv_item_good_img = (ImageView) view.findViewById(R.id.iv_item_good_img);
        bt_join_lottery = (Button) view.findViewById(R.id.bt_join_lottery);
        // addHeaderView is called before setAdapter, the order older Android versions require for
        // ListView headers.
        lv_payRecord.addHeaderView(view);
        recordAdapter = new PayRecordAdapter(recordList,this);
        lv_payRecord.setAdapter(recordAdapter);
        bt_join_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before getGoodDetail succeeds, number is null and the tap closes the screen.
                // With "0" remaining the dialog opens, and any other value also closes the screen.
                if("0".equals(number)){
                    pumpDialog();
                }else {
                    finish();
                }
            }
        });

        pid = getIntent().getStringExtra("pid");
        num = getIntent().getIntExtra("num",0);
        tv_join_num.setText("本次参与抽奖："+num+"次");
        // Shows the cached points from the login bean until getIntegral replaces the label.
        // Without a user only a toast appears, and refreshes skip the user-specific requests.
        if(TyhcApplication.userbean!=null){
             tv_my_intergral.setText("可用积分："+TyhcApplication.getInstance().userbean.getIntegral());
            } else {
            showToast("您尚未登录");
         }
        // setFlags replaces all paint flags with underline alone, so anti-aliasing is switched
        // back on right after.
        rechage_integration.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechage_integration.getPaint().setAntiAlias(true);
        rechage_integration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(IntegralDrawActivity.this,RechargeGradeActivity.class);
               startActivity(intent);
            }
        });
        // The refresh layout is set up after the header views and adapter exist, since its refresh
        // callback fills them.
        initRefreshLayout();
    }

    private void getData(){
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if(StringUtil.isNullOrEmpty(result)){
                    showToast("访问服务器失败");
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getInt("code") == 200){
                            recordList.clear();
                            JSONArray data = jsonObject.getJSONArray("data");
                            ArrayList<PayRecordEntity> list = new ArrayList<PayRecordEntity>();
                            // Each array element becomes one record: create_time is the time, the
                            // name is the lottery code built from "id", and the integral column is
                            // left blank.
                            for(int i = 0;i<data.length();i++){
                                JSONObject object = (JSONObject)data.get(i);
                                PayRecordEntity entity = new PayRecordEntity();
                                entity.setPaytime(object.getString("create_time"));
                                entity.setName("抽奖编码 "+object.getString("id"));
                                entity.setIntegral("");
                                list.add(entity);
                            }
                            // The empty-state text is toggled only on code 200, so failed
                            // responses keep its previous visibility.
                            if(list.size()==0){
                                tv_noRecord.setVisibility(View.VISIBLE);
                            }else {
                                tv_noRecord.setVisibility(View.GONE);
                            }
                            recordList.addAll(list);
                            recordAdapter.notifyDataSetChanged();
                        }
                        else {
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
                // uid and pid together select this user's codes for this good.
                paras.add(new Pair("uid", TyhcApplication.getInstance().userbean.getUserId()+""));
                paras.add(new Pair("pid", pid+""));
                String result = HttpEntity.doPostLocal("index.php?r=pgshop/user", paras);
                return result;
            }
        });
    }

    public void pumpDialog() {

        // Custom_dialog's static setters attach the button handlers after the dialog is created.
        final Dialog dialog=Custom_dialog.pumpDialog(this,"该礼品已经满标了，赶快去看看是否中奖啦~~","","取消","确定");

        Custom_dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm opens LotteryGoodDetail with the good id and the current points as "grade", then
        // closes this screen.
        Custom_dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntegralDrawActivity.this,LotteryGoodDetail.class);
                intent.putExtra("pid",pid);
                intent.putExtra("grade",integral);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the layout enters its refreshing state on
        // first show and on every return to the screen.
        if (mRefreshLayout != null) {
            mRefreshLayout.changeToRefreshing();
        }
    }
    /**
     * The requests run in parallel, in no fixed order of completion. The user requests run only
     * while a user is logged in.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if(TyhcApplication.userbean!=null){
            getIntegral();
            getData();
        }
        getGoodDetail();
    }

    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    }
}
