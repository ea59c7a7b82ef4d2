/*
 * Binds a list of ConsumRecord items to item_consum_record rows and reuses each row's views
 * through a ViewHolder stored as the view tag. A non-null entry fills the record fields and hides
 * the tip line. A null entry hides the record block and shows a total-count line instead.
 */
package com.obtabex.marketmanager.wallet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ConsumRecord;
import com.obtabex.marketmanager.utils.StringUtil;

import java.math.BigDecimal;
import java.util.List;

/**
* @Class Name ConsumRecordAdapter
*/
public class ConsumRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ConsumRecord> list;
    private LayoutInflater inflater;
    
    public ConsumRecordAdapter(Context context, List<ConsumRecord> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated and their views looked up only once. A recycled row reuses the holder
		// from its tag, so both branches below must set lin and tip visibility to undo the row's
		// previous use.
		ViewHolder vh = null;
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_consum_record, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
		ConsumRecord cr = list.get(position);
		// A null element marks the summary row rather than a record.
		if(cr!=null){
			vh.lin.setVisibility(View.VISIBLE);
			vh.tip.setVisibility(View.GONE);
			vh.title.setText(cr.getTitle());
			vh.type.setText(cr.getType());
			BigDecimal p = cr.getPrice();
			// Shows the yuan sign followed by BigDecimal's string form, so a price of 12.50
			// displays as ￥12.50.
			vh.price.setText("￥"+p);
			vh.paytime.setText(StringUtil.toFriendlyTimeStr(cr.getPaytime()));
			vh.ordernum.setText(cr.getOrderNum());
		}else{
			vh.lin.setVisibility(View.GONE);
			vh.tip.setVisibility(View.VISIBLE);
			// One is subtracted for the null entry itself: eight records plus one null give size
			// 9, which reads 共8条消费记录.
			vh.tip.setText("共"+(list.size()-1)+"条消费记录");
		}
		return convertView;
	}
	
	 /**
	  * Caches the seven views of one inflated row so getView does no repeated lookups.
	  */
	 class ViewHolder{
		 	public LinearLayout lin;
	        public TextView title;
	        public TextView type;
	        public TextView ordernum;
	        public TextView paytime;
	        public TextView price;
	        public TextView tip;

	        public ViewHolder(View convertView) {
	        	title = (TextView) convertView.findViewById(R.id.item_tv_consum_record_title);
				ordernum = (TextView) convertView.findViewById(R.id.item_tv_consum_record_ordernum);
				paytime = (TextView) convertView.findViewById(R.id.item_tv_consum_record_paytime);
				price = (TextView) convertView.findViewById(R.id.item_tv_consum_record_price);
				type = (TextView) convertView.findViewById(R.id.item_tv_consum_record_type);
				tip = (TextView) convertView.findViewById(R.id.item_tv_consum_record_tipcount);
				lin = (LinearLayout) convertView.findViewById(R.id.lin_expend_content);
	        }
	    }

}
