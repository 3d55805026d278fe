/*
 * Lists image folders (ImageBucket), each drawn with a "name(count)" label. The cover is the
 * folder's first image, using its thumbnail path and otherwise its full image path. If the cover
 * fails to load, the folder is removed from the list the caller passed in, and the grid redraws
 * without it. getItem returns null, so callers look up folders in their own list.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageBucket;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AlbumMultiSelectAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in. Removals on load failure change the caller's list
     * too.
     */
    private List<ImageBucket> mImageBucket;
    private Context context;
    private Holder holder;
    private DisplayImageOptions options;
    private ImageLoader loader;

    public AlbumMultiSelectAdapter(Context context, List<ImageBucket> data) {
        this.context = context;
        this.mImageBucket = data;
        loader = AppApplication.getImageLoader();
        options = AppApplication.getOptions(4, context);
    }

    @Override
    public int getCount() {
        return mImageBucket.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than a bucket, so a caller must index its own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_album_select, null);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image1);
            holder.name = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ImageBucket item = mImageBucket.get(position);

        // The label joins name and count, for example "Photos" and 12 give "Photos(12)".
        holder.name.setText(getName(item.bucketName, item.count));

        // The recycled row's image and pending load are cleared first, so a bucket with no usable
        // path shows the default image rather than an older cover.
        loader.displayImage(null, holder.iv, options);
        // Only the first image of a non-empty folder serves as the cover. An empty or null
        // imageList leaves the default image in place.
        if (item.imageList != null && item.imageList.size() > 0) {
            ImageItem img = item.imageList.get(0);
            String path = null;
            // The thumbnail path wins. The full image path is used only when the thumbnail is null
            // or empty; with neither, nothing loads.
            if (!TextUtils.isEmpty(img.thumbnailPath)) {
                path = img.thumbnailPath;
            } else if (!TextUtils.isEmpty(img.imagePath)) {
                path = img.imagePath;
            }

            if (path != null) {
                loader.displayImage(new StringBuffer().append("file://").append(path).toString(), holder.iv, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String uri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                              //删除加载失败的文件夹
                                mImageBucket.remove(item);
                                AlbumMultiSelectAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String uri, View view) {

                            }
                        });
            }
        }
        return convertView;
    }

    /**
     * Builds a label such as "Photos(12)".
     */
    private String getName(String bucketName, int count) {
        return bucketName + "(" + count + ")";
    }

    class Holder {
        private ImageView iv;
        private TextView name;
    }

}
