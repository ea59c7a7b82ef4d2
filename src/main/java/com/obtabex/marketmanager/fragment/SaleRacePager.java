/*
 * Shows a sales leaderboard page. initData sets up a pull-to-refresh ListView whose header holds
 * three podium slots and a notice line, then requests both the notice and the ranking. Each
 * request goes through HandleAsync: getResult builds and posts the request, and parse applies the
 * reply to the views. getData resets the podium, puts the top three entries into the header and
 * stores every later entry in raceBeans, which SaleAdapter reads for the list rows. initView must
 * run before initData, because initData finds its views under rootView.
 */
package com.obtabex.marketmanager.fragment;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.BasePage2;
import com.obtabex.marketmanager.bean.SaleRaceBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售排行榜
 *
 */
public class SaleRacePager extends BasePage2 implements BGARefreshLayout.BGARefreshLayoutDelegate {
    View headView, rootView;
    private TextView tv_empty, tv_race_notice;
    private ListView lv_sale_race;
    private LinearLayout lin_race_list;
    private SaleAdapter adapter;
    private ImageLoader imageloader;
    public BGARefreshLayout mRefreshLayout;
    /**
     * Selects the ranking period sent to the server: 0, 1 and 2 become the request values "d", "y"
     * and "z"; any other value sends no type parameter.
     */
    private int type = 0;
    /**
     * Header podium slots in rank order, so index 0 is first place; built in initData and refilled
     * by getData.
     */
    private List<SaleRaceItemView> threeRace = new ArrayList<SaleRaceItemView>();
    /**
     * Entries from fourth place on, shared with SaleAdapter as its backing list; getData clears it
     * and refills it on every reply.
     */
    List<SaleRaceBean> raceBeans = new ArrayList<SaleRaceBean>();
    RoundedImageView two_raiv_avatar;
    private SweetAlertDialog sweet;

    public SaleRacePager(Context ct) {
        super(ct);
        // Progress dialog shown by getData while a ranking request is pending and dismissed when
        // the reply is parsed.
        sweet = new SweetAlertDialog(ct, 5);
    }

    public int getType() {
        return type;
    }

