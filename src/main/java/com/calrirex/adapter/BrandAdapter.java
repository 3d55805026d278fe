/*
 * Shows a list of brands, setting each row's text to the bean's title. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.bean.BrandBean;

import java.util.ArrayList;

public class BrandAdapter extends BaseAdapter {

    /**
     * Reassigned on each getView call; each row keeps its own holder in its tag.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;
    private ArrayList<BrandBean> data;

    public BrandAdapter(Context context, ArrayList<BrandBean> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BrandBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_brand, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.image1);
            holder.tv = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BrandBean bean = getItem(position);

        // Only the title is written into the row here.
        holder.tv.setText(bean.getTitle());

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView tv;
    }
}
