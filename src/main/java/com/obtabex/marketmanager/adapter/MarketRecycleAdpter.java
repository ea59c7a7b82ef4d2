/*
 * A RecyclerView adapter shows a String list as bank_item_layout rows, with optional header and
 * footer views occupying the first and last positions. getItemCount adds one slot for each of
 * them, and getItemViewType and onBindViewHolder shift data indices to match. Each bound holder is
 * tagged with its adapter position; a click on a normal row reports that position to the
 * OnRecycleitemClickListener.
 */
package com.obtabex.marketmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

import java.util.List;

public class MarketRecycleAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

	public static final int TYPE_HEADER = 0;  //说明是带有Header的
	public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
	public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
	public static final int TYPE_TITLE=3;//分组
	private View mHeaderView;
	private View mFooterView;
	private List<Object> mDatas;
	private RecyclerView.ViewHolder mainViewHolder;
	private OnRecycleitemClickListener onItemClickListener;


	public MarketRecycleAdpter(List<Object> mDatas){
		super();
		this.mDatas=mDatas;
	}


	public View getHeaderView() {
		return mHeaderView;
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		// The header goes in at position 0, so every data row moves down by one.
		notifyItemInserted(0);
	}

	public View getFooterView() {
		return mFooterView;
	}

	public void setFooterView(View footerView) {
		mFooterView = footerView;
		// Called after the field is set, so getItemCount already includes the footer and
		// getItemCount() − 1 is its slot.
		notifyItemInserted(getItemCount() - 1);
	}


	@Override
	public int getItemViewType(int position) {
		if (mHeaderView == null && mFooterView == null) {
			return TYPE_NORMAL;
		}
		if (mHeaderView != null && position == 0) {
			//第一个item应该加载Header
			return TYPE_HEADER;
		}
		// With a header, a footer and 3 data items, getItemCount is 5, so position 4 is the
		// footer.
		if (mFooterView != null && position == getItemCount() - 1) {
			//最后一个,应该加载Footer
			return TYPE_FOOTER;

		}
		return TYPE_NORMAL;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderView != null && viewType == TYPE_HEADER) {
			ListHolder holder = new ListHolder(mHeaderView);
			return holder;
		}
		if (mFooterView != null && viewType == TYPE_FOOTER) {
			ListHolder holder = new ListHolder(mFooterView);
			return holder;
		}
		// Only normal rows get this adapter as click listener; header and footer views are wrapped
		// as they are.
		View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_item_layout, parent, false);
		layout.setOnClickListener(this);
		ListHolder holder = new ListHolder(layout);
		return holder;
	}




	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The position stored here is what onClick reads back and passes to the listener.
		holder.itemView.setTag(position);
		if (getItemViewType(position) == TYPE_NORMAL) {
			// With a header, position 1 binds mDatas.get(0); data entries must be Strings or the
			// cast fails.
			if (holder instanceof ListHolder) {
				//这里加载数据的时候要注意，是从position=1开始，因为position＝0已经被header占用了
				if (mHeaderView != null) {
					((ListHolder) holder).tv1.setText((String)mDatas.get(position-1));
				} else {
					((ListHolder) holder).tv1.setText((String)mDatas.get(position));
				}
			}
			return;
		} else if (getItemViewType(position) == TYPE_HEADER) {
			return;
		} else {
			return;
		}
	}

	public void setListViewHolder(RecyclerView.ViewHolder viewholder){
		mainViewHolder=viewholder;

	}
	
	@Override
	public int getItemCount() {
		// Counts one extra slot each for the header and the footer: with 3 items and both views
		// present, it returns 5.
		return mHeaderView == null && mFooterView == null ? mDatas.size()
				: mHeaderView == null && mFooterView != null ? mDatas.size() + 1
				: mHeaderView != null && mFooterView == null ? mDatas.size() + 1 : mDatas.size() + 2;
	}

	public void setOnItemClickListener(OnRecycleitemClickListener listener){
		this.onItemClickListener = listener;
	}



	@Override
	public void onClick(View v) {
		if(onItemClickListener!=null){
			// The tag is the adapter position, including the header offset, not the index into
			// mDatas.
			onItemClickListener.onItemClick(v,(Integer)v.getTag());
		}
	}

	
	class ListHolder extends RecyclerView.ViewHolder{
		TextView tv1,tv2;

		public ListHolder(View convertView) {
			super(convertView);
			// Header and footer views have no bank item fields, so the lookups are skipped for
			// them.
			if(convertView!=mHeaderView && convertView!=mFooterView) {
				tv1 = (TextView) convertView.findViewById(R.id.bank_item_name);
				tv2 = (TextView) convertView.findViewById(R.id.bank_item_kaNub);
			}
		}
	}
}
