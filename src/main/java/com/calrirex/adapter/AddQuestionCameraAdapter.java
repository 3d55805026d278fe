/*
 * Backs a photo strip for composing a question. Each Img entry is drawn either as an add-picture
 * tile (position -1) or as a photo with a delete button. Clicks are reported through the Handler
 * given to the constructor, not handled here: a delete removes the entry and then posts a message;
 * a photo tap posts the tapped location. getData exposes the live list to the caller.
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

public class AddQuestionCameraAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Live backing list. getData returns this same object, so changes the caller makes show on the
     * next refresh.
     */
    private ArrayList<Img> data = new ArrayList<Img>();
    private Handler handler;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public AddQuestionCameraAdapter(Context context, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        loader = AppApplication.getImageLoader();
        options = AppApplication.getOptions(0, context);
    }

    /**
     * Inserts at position and then caps the list. Example: with 4 entries, inserting makes 5, so
     * the last entry is removed and 4 remain. add(Img) has no such cap.
     */
    public void add(int position, Img s) {
        this.data.add(position, s);

        // 数量达到5时移除最后一项
        if (getCount() == 5) {
            this.data.remove(getCount() - 1);
        }
        notifyDataSetChanged();
    }

    public void add(Img s) {
        this.data.add(s);
        notifyDataSetChanged();
    }

    public ArrayList<Img> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose own position is -1 is type 0, the add tile. Any other value is type 1, a
        // real photo.
        return data.get(position).getPosition() == -1 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
            convertView = inflater.inflate(R.layout.item_addquestion_camera, null);
            view = new ViewHolder();
            view.img1 = (ImageView) convertView.findViewById(R.id.image1);
            view.img2 = (ImageView) convertView.findViewById(R.id.image2);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        StringBuffer sb = new StringBuffer();
        int type = getItemViewType(location);
        final Img s = getItem(location);

        // The add tile hides the delete icon and loads a bundled drawable instead of the entry's
        // content.
        if (type == 0) {
            view.img2.setVisibility(View.GONE);
            sb.append("drawable://").append(R.drawable.question_add_picture);
        } else {
            view.img2.setVisibility(View.VISIBLE);
            if (s.getContent().startsWith("/")) {
                sb.append("file://");
            }
            sb.append(s.getContent());
        }
        loader.displayImage(sb.toString(), view.img1, options);

        view.img2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes by the location captured when this row was bound, then posts before
                // redrawing.
                data.remove(location);

                Message message = new Message();
                // An entry with an empty iid sends arg1 = 1 and its own position in arg2.
                // Otherwise it sends arg1 = 2 and the Img itself in obj, so the receiver can tell
                // the two kinds apart.
                if (TextUtils.isEmpty(s.getIid())) {
                    message.arg1 = 1;
                    message.arg2 = s.getPosition();
                } else {
                    message.arg1 = 2;
                    message.obj = s;
                }
                handler.sendMessage(message);
                notifyDataSetChanged();
            }
        });

        // 通知外部点击了该图片
        view.img1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 = 3 marks a photo tap; arg2 carries the list location, not the entry's own
                // position.
                Message message = new Message();
                message.arg1 = 3;
                message.arg2 = location;
                handler.sendMessage(message);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView img1;
        ImageView img2;
    }
}
