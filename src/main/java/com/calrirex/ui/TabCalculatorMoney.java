/*
 * Lists goods read from the local database with db.getGood(2), one row per good showing its name,
 * a shortened quantity and its money, plus a footer with the total money. The list is built once
 * when the view is created and makes no network request; onResume and onPause only report page
 * start and end to analytics.
 */
package com.calrirex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppFragment;
import com.calrirex.bean.Good;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onClick's switch has no cases, so implementing the listener has no effect here.
 */
public class TabCalculatorMoney extends AppFragment implements View.OnClickListener {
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
        // Running sum of every good's money, shown in the footer; for example, goods of 12.5 and
        // 30 give "42.5".
        float result=0;
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            List<Good> goods = db.getGood(2);
            for (Good good : goods) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", good.getName());
                String numStr = good.getNum();
                // A quantity string of 8 or more characters with a decimal point among its first 5
                // keeps its first 6 characters and its last one, the unit, e.g. "12.345678米"
                // becomes "12.345米": only fraction digits are cut, never whole ones such as those
                // of "12345678块". The result is not rounded.
                if (numStr.length() >= 8 && numStr.lastIndexOf('.', 4) >= 0) {
                    numStr = numStr.substring(0, 6) + numStr.substring(numStr.length() - 1);
                }
                map.put("num", numStr);
                map.put("money", "" + good.getMoney());
                list.add(map);
                result+=good.getMoney();
            }
        } catch (Exception e) {
            showMsg(e.getLocalizedMessage());
        }
        // The footer is added only when at least one row exists, so an empty result shows just the
        // no_data view. It is added before setAdapter, which older ListView versions require.
        if (list.size() > 0) {
            View footView = LayoutInflater.from(getActivity()).inflate(R.layout.cal_none_foot, null);
            TextView tv2=(TextView)footView.findViewById(R.id.money);
            tv2.setText(""+result);
            listView.addFooterView(footView);
        }
        // The key array and the id array pair by position: name goes to R.id.name, num to R.id.num
        // and money to R.id.money.
        SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), list, R.layout.cal_none_item, new String[]{"name", "num", "money"}, new int[]{R.id.name, R.id.num, R.id.money});
        listView.setEmptyView(v.findViewById(R.id.no_data));
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