    /**
     * Only stores the value; it takes effect at the next getData call, for example on a
     * pull-to-refresh.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated without a parent; initData and SaleRaceItemView look up children of this view.
        rootView = inflater.inflate(R.layout.layout_sale_race_pager, null);
        return rootView;
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);
        mRefreshLayout.setDelegate(this);
        // Loading more is switched off, which is why onBGARefreshLayoutBeginLoadingMore does
        // nothing.
        mRefreshLayout.setLoadMoreVisiable(false);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
    }

    @Override
    public void initData() {
        imageloader = TyhcApplication.getImageLoader();
        initRefreshLayout();
        lv_sale_race = (ListView) rootView.findViewById(R.id.lv_sale_race);
        headView = LayoutInflater.from(ct).inflate(R.layout.layout_sale_race_headview, null);
        // The header is added before setAdapter, which older Android ListView versions require.
        lv_sale_race.addHeaderView(headView);
        lin_race_list = (LinearLayout) headView.findViewById(R.id.lin_race_list);
        tv_empty = (TextView) headView.findViewById(R.id.tv_empty);
        tv_race_notice = (TextView) headView.findViewById(R.id.tv_race_notice);
        // Each slot records the layout's initial name text as its place label, so slots must be
        // built before any reply overwrites that text.
        threeRace.add(new SaleRaceItemView(headView, R.id.one_raiv_avatar, R.id.tv_NoOneName, R.id.tv_NoOnePhone, R.id.tv_NoOneNum));
        threeRace.add(new SaleRaceItemView(headView, R.id.two_raiv_avatar, R.id.tv_NoTwoName, R.id.tv_NoTwoPhone, R.id.tv_NoTwoNum));
        threeRace.add(new SaleRaceItemView(headView, R.id.three_raiv_avatar, R.id.tv_NoThreeName, R.id.tv_NoThreePhone,
                R.id.tv_NoThreeNum));
        adapter = new SaleAdapter();
        lv_sale_race.setAdapter(adapter);
        // The two requests are independent, so their replies can arrive in either order.
        getRaceNotice();
        getData(type);
    }

    public void getData(int type) {
        if (!sweet.isShowing() && sweet != null) {
            sweet.show();
        }
        // Kept so that a refresh repeats the same period.
        this.type = type;
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                // The spinner and dialog are cleared before the result is checked, so they also
                // close on an empty reply.
                mRefreshLayout.endRefreshing();
                sweet.dismiss();
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(ct, "数据获取失败！", 0).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // Clearing and resetting happen before the code check, so a reply with a code
                    // other than 200 leaves an empty list and placeholder podium slots that show
                    // their original rank labels.
                    raceBeans.clear();
                    for (SaleRaceItemView slot : threeRace) {
                        slot.tv_name.setText(slot.place);
                        slot.tv_phone.setText("");
                        slot.tv_count.setText("");
                        slot.raiv_avatar.setImageResource(R.drawable.head_icon);
                    }
                    if (code == 200) {
                        JSONArray data = json.getJSONArray("data");
                        List<SaleRaceBean> beans = new Gson().fromJson(json.getString("data"),
                                new TypeToken<List<SaleRaceBean>>() {
                                }.getType());
                        // With 0 entries the podium is hidden and the empty notice is shown with
                        // the large icon.
                        if (beans.size() == 0) {
                            tv_empty.setVisibility(View.VISIBLE);
                            lin_race_list.setVisibility(View.GONE);
                            tv_empty.setText("还木有排名啊~");
                            tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_rice_list, 0, 0);
                        } else {
                            tv_empty.setVisibility(View.GONE);
                            lin_race_list.setVisibility(View.VISIBLE);
                        }
                        // With 1 to 3 entries both the podium and a "no one else" notice show. For
                        // example, 2 entries pass the else branch above and then this one, which
                        // replaces the notice text and icon.
                        if (beans.size() > 0 && beans.size() <= 3) {
                            tv_empty.setVisibility(View.VISIBLE);
                            lin_race_list.setVisibility(View.VISIBLE);
                            tv_empty.setText("木有其他人啦~");
                            tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_rice_list_small, 0, 0);
                        }
                        // The first three go into the header, the rest into the list
                        for (int i = 0; i < data.length(); i++) {
                            if (i < 3) {
                                SaleRaceBean bean = beans.get(i);
                                // A null or empty nickname is shown as anonymous, and a null or
                                // empty phone gets a placeholder text; getView applies the same
                                // rule to list rows.
                                if (bean.getNickname() == null || "".equals(bean.getNickname())) {
                                    threeRace.get(i).tv_name.setText("匿名");
                                } else {
                                    threeRace.get(i).tv_name.setText(bean.getNickname());
                                }

                                if (bean.getPhone() == null || "".equals(bean.getPhone())) {
                                    threeRace.get(i).tv_phone.setText("手机号为空");
                                } else {
                                    threeRace.get(i).tv_phone.setText(bean.getPhone());
                                }
                                threeRace.get(i).tv_count.setText("" + bean.getCoun());
                                // The avatar URL is MyConfig.ImgUrl followed by the member logo;
                                // head_icon shows while loading and on error.
                                imageloader.get(MyConfig.ImgUrl + bean.getMemberLogo(),
                                        ImageLoader.getImageListener(threeRace.get(i).raiv_avatar, R.drawable.head_icon,
                                                R.drawable.head_icon));
                            } else {
                                SaleRaceBean bean = beans.get(i);
                                bean.setRace(i + 1);
                                raceBeans.add(bean);
                            }
                        }
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(ct, "" + message, 0).show();
                        Log.i("IMG", "222222222222222");
                    }
                    // Runs after raceBeans has been cleared or refilled, so the list rows match
                    // the new data.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                // The switch reads the type parameter of getData, which the listener captures.
                switch (type) {

                case 0:
                    paras.add(new Pair("type", "d"));
                    break;
                case 1:
                    paras.add(new Pair("type", "y"));
                    break;
                case 2:
                    paras.add(new Pair("type", "z"));
                    break;
                }
                return HttpEntity.doPostLocal("index.php?r=nmsg/saletop", paras);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh reuses the current period and also reloads the notice.
        getData(type);
        getRaceNotice();
    }

    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

    }

    public void getRaceNotice() {
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(ct, "数据获取失败！", 0).show();
                    return;
                }
                try {

                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONArray ja = json.getJSONArray("data");
                        // Only the first notice is used; an empty data array throws, and the catch
                        // below absorbs it.
                        JSONObject jo = ja.getJSONObject(0);
                        final String url = jo.getString("url");
                        final String title = jo.getString("title");
                        tv_race_notice.setText(title);
                        // The notice becomes clickable only when a link is given; a click opens
                        // WebClientActivity with the link and the title as webTag.
                        if (!TextUtils.isEmpty(url)) {
                            tv_race_notice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ct, WebClientActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("webTag", title);
                                    ct.startActivity(intent);
                                }
                            });
                        }

                    } else {
                        String message = json.getString("message");
                        Toast.makeText(ct, "" + message, 0).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                return HttpEntity.doPostLocal("index.php?r=ad/salemes", paras);
            }
        });
    }

    /**
     * Holds the views of one ranking entry, either a header podium slot or a list row. Header
     * slots leave tv_race null, and list rows leave place null.
     */
    class SaleRaceItemView {
        private RoundedImageView raiv_avatar;
        private TextView tv_name, tv_phone, tv_count, tv_race;
        private CharSequence place;// 头部名次位的原文字（第一名等）

