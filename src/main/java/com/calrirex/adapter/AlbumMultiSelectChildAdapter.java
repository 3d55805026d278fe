/*
 * Shows the images of one folder and lets the user toggle each one. A tap flips the item's
 * isSelected flag and updates that row's check mark and caption background at once. It then
 * reports the new total through TextCallback and adds or removes the image's path in the selected
 * list. setSelected supplies both the list and the starting total, so it must run before any tap,
 * or the list is null when a tap adds to it.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumMultiSelectChildAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> dataList;
    /**
     * Paths of selected images, shared with the caller through setSelected and getSelected. A path
     * here is the thumbnail path when present, otherwise the image path.
     */
    private ArrayList<String> selected;
    private TextCallback textcallback = null;
    /**
     * Running count reported to the callback. It starts at the size of the list given to
     * setSelected and moves by one per tap.
     */
    private int selectTotal = 0;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public AlbumMultiSelectChildAdapter(Context context, List<ImageItem> datas) {
        this.context = context;
        this.dataList = datas;
        options = AppApplication.getOptions(5, context);
        loader = AppApplication.getImageLoader();
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    /**
     * Takes the caller's list as is and seeds the count from its size. Example: a list of 3 paths
     * makes the first new selection report 4.
     */
    public void setSelected(ArrayList<String> selected) {
        this.selected = selected;
        selectTotal = selected.size();
    }

    public ArrayList<String> getSelected() {
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Selected items are type 1, unselected type 0, so rows are recycled only among rows in
        // the same state.
        return getItem(position).isSelected ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 unselected and 1 selected, as getItemViewType answers.
        return 2;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.item_album_child_multi_select, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image1);
            holder.selected = (ImageView) convertView.findViewById(R.id.image2);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ImageItem item = dataList.get(position);

        // Thumbnail path first, then image path. If both are empty, no load is started.
        String path = null;
        if (!TextUtils.isEmpty(item.thumbnailPath)) {
            path = item.thumbnailPath;
        } else if (!TextUtils.isEmpty(item.imagePath)) {
            path = item.imagePath;
        }
        if (path != null) {
            loader.displayImage(new StringBuffer().append("file://").append(path).toString(), holder.iv, options);
        }

        // Type 1 shows the check mark and caption background. Type 0 clears the image resource and
        // makes the caption transparent.
        if (type == 1) {
            holder.selected.setImageResource(R.drawable.picture_selected);
            holder.text.setBackgroundResource(R.drawable.bottom_shape);
        } else {
            holder.selected.setImageResource(0);
            holder.text.setBackgroundColor(0x00000000);
        }

        // A final copy, so the click listener can reach this row's views.
        final Holder holder1 = holder;

        holder.iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = null;
                // The path is worked out again at click time, with the same preference as in
                // binding.
                if (!TextUtils.isEmpty(item.thumbnailPath)) {
                    path = item.thumbnailPath;
                } else if (!TextUtils.isEmpty(item.imagePath)) {
                    path = item.imagePath;
                }

                // An item with no usable path cannot be selected, and its state and count stay
                // unchanged.
                if (path == null) {
                    return;
                }

                item.isSelected = !item.isSelected;

                if (item.isSelected) {
                    holder1.selected.setImageResource(R.drawable.picture_selected);
                    holder1.text.setBackgroundResource(R.drawable.bottom_shape);
                    // The callback gets the count after the change. Example: with 2 selected, a
                    // new selection reports 3, and the path is added after the report.
                    selectTotal++;
                    if (textcallback != null) {
                        textcallback.onListen(selectTotal);
                    }
                    selected.add(path);

                } else if (!item.isSelected) {
                    holder1.selected.setImageResource(0);
                    holder1.text.setBackgroundColor(0x00000000);
                    selectTotal--;
                    if (textcallback != null) {
                        textcallback.onListen(selectTotal);
                    }
                    // Removes the first matching path from the list.
                    selected.remove(path);
                }
            }
        });

        return convertView;
    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
    }

    public static interface TextCallback {
        public void onListen(int count);
    }

}
