/*
 * Builds the grid of tally tags from the string array R.array.tag. Indices 0-2 and 4-6 get the six
 * coloured backgrounds in order; every other index becomes an add-button item with view type 1.
 * getView draws the chosen item with a highlight and shows left and bottom divider views according
 * to the grid position. setSelectId sets which position is highlighted and redraws.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;

import java.util.ArrayList;

public class AddTallyAdapter extends BaseAdapter {

    private ArrayList<Icon> icons = new ArrayList<Icon>();
    /**
     * -1 means no position is highlighted, since positions start at 0.
     */
    private int selectId = -1;
    /**
     * Used in order, one per coloured slot. Six entries match the six indices chosen in the
     * constructor.
     */
    private int[] bgs = new int[] { R.drawable.tally_type_1, R.drawable.tally_type_2,
            R.drawable.tally_type_3, R.drawable.tally_type_4,
            R.drawable.tally_type_5, R.drawable.tally_type_6 };

    private LayoutInflater inflater;

    public AddTallyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        String[] name = context.getResources().getStringArray(R.array.tag);

        int size = name.length;
        int index = 0;
        for (int i = 0; i < size; i++) {
            // Trace for eight names: names 0-2 take bgs[0..2], name 3 gets the add button, names
            // 4-6 take bgs[3..5], and name 7 gets the add button. A ninth or later name also falls
            // to the add button, so index never passes 5.
            if (i == 0 || i == 1 || i == 2 || i == 4 || i == 5 || i == 6) {
                icons.add(new Icon(name[i], bgs[index], 0));
                index++;
            } else {
                icons.add(new Icon(name[i], R.drawable.add_button_1x, 1));
            }
        }
    }

    public void setSelectId(int id) {
        selectId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type is 0 for coloured tags and 1 for add buttons, matching getViewTypeCount.
        return icons.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Icon getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, with no recycling. Visibility set below therefore
        // starts from the layout's defaults each time and never needs resetting.
        View v = inflater.inflate(R.layout.item_addtally, null);
        View left = v.findViewById(R.id.left);
        View bottom = v.findViewById(R.id.bottom);
        LinearLayout lin = (LinearLayout) v.findViewById(R.id.anim_lin);
        ImageView img = (ImageView) v.findViewById(R.id.image1);
        TextView tv = (TextView) v.findViewById(R.id.text);

        Icon icon = getItem(position);
        img.setBackgroundResource(icon.bg);
        tv.setText(icon.name);

        // Positions 3 and 7 are never highlighted, even when selected.
        if (position == selectId && position != 3 && position != 7) {
            lin.setBackgroundResource(R.drawable.shape_tally_seleccolor);
        } else {
            lin.setBackgroundColor(0x00000000);
        }

        // Position 0 shows only the bottom divider; 1 and 2 show both; 3, 5, 6 and 7 show only the
        // left. Position 4 and higher keep the layout defaults.
        switch (position) {
            case 0:
                bottom.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                left.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 5:
            case 6:
            case 7:
                left.setVisibility(View.VISIBLE);
                break;
        }

        return v;
    }

    private class Icon {
        String name;
        int bg;
        int type;

        private Icon(String name, int bg, int type) {
            this.name = name;
            this.bg = bg;
            this.type = type;
        }
    }
}
