package com.obtabex.marketmanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加头部和尾部的网格。每个头部、尾部单独占满一整行；
 * 点击条目时回调的 position 是数据里的位置（不算头部），点头部尾部不回调。
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private ListAdapter dataAdapter;
	private final WrapperAdapter wrapper = new WrapperAdapter();
	private int lastColumns = 1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		wrapper.notifyDataSetChanged();
	}

	public void addFooterView(View v) {
		footers.add(v);
		wrapper.notifyDataSetChanged();
	}

	public boolean removeFooterView(View v) {
		boolean removed = footers.remove(v);
		if (removed) {
			wrapper.notifyDataSetChanged();
		}
		return removed;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(dataObserver);
		}
		dataAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(wrapper);
		wrapper.notifyDataSetChanged();
	}

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			wrapper.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			wrapper.notifyDataSetInvalidated();
		}
	};

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (columns() != lastColumns) {
			lastColumns = columns();
			wrapper.notifyDataSetChanged();
		}
	}

	private int dataCount() {
		return dataAdapter == null ? 0 : dataAdapter.getCount();
	}

	/** 数据条目补满最后一行后的格子数 */
	private int dataCells() {
		int cols = columns();
		int count = dataCount();
		return (count + cols - 1) / cols * cols;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		int dataPosition = position - headers.size() * columns();
		if (dataPosition < 0 || dataPosition >= dataCount()) {
			return false;
		}
		return super.performItemClick(view, dataPosition, id);
	}

	/** 头部尾部的外壳：宽度撑满整个网格 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeftOfGrid();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private int getPaddingLeftOfGrid() {
		return getPaddingLeft() + getPaddingRight();
	}

	/** 头部尾部所在行里其余的空格子，高度和那个头部尾部一样 */
	private class PlaceHolderView extends View {
		View target;

		PlaceHolderView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = target == null || target.getParent() == null ? 0 : ((View) target.getParent()).getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class WrapperAdapter extends BaseAdapter {
		private static final int TYPE_FULL = 0;
		private static final int TYPE_PLACE = 1;
		private static final int TYPE_EMPTY = 2;

		@Override
		public int getCount() {
			return (headers.size() + footers.size()) * columns() + dataCells();
		}

		@Override
		public Object getItem(int position) {
			int dataPosition = position - headers.size() * columns();
			if (dataPosition >= 0 && dataPosition < dataCount()) {
				return dataAdapter.getItem(dataPosition);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			int dataPosition = position - headers.size() * columns();
			if (dataPosition >= 0 && dataPosition < dataCount()) {
				return dataAdapter.getItemId(dataPosition);
			}
			return -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int dataPosition = position - headers.size() * columns();
			return dataPosition >= 0 && dataPosition < dataCount() && dataAdapter.isEnabled(dataPosition);
		}

		@Override
		public int getViewTypeCount() {
			return 3 + (dataAdapter == null ? 1 : dataAdapter.getViewTypeCount());
		}

		@Override
		public int getItemViewType(int position) {
			int cols = columns();
			int headerCells = headers.size() * cols;
			if (position < headerCells) {
				return position % cols == 0 ? IGNORE_ITEM_VIEW_TYPE : TYPE_PLACE;
			}
			int dataPosition = position - headerCells;
			if (dataPosition < dataCount()) {
				int type = dataAdapter.getItemViewType(dataPosition);
				return type < 0 ? type : type + 3;
			}
			if (dataPosition < dataCells()) {
				return TYPE_EMPTY;
			}
			int footerPosition = dataPosition - dataCells();
			return footerPosition % cols == 0 ? IGNORE_ITEM_VIEW_TYPE : TYPE_PLACE;
		}

		private View fullRow(View v, ViewGroup parent) {
			if (v.getParent() instanceof FullWidthLayout) {
				return (View) v.getParent(); // one shell per header: GridView also asks for row 0 to measure it
			}
			FullWidthLayout layout = new FullWidthLayout(parent.getContext());
			layout.addView(v);
			return layout;
		}

		private View placeHolder(View target, View convertView, ViewGroup parent) {
			PlaceHolderView holder = convertView instanceof PlaceHolderView ? (PlaceHolderView) convertView
					: new PlaceHolderView(parent.getContext());
			holder.target = target;
			holder.setVisibility(View.INVISIBLE);
			return holder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cols = columns();
			int headerCells = headers.size() * cols;
			if (position < headerCells) {
				View header = headers.get(position / cols);
				return position % cols == 0 ? fullRow(header, parent) : placeHolder(header, convertView, parent);
			}
			int dataPosition = position - headerCells;
			if (dataPosition < dataCount()) {
				return dataAdapter.getView(dataPosition, convertView, parent);
			}
			if (dataPosition < dataCells()) {
				View empty = convertView != null ? convertView : new View(parent.getContext());
				empty.setVisibility(View.INVISIBLE);
				return empty;
			}
			int footerPosition = dataPosition - dataCells();
			View footer = footers.get(footerPosition / cols);
			return footerPosition % cols == 0 ? fullRow(footer, parent) : placeHolder(footer, convertView, parent);
		}
	}
}
