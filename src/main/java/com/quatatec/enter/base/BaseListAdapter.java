/*
 * Base ListView adapter that keeps rows in items, builds or reuses row views through ViewHolder
 * with the subclass's layout, and hands binding to bindView. Every mutator edits items and then
 * calls notifyDataSetChanged. setData(List) adopts the caller's list itself, so later changes the
 * caller makes to that list show up in the adapter. The other bulk methods copy elements into the
 * existing list.
 */
package com.quatatec.enter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();

    @Override
    public int getCount() {
        // Null-guarded, although only setData(List) reassigns items, and only to a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end returns null rather than throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        // A non-null convertView reuses its tagged holder; otherwise a new row is inflated from
        // getLayoutId.
        ViewHolder holder = ViewHolder.obtain(convertView, ctx, getLayoutId(ctx));
        bindView(holder, position, parent.getContext());
        return holder.getItemView();
    }

    protected abstract void bindView(ViewHolder holder, int position, Context context);

    protected abstract int getLayoutId(Context ctx);

    /**
     * 替换已有的item
     */
    public void replace(T newItem) {
        //只替换第一个
        for (int i = 0; i < items.size(); i++) {
            // Matches by equals and replaces only the first equal element with the passed object;
            // if nothing matches, nothing changes and there is no refresh.
            if (items.get(i).equals(newItem)) {
                items.set(i, newItem);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 移除元素
     */
    public void remove(T item) {
        // Removes only the first element equal to item, and refreshes only if one was found.
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 数据非空时替换为传入的集合
     */
    public void setData(List<T> data) {
        // A null or empty list keeps the current items but still triggers a refresh.
        if (data != null && !data.isEmpty()) {
            items = data;
        }
        notifyDataSetChanged();
    }


    /**
     * 返回当前数据
     */
    public List<T> getData() {
        return items;
    }

    /**
     * 清除已有数据，将新加入来的数据放到集合中，进行刷新
     */
    public void replaceData(List<T> data) {
        // Unlike setData(List, true), an empty list here is a no-op and does not clear.
        if (data != null && !data.isEmpty()) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 当reset得时候才传入集合
     * 设置数据，设置之前会清空已有数据
     */
    public void setData(List<T> data, boolean isReset) {
        // With isReset true, an empty list clears the items; with false, the call does nothing at
        // all.
        if (data != null && isReset) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 追加数据
     */
    public void append(List<T> data) {
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 倒序把数据插入在头部
     */
    public void prependReversed(List<T> data) {
        if (data != null && !data.isEmpty()) {
            // Each element is inserted at index 0, so [a, b, c] ends up as c, b, a ahead of the
            // existing items.
            for (T item : data) {
                items.add(0, item);
            }
            notifyDataSetChanged();
        }
    }

/**
 * 顺序把数据插入在头部
 */
    public void prepend(List<T> data) {
        if (data != null && !data.isEmpty()) {
            // Keeps the given order: [a, b, c] becomes a, b, c ahead of the existing items.
            items.addAll(0, data);
            notifyDataSetChanged();
        }
    }
}