        /**
         * Finds the views of one header slot by the given ids and saves the slot's original name
         * text as place.
         */
        public SaleRaceItemView(View view, int raiv_avatar_resId, int tv_name_resId, int tv_phone_resId, int tv_count_resId) {
            raiv_avatar = (RoundedImageView) view.findViewById(raiv_avatar_resId);
            tv_name = (TextView) view.findViewById(tv_name_resId);
            place = tv_name.getText();
            tv_phone = (TextView) view.findViewById(tv_phone_resId);
            tv_count = (TextView) view.findViewById(tv_count_resId);
        }

        /**
         * Builds the holder for a list row; these ids are fixed by the item_sale_race layout.
         */
        public SaleRaceItemView(View view) {
            tv_race = (TextView) view.findViewById(R.id.tv_race);
            raiv_avatar = (RoundedImageView) view.findViewById(R.id.raiv_avatar);
            tv_name = (TextView) view.findViewById(R.id.tv_Name);
            tv_phone = (TextView) view.findViewById(R.id.tv_Phone);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }
    }

    /**
     * Adapter over raceBeans; position 0 is the fourth-place entry, because the top three appear
     * only in the header.
     */
    class SaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return raceBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return raceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SaleRaceItemView vh = null;
            // Recycles rows: a new row gets its holder stored as the tag, and a reused row gets
            // its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ct).inflate(R.layout.item_sale_race, null);
                vh = new SaleRaceItemView(convertView);
                convertView.setTag(vh);
            } else {
                vh = (SaleRaceItemView) convertView.getTag();
            }
            SaleRaceBean bean = raceBeans.get(position);
            vh.tv_count.setText("" + bean.getCoun());
            if (bean.getNickname() == null || "".equals(bean.getNickname())) {
                vh.tv_name.setText("匿名");
            } else {
                vh.tv_name.setText(bean.getNickname());
            }

            if (bean.getPhone() == null || "".equals(bean.getPhone())) {
                vh.tv_phone.setText("手机号为空");
            } else {
                vh.tv_phone.setText(bean.getPhone());
            }
            // Shows the rank stored in getData, for example 4 for the first row, rather than
            // deriving it from position.
            vh.tv_race.setText("" + bean.getRace());
            imageloader.get(MyConfig.ImgUrl + bean.getMemberLogo(),
                    ImageLoader.getImageListener(vh.raiv_avatar, R.drawable.head_icon, R.drawable.head_icon));
            return convertView;
        }
    }

}
