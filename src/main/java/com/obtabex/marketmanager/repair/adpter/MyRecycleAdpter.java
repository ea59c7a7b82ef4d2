package com.obtabex.marketmanager.repair.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.OnRecycleitemClickListener;

import java.util.List;

/**
 * 银行卡列表：每条显示一张卡，最后可以接一个尾部（如“添加银行卡”）。
 * 点卡片回调 OnRecycleitemClickListener，尾部自己处理点击。
 */
public class MyRecycleAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	private List<Object> list;
	private View footerView;
	private OnRecycleitemClickListener onItemClickListener;

	public MyRecycleAdpter(List<Object> list) {
		this.list = list;
	}

	public void setOnItemClickListener(OnRecycleitemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return footerView != null && position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return list.size() + (footerView == null ? 0 : 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			if (footerView.getParent() instanceof ViewGroup) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
			return new FooterHolder(footerView);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_recycle_adpter, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (!(holder instanceof ItemHolder)) {
			return;
		}
		final ItemHolder itemHolder = (ItemHolder) holder;
		Object item = list.get(position);
		itemHolder.text.setText(item == null ? "" : item.toString());
		itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, itemHolder.getAdapterPosition());
				}
			}
		});
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		TextView text;

		ItemHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.my_recycle_item_txt);
		}
	}

	static class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View itemView) {
			super(itemView);
		}
	}
}
