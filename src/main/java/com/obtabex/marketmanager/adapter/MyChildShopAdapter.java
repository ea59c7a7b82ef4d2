/*
 * A list adapter shows ChildShopBean entries as child_shop_item rows with address, title and
 * phone. Each row's "search map" text opens SearchMapActivity, passing the bean and the label
 * "查看地图". While binding, the adapter writes the full image URL back into the bean, so the list it
 * was given is modified as rows are shown.
 */
package com.obtabex.marketmanager.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ChildShopBean;

import java.util.List;

public class MyChildShopAdapter  extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ChildShopBean> shopEntities;

    public MyChildShopAdapter(Context ct, List<ChildShopBean> shopEntities) {
        context = ct;
        this.shopEntities = shopEntities;
        inflater = LayoutInflater.from(ct);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called directly.
        return shopEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return shopEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the map click listener below can pass this exact bean to the next
        // screen.
        final ChildShopBean shopBean= shopEntities.get(position);
        ViewHolder vh;
        if(convertView==null){
            convertView= inflater.inflate(R.layout.child_shop_item, null);
            vh=new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh =(ViewHolder) convertView.getTag();
        }
        String imagePrefix = MyConfig.ImgUrl;
        // getView runs again for each rebind, so only prefix the image path once
        if (shopBean.getMimg() == null || !shopBean.getMimg().startsWith(imagePrefix)) {
            // This changes the bean in the shared list, so later readers of getMimg see the
            // prefixed value.
            shopBean.setMimg(imagePrefix + shopBean.getMimg());
        }
        vh.tv_shopAddr.setText(shopBean.getAddress());
        vh.tv_shopName.setText(shopBean.getTitle());
        vh.tv_shopPhone.setText(shopBean.getPhone());

        // A new listener is set on each bind, replacing the one from the row's previous item so a
        // recycled row opens the right shop.
        vh.tv_searchMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SearchMapActivity.class);
                intent.putExtra("shopBean",shopBean);
                intent.putExtra("from","查看地图");
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the four text views so findViewById runs once per inflated row.
     */
    class ViewHolder{
        private TextView tv_shopName;
        private TextView tv_shopAddr;
        private TextView tv_shopPhone;
        private TextView tv_searchMap;

        public ViewHolder(View v){
            this.tv_shopName = (TextView) v.findViewById(R.id.tv_shopName);
            this.tv_shopAddr = (TextView) v.findViewById(R.id.tv_shopAddr);
            this.tv_shopPhone = (TextView) v.findViewById(R.id.tv_shopPhone);
            this.tv_searchMap = (TextView) v.findViewById(R.id.tv_searchMap);
        }
    }

}
