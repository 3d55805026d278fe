/*
 * Lists goods read from the local database with db.getGood(1), showing each good's name and
 * quantity exactly as stored, and shows the no_data view when nothing is returned. It is built
 * once in onCreateView, makes no network request and reports page start and end to analytics.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calrirex.R;
import com.calrirex.base.AppFragment;
import com.calrirex.bean.Good;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabCalculatorNum extends AppFragment implements View.OnClickListener {
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_home_none, container, false);
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    private void init(final View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            List<Good> goods = db.getGood(1);
            for (Good good : goods) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", good.getName());
                map.put("num", good.getNum());
                list.add(map);
            }
        } catch (Exception e) {
            showMsg(e.getLocalizedMessage());
        }
        // Keys and view ids pair by position; the num string is shown unchanged, unlike the
        // shortened quantity in TabCalculatorMoney.
        SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), list, R.layout.cal_num_item, new String[]{"name", "num"}, new int[]{R.id.name, R.id.num});
        listView.setEmptyView(v.findViewById(R.id.no_data));
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (v.getId()) {


        }
    }
}
