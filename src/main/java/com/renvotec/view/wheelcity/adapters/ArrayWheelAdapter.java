/*
 * Wheel adapter that shows the elements of a List as item text, with its text size set from the
 * sp20 dimension when it is built. setList swaps the referenced list, and the item count then
 * follows the new list.
 */
package com.renvotec.view.wheelcity.adapters;

import android.content.Context;

import com.obtabex.marketmanager.R;

import java.util.List;

/**
 * 数组适配器,并且能更新list
 * @param <T> 数组类型数据
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private List<T> items;
    
    /**
     * 构造函数
     * @param context the current context
     * @param items 数据列表
     */
    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        ///改字体时直接调用这个函数
        setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp20));
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null; in range, a CharSequence is returned as is and other
        // items go through toString.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
    
    public void setList(List<T> list){
    	items = list;
    }
}
