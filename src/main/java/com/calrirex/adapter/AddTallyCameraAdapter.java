/*
 * Backs the photo strip for a tally entry, where location 0 is always drawn as an add-picture
 * tile. Later locations load the entry's content as an image. When delete mode is on, a delete
 * icon appears on every photo except location 0; tapping it removes the entry and posts a message
 * to the Handler given to the constructor.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Img;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddTallyCameraAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Img> data = new ArrayList<Img>();
    private Handler handler;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Delete mode. While false, no delete icon is shown.
     */
    private boolean isDel = false;

    public AddTallyCameraAdapter(Context context, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        loader = AppApplication.getImageLoader();
        options = AppApplication.getOptions(0, context);
    }

    public void add(int position, Img s) {
        // Appends at the end of the list and redraws.
        data.add(s);
        notifyDataSetChanged();
    }

    /**
     * No redraw here, so the new mode shows only when the list is next refreshed.
     */
    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
    }

    public ArrayList<Img> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Img getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int location, View convertView, ViewGroup parent) {
        ViewHolder view = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_addtally_camera, null);
            view = new ViewHolder();
            view.img1 = (ImageView) convertView.findViewById(R.id.image1);
            view.img2 = (ImageView) convertView.findViewById(R.id.image2);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        StringBuilder sb = new StringBuilder();
        final Img s = getItem(location);

        // Location 0 never shows a delete icon, whatever the mode.
        if (!isDel || location == 0) {
            view.img2.setVisibility(View.GONE);
        } else {
            view.img2.setVisibility(View.VISIBLE);
        }

        if (location == 0) {
            sb.append("drawable://").append(R.drawable.album_add_picture);
        } else {
            if (s.getContent().startsWith("/")) {
                sb.append("file://");
            }
            sb.append(s.getContent());
        }

        loader.displayImage(sb.toString(), view.img1, options);

        view.img2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removes by the location captured when this row was bound; the message is posted
                // before the redraw.
                data.remove(location);

                Message message = new Message();
                // Items with no iid send arg1 = 1, others arg1 = 2; both with the item as obj.
                message.arg1 = TextUtils.isEmpty(s.getIid()) ? 1 : 2;
                message.obj = s;
                handler.sendMessage(message);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img1;
        ImageView img2;
    }
}
