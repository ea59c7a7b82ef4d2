/*
 * Shows a list of points-payment records as list rows, one row per entry of the list passed to the
 * constructor. Each row displays the record's time, name and points amount. The row's top and
 * bottom divider lines are toggled so the list reads as one joined block. Row views are recycled
 * through a cached holder.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.scoremarket.bean.PayRecordEntity;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, which may be null; getCount then reports zero rows, so
     * no row is ever requested.
     */
    private ArrayList<PayRecordEntity> recordList = new ArrayList<PayRecordEntity>();//交易记录
    private LayoutInflater inflater;
    private Context context;

    public PayRecordAdapter(ArrayList<PayRecordEntity> recordList, Context context) {
        this.context = context;
        this.recordList = recordList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows; otherwise there is one row per record.
        return recordList == null ? 0 : recordList.size();

    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayRecordEntity recordEntity = recordList.get(position);
        ViewHolder vh;
        // A fresh row is inflated only when there is no recycled view. A recycled view already
        // carries its holder as its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay_record, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns any value into text, so a null field shows as "null" rather
        // than failing in setText.
        vh.tv_payTime.setText(""+recordEntity.getPaytime());
        vh.tv_payTitle.setText(""+recordEntity.getName());
        vh.tv_payMoney.setText("积分" + recordEntity.getIntegral());

        //设置item分割线
        if (position==0){
            vh.line_top.setVisibility(View.INVISIBLE);
            vh.line_down.setVisibility(View.VISIBLE);
        }else if (position == recordList.size()-1){
            vh.line_top.setVisibility(View.VISIBLE);
            vh.line_down.setVisibility(View.INVISIBLE);
        }else {
            vh.line_top.setVisibility(View.VISIBLE);
            vh.line_down.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the five child views found once at inflation, so recycled rows skip the lookups.
     */
    class ViewHolder{
        TextView tv_payMoney;
        TextView tv_payTitle;
        TextView tv_payTime;
        View line_top;
        View line_down;

        public ViewHolder(View v) {
            tv_payMoney = (TextView) v.findViewById(R.id.tv_payMoney);
            tv_payTitle = (TextView) v.findViewById(R.id.tv_payTitle);
            tv_payTime = (TextView) v.findViewById(R.id.tv_payTime);
            line_top = v.findViewById(R.id.line_top);
            line_down = v.findViewById(R.id.line_down);

        }
    }

}
