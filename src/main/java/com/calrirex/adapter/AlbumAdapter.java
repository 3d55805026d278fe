/*
 * Shows a grid of ImageItem thumbnails. An item whose imageId is "-00" is type 0 and is loaded as
 * a drawable URI. Every other item is loaded from its thumbnail file path. Loading goes through
 * the shared image loader with option set 5.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ImageItem> imgs;
    /**
     * One holder field, reassigned on each getView call; each row keeps its own holder in its tag.
     */
    private ViewHolder holder;
    private DisplayImageOptions options;
    private ImageLoader loader;

    public AlbumAdapter(Context context, ArrayList<ImageItem> imgs) {
        inflater = LayoutInflater.from(context);
        this.imgs = imgs;
        options = AppApplication.getOptions(5, context);
        loader = AppApplication.getImageLoader();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).imageId.equals("-00") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public ImageItem getItem(int i) {
        return imgs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int type = getItemViewType(i);

        if (view == null) {
            view = inflater.inflate(R.layout.item_album, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.image1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageItem img = getItem(i);

        StringBuffer sb = new StringBuffer();

        if (type == 0) {
            sb.append("drawable://");
        } else {
            sb.append("file://");
        }
        sb.append(img.thumbnailPath);

        loader.displayImage(sb.toString(), holder.img, options);

        return view;
    }

    class ViewHolder {
        ImageView img;
    }
}
