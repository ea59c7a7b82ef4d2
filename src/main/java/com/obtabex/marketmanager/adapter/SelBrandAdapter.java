/*
 * Shows brands from the list held by the ListAdapter base as single-choice radio rows. Only the
 * row whose position equals selectPosition is checked, and it starts at 0, so the first brand
 * appears chosen before any pick. setSelectPosition only stores the index, so the caller has to
 * make the list redraw to move the check.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.BrandModel;

public class SelBrandAdapter extends ListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int selectPosition=0;
    public SelBrandAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getItemView(int position, View convertView,final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent but without attaching applies the parent's layout params
            // to the row.
            convertView = mInflater.inflate(R.layout.itemsel_brand, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.text_brand = (RadioButton) convertView.findViewById(R.id.text_brand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every item in the base list must be a BrandModel, or this cast throws
        // ClassCastException.
        final BrandModel bean = (BrandModel) getList().get(position);
        viewHolder.text_brand.setText(bean.getBrandName());
        // Both branches set the check state because a recycled row would otherwise keep its old
        // check.
        if(selectPosition==position){
            viewHolder.text_brand.setChecked(true);
        }else{
            viewHolder.text_brand.setChecked(false);
        }

        return convertView;
    }

    public class ViewHolder {
        RadioButton text_brand;
    }
}
