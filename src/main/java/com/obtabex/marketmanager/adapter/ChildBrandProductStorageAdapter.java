/*
 * A list adapter shows each ChildBrandStorageBean as one item_brand_activenum_child row, with the
 * model name on the left and its number. Rows are recycled through a holder stored in the view's
 * tag.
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

public class ChildBrandProductStorageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ChildBrandStorageBean> brandNums;

    public ChildBrandProductStorageAdapter(Context context, List<ChildBrandStorageBean> brandNums) {
        this.context = context;
        this.brandNums = brandNums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called directly.
        return brandNums.size();
    }

    @Override
    public Object getItem(int i) {
        return brandNums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ChildBrandViewHolder vh;
        if (convertView == null) {
            // The row is inflated without a parent, and its holder is created once and kept as the
            // view's tag.
            convertView = inflater.inflate(R.layout.item_brand_activenum_child, null);
            vh = new ChildBrandViewHolder(convertView);
            convertView.setTag(vh);

        } else {
            vh = (ChildBrandViewHolder) convertView.getTag();
        }

        // Both text fields are set on every bind, so a recycled row never keeps the previous
        // item's values.
        ChildBrandStorageBean bean = brandNums.get(position);
        vh.tv_childbrand_name.setText(bean.getIMA_Model());
        // Appending "" turns the numeric count into a String, so setText displays it rather than
        // treating the int as a resource id.
        vh.tv_childbrand_num.setText(bean.getNum()+"");

        return convertView;
    }

    class ChildBrandViewHolder {
        private TextView tv_childbrand_name;//子品牌名字
        private TextView tv_childbrand_num;

        public ChildBrandViewHolder(View convertView) {
            tv_childbrand_name = (TextView) convertView.findViewById(R.id.tv_childbrand_name);
            tv_childbrand_num = (TextView) convertView.findViewById(R.id.tv_childbrand_num);

        }
    }
}
