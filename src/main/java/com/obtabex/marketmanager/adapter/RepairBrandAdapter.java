/*
 * Shows one row per ChildBrandStorageBean in a plain list, with the bean's model name and count.
 * The list is held by reference, so changes to it appear once the adapter is refreshed. A view
 * holder stored in each row's tag keeps the two TextViews, so recycled rows skip the lookups.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ChildBrandStorageBean;

import java.util.List;

/**
 * 维修界面品牌数量适配器
 */
public class RepairBrandAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller rather than copied; row count and content always follow its current
     * state.
     */
    private List<ChildBrandStorageBean> brandNums;
    private LayoutInflater inflater;

    public RepairBrandAdapter(Context context, List<ChildBrandStorageBean> brandNums) {
        this.context = context;
        this.brandNums = brandNums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return brandNums.size();
    }

    @Override
    public Object getItem(int position) {
        return brandNums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildBrandViewHolder vh;
        // New rows are inflated once and get a holder; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.item_repair_brand_num,null);
            vh=new ChildBrandViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh=(ChildBrandViewHolder) convertView.getTag();
        }

        ChildBrandStorageBean bean=brandNums.get(position);

        vh.tv_brand_name.setText(bean.getIMA_Model());
        // The count is turned into a String because TextView.setText(int) would read an int as a
        // string resource id.
        vh.tv_brand_num.setText(bean.getNum()+"");

        return convertView;
    }

    class ChildBrandViewHolder{
        private TextView tv_brand_name,tv_brand_num;

        public ChildBrandViewHolder(View v) {
            tv_brand_name=(TextView)v.findViewById(R.id.tv_brand_name);
            tv_brand_num=(TextView)v.findViewById(R.id.tv_brand_num);
        }
    }
}
