/*
 * Shows one of several gold-coin lists in a single ListView. The "tag" intent extra chooses the
 * mode and is kept in the title field, which also decides how each row is bound. "金币换卷" shows two
 * fixed rows with nothing bound. "兑换记录" and "我的礼品" load the exchange endpoint, and "金币明细" loads
 * the record endpoint. Either loader parses the "data" array with Gson and replaces the adapter's
 * contents. Rows from the exchange endpoint open AfterSalesActivity with the item's id and image.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.AfterSalesActivity;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiGoldHome;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldTradeActivity extends Parent {
    private ListView listview;
    private MemberListAdpter listAdpter;
    private GainsAdpter gainsadpter;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gians_list_layout);
        // The same value becomes the screen tag and label and picks the mode below. A title that
        // matches none of the four leaves the list with no adapter.
        title = getIntent().getStringExtra("tag");
        setTag(title);
        setLabel(title);
        listview = (ListView) findViewById(R.id.gians_listview);
        // The adapter gets two plain Objects, so it shows two rows of member_more_item_layout with
        // no data bound to them.
        if ("金币换卷".equals(title)) {
            listAdpter = new MemberListAdpter();
            listAdpter.add(new Object());
            listAdpter.add(new Object());

            listview.setAdapter(listAdpter);
            listview.setDivider(null);
            // Removes the default divider and sets the divider height to 20 px between the two
            // rows.
            listview.setDividerHeight(20);
        }
        if ("兑换记录".equals(title)) {  //兑换记录
            LoadListData();
            gainsadpter = new GainsAdpter();
            listview.setAdapter(gainsadpter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the after-sales screen for the tapped record, passing its id and image
                    // path.
                    ApiGoldHome homes=(ApiGoldHome)gainsadpter.list.get(position);
                    Intent intents=new Intent(GoldTradeActivity.this, AfterSalesActivity.class);
                    intents.putExtra("id",homes.getId());
                    intents.putExtra("proImg",homes.getImage());
                    startActivity(intents);
                }
            });
        }
        // The coin detail mode uses the record endpoint; the other two list modes use the exchange
        // endpoint.
        if ("金币明细".equals(title)) {  //金币明细
            LoadUseData();
            gainsadpter = new GainsAdpter();
            listview.setAdapter(gainsadpter);
        }
        if ("我的礼品".equals(title)) {  //我的礼品
            // Same endpoint as the exchange record mode; only the row binding in GainsAdpter
            // differs.
            LoadListData();
            gainsadpter = new GainsAdpter();
            listview.setAdapter(gainsadpter);
        }
    }




    //金币明细
    public void LoadUseData() {
        CommenUtil.showLoadDialog(this);
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                CommenUtil.disMissLoadDialog();
                // An empty response only closes the loading dialog and leaves the list as it was.
                if (!ValidateUtil.isEmpty(result)) {
                    try {
                        String data = new JSONObject(result).getString("data");
                        // The "data" value must be a JSON array of ApiGoldHome objects for Gson to
                        // build the list.
                        List<ApiGoldHome> list = new Gson().fromJson(data, new TypeToken<List<ApiGoldHome>>() {
                        }.getType());
                        // Clears the old rows before adding the new ones, so each load replaces
                        // the list instead of appending to it.
                        gainsadpter.removeAll();
                        gainsadpter.addCollection(list);
                        gainsadpter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                List<Pair> pairs = new ArrayList<>();
                // Only the current user's id is sent; the server returns that user's coin records.
                pairs.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                return HttpEntity.doPostLocal("index.php?r=goldindex/record", pairs);
            }
        });
    }
    //兑换记录
    public void LoadListData() {
        CommenUtil.showLoadDialog(this);
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                CommenUtil.disMissLoadDialog();
                if (!ValidateUtil.isEmpty(result)) {
                    try {
                        String data = new JSONObject(result).getString("data");
                        List<ApiGoldHome> list = new Gson().fromJson(data, new TypeToken<List<ApiGoldHome>>() {
                        }.getType());
                        gainsadpter.removeAll();
                        gainsadpter.addCollection(list);
                        gainsadpter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                List<Pair> pairs = new ArrayList<>();
                pairs.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                // Both the exchange record and the gift modes read from this endpoint with the
                // same user id.
                return HttpEntity.doPostLocal("index.php?r=goldindex/exchange", pairs);
            }
        });
    }

    //用于组列适配显示
    class MemberListAdpter extends ListAdapter // <组成员>
    {
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_more_item_layout, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        class ViewHolder {

            TextView namea;
            TextView jbnuma;
            TextView ljdha;
            ImageView imga;

        }
    }

    //用于组列适配显示
    class GainsAdpter extends ListAdapter // <组成员>
    {
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gains_list_item_layout, null);

                viewHolder.time = (TextView) convertView.findViewById(R.id.gians_time);
                viewHolder.price = (TextView) convertView.findViewById(R.id.gians_price);
                viewHolder.type = (TextView) convertView.findViewById(R.id.gians_sr);
                viewHolder.ye = (TextView) convertView.findViewById(R.id.gians_ye);
                viewHolder.upordown = (TextView) convertView.findViewById(R.id.gians_upordown);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gians_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ApiGoldHome apiGoldHome = (ApiGoldHome) getItem(position);
            String titlea = apiGoldHome.getTitle();

            String image = apiGoldHome.getImage();
            String total = apiGoldHome.getTotal();
            String c_time = apiGoldHome.getC_time();
            String num = apiGoldHome.getNum();
            String gold = apiGoldHome.getGold();
            // Coin details show title, time and gold change, and hide the time and price fields.
            if ("金币明细".equals(title)) {
                viewHolder.type.setText(titlea);
                viewHolder.ye.setText(c_time);
                viewHolder.upordown.setText(gold);
                viewHolder.upordown.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.price.setVisibility(View.GONE);
            }

            if ("兑换记录".equals(title)) {
                viewHolder.type.setText(titlea);
                viewHolder.time.setText(total);
                viewHolder.ye.setText(c_time);
                viewHolder.price.setText("已兑换" + num);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                // Volley loads the product image into the row; the two zeros mean no placeholder
                // or error image is set.
                TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(image),
                        ImageLoader.getImageListener(viewHolder.imageView, 0, 0));
            }

            if ("我的礼品".equals(title)) {
                viewHolder.type.setText(titlea);
                viewHolder.time.setText(c_time);
                viewHolder.ye.setText(total);
                viewHolder.price.setText("查看物流");
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.ye.setCompoundDrawablePadding(5);
                viewHolder.ye.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jdtb, 0, 0, 0);
                TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(image),
                        ImageLoader.getImageListener(viewHolder.imageView, 0, 0));
                // The position is stored on the view and read back at click time, so a recycled
                // row opens the item it currently shows.
                viewHolder.price.setTag(position);
                viewHolder.price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boxed Integer tag is unboxed to look up the current item for the
                        // after-sales screen.
                        int tag = (int) v.getTag();
                        Intent intent = new Intent(GoldTradeActivity.this, AfterSalesActivity.class);
                        intent.putExtra("id", ((ApiGoldHome) getItem(tag)).getId());
                        intent.putExtra("proImg", ((ApiGoldHome) getItem(tag)).getImage());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {

            TextView type;
            TextView time;
            TextView price;
            TextView ye;
            TextView upordown;
            ImageView imageView;
        }
    }

}
