/*
 * Inflates a list row once and stores itself as the row view's tag, so a recycled convertView
 * hands back the same holder instead of being inflated again.
 */
package com.quatatec.enter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private View itemView;
    private SparseArray<View> views;


    private ViewHolder(Context ctx, int layoutId) {
        //将要绑定给控件的xml解开成为view对象
        itemView = View.inflate(ctx, layoutId, null);
        // obtain depends on this tag to recover the holder from a recycled view.
        itemView.setTag(this);
        views = new SparseArray<>();
    }

    //将convertView和ViewHolder及layoutId绑定在一起
    public static ViewHolder obtain(View convertView, Context ctx, int layoutId) {
        ViewHolder holder;
        // Inflates only when no recycled view exists; for a recycled view the layoutId is ignored,
        // so every row shares one layout.
        if (convertView == null) {
            holder = new ViewHolder(ctx, layoutId);
        } else {
            //说明发生了重用,从tag中取出ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }


    public View getItemView() {
        return itemView;
    }
}
