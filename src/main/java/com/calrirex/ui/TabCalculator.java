/*
 * Shows the calculator tab: a title bar, a set of tappable entries that each open a calculator
 * screen, and an ad banner loaded from the server. Every entry wired in init shares onClick, which
 * starts CalculatorList for the R.id.back icon and Calculator for any other view, passing the
 * tapped view's id as "calWhat". The banner starts with a placeholder click handler. getAd then
 * posts a one-item batch request, and a matching response either loads the first image with a link
 * handler or hides the banner's container. onResume and onPause report page start and end to the
 * analytics agent under the class name.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Kvad;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * ivAd is kept as a field because the ad response arrives asynchronously after init has returned
 * and still has to reach the image view.
 */
public class TabCalculator extends AppFragment implements View.OnClickListener {
    ImageView ivAd;


    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_home_cal, container, false);
        init(v);
        return v;
    }

    /**
     * Listeners must be registered before getAd runs, because a successful response replaces the
     * ivAd click listener set here.
     */
    private void init(final View v) {
        TextView mTitle = (TextView) v.findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.title_calculator));
        ImageView iv1 = (ImageView) v.findViewById(R.id.back);
        iv1.setVisibility(View.VISIBLE);
        iv1.setImageResource(R.drawable.cal);
        iv1.setOnClickListener(this);
        // Every view wired to this fragment opens Calculator with its own id unless it is
        // R.id.back, so adding an entry here is enough to make it open Calculator with that id.
        v.findViewById(R.id.btnArea).setOnClickListener(this);
        v.findViewById(R.id.imgArea).setOnClickListener(this);
        v.findViewById(R.id.btnBrands).setOnClickListener(this);
        v.findViewById(R.id.imgCai).setOnClickListener(this);
        v.findViewById(R.id.imgTile).setOnClickListener(this);
        v.findViewById(R.id.imgWood).setOnClickListener(this);
        v.findViewById(R.id.imgWall).setOnClickListener(this);
        v.findViewById(R.id.wall2).setOnClickListener(this);
        v.findViewById(R.id.btnBrands).setOnClickListener(this);
        v.findViewById(R.id.imgCai).setOnClickListener(this);
        v.findViewById(R.id.imgCeiling).setOnClickListener(this);
        v.findViewById(R.id.imgSanitary).setOnClickListener(this);

        v.findViewById(R.id.ceiling2).setOnClickListener(this);
        v.findViewById(R.id.sanitary2).setOnClickListener(this);
        ivAd = (ImageView) v.findViewById(R.id.ivAd);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivAd.getLayoutParams();
        // Multiplies before dividing in int arithmetic, so the result is truncated only once: a
        // cover height of 300 gives 200, and 301 gives 602 / 3 = 200.
        linearParams.height = AppApplication.DEFAULT_COVER_HEIGHT * 2 / 3;
        ivAd.setLayoutParams(linearParams);
        // Placeholder handler that shows the demonstration message until a successful ad response
        // replaces it.
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsg(getString(R.string.demonstration));
            }
        });
        getAd("2");
    }

    /**
     * Does nothing when netCheck() fails, so the placeholder handler and default image stay.
     * Otherwise it sends a JSON array of one MultiBean that carries the method path, a Bean built
     * from typeStr, the client time and an id, and parses the reply as a list of Response objects.
     */
    public void getAd(String typeStr) {
        if (netCheck()) {
            ArrayList<MultiBean> multiBeans = new ArrayList<>();
            Bean bean = new Bean(typeStr);
            // The final 1 is the id that the switch in onSuccess looks for; with any other value
            // here, a successful response would match no case and change nothing.
            MultiBean<Bean> multiBean = new MultiBean<>("show/kv/getKv", bean, getCTime(), 1);
            multiBeans.add(multiBean);
            Net.post(setParam("", "", gson.toJson(multiBeans)), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable error) {
                    showMsgForServer();

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    System.out.println("" + Utils.byteToString(bytes));
                    try {
                        // Any exception while parsing the body or applying it, an unparseable body
                        // included, is caught below and reported through showMsgForServer().
                        ArrayList<Response> objs = gson.fromJson(Utils.byteToString(bytes), new TypeToken<ArrayList<Response>>() {
                        }.getType());
                        for (final Response obj : objs) {
                            // Only retcode "0" reaches the switch. Other codes are tested in order
                            // against requestCheck, then requestLogOut, and otherwise fall back to
                            // the generic error message.
                            if (obj.getRetcode().equals("0")) {
                                switch (obj.getId()) {
                                    case 1:
                                        if (obj.getKvListInfo().size() > 0) {
                                            final Kvad topic = obj.getKvListInfo().get(0);
                                            DisplayImageOptions options = AppApplication.getOptions(9, getActivity());
                                            AppApplication.getImageLoader().displayImage(topic.getImage(), ivAd, options);
                                            // Replaces the placeholder, so a tap now opens
                                            // adWebActivity with the entry's link, name and image;
                                            // the link travels under the same key string as the
                                            // request's method path.
                                            ivAd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), adWebActivity.class);
                                                    intent.putExtra("show/kv/getKv", topic.getLink());
                                                    intent.putExtra("name", topic.getName());
                                                    intent.putExtra("img", topic.getImage());
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            // An empty list turns the click into a no-op and hides
                                            // the banner's parent view, which removes the whole ad
                                            // area instead of leaving an empty image.
                                            ivAd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                            ((View) ivAd.getParent()).setVisibility(View.GONE);
                                        }
                                        break;
                                }


                            } else if (requestCheck(obj.getRetcode())) {
                                showMsg(obj.getMsg());
                            } else if (requestLogOut(obj.getRetcode())) {
                                logout();
                            } else {
                                showMsg(getString(R.string.method_Error));
                            }
                        }
                    } catch (Exception e) {
                        showMsgForServer();
                    }


                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Intent intent2 = new Intent(getActivity(), CalculatorList.class);
            intent2.putExtra("calWhat", v.getId());
            startActivity(intent2);
        } else {
            Intent intent = new Intent(getActivity(), Calculator.class);
            intent.putExtra("calWhat", v.getId());
            startActivity(intent);
        }
    }
}
