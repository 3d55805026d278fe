/*
 * Collects a name, phone and address for a measuring request, shows an ad banner above the form,
 * and posts the request to the server. onCreate wires the views and starts getAd. getAd's response
 * replaces the banner's placeholder click handler with one that opens adWebActivity. Tapping
 * submit runs checkDataComplete and then postApplyRoom. postApplyRoom sends a plain room-measure
 * application, or an assistant application when the launching intent carries an "assistid" extra.
 * On success showDialog sets RESULT_OK and finishes, which lets a launching list screen close as
 * well.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Kvad;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 房间量尺助手
 */
public class ApplyMeasureRoomActiActivity extends AppActivity implements OnClickListener {

    private ImageView mBack;
    private TextView mTitle, mRightText, mSubmit;

    private EditText etName, etPhone, etAddress;
    /**
     * Ad banner. Tapping it first shows a tip, and later opens the ad link once getAd has loaded
     * an entry.
     */
    private ImageView ivAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_apply_measure_room_layout);
        mBack = (ImageView) findViewById(R.id.top_lift_arrow);
        mTitle = (TextView) findViewById(R.id.top_title);
        mRightText = (TextView) findViewById(R.id.top_right_text);

        etName = (EditText) findViewById(R.id.acti_amrl_name_edit);
        etPhone = (EditText) findViewById(R.id.acti_amrl_phone_edit);
        etAddress = (EditText) findViewById(R.id.acti_amrl_address_edit);
        mSubmit = (TextView) findViewById(R.id.top_submit);
        ivAd = (ImageView) findViewById(R.id.ivMainActiAd);
        // The banner is sized to two thirds of the default cover height, so a cover height of 300
        // gives 200; integer division drops any remainder. The cast assumes the banner sits in a
        // LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivAd.getLayoutParams();
        linearParams.height = AppApplication.DEFAULT_COVER_HEIGHT * 2 / 3;
        ivAd.setLayoutParams(linearParams);
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.string086);
        // Placeholder handler that stays active until an ad arrives; the success path in getAd
        // overwrites it with a link handler.
        ivAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsg(getString(R.string.ad_tip));
            }
        });
        getAd("4");
    }

    /**
     * Returns false if any of the three fields is empty after trimming, so input of only spaces,
     * such as "   ", counts as missing.
     */
    private boolean checkDataComplete() {
        if (TextUtils.isEmpty(etName.getText().toString().trim()) || TextUtils.isEmpty(etPhone.getText().toString().trim()) || TextUtils.isEmpty(etAddress.getText().toString().trim()))
            return false;
        return true;
    }

    /**
     * Requests ad entries for the given type as a batch holding one MultiBean with id 1, and fills
     * the banner from the first entry returned. It runs only when netCheck passes; failures and
     * unparsable replies fall back to showMsgForServer.
     */
    public void getAd(String typeStr) {
        if (netCheck()) {
            ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
            Bean bean = new Bean(typeStr);
            MultiBean<Bean> multiBean = new MultiBean<Bean>("show/kv/getKv", bean, getCTime(), 1);
            multiBeans.add(multiBean);
            Net.post(setParam("", "", gson.toJson(multiBeans)), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showMsgForServer();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("" + Utils.byteToString(responseBody));
                    try {
                        // The reply is a list of Response objects matched back to requests by id;
                        // only id 1 is handled, which matches the single request sent. A null
                        // retcode throws on the equals call and is reported through the catch.
                        ArrayList<Response> objs = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<ArrayList<Response>>() {
                        }.getType());
                        for (final Response obj : objs) {
                            if (obj.getRetcode().equals("0")) {
                                switch (obj.getId()) {
                                    case 1: {
                                        // When entries exist, the first one supplies the image and
                                        // the link extras. With an empty list the banner's parent
                                        // container is hidden, so no blank space remains.
                                        if (obj.getKvListInfo().size() > 0) {
                                            final Kvad topic = obj.getKvListInfo().get(0);
                                            DisplayImageOptions options = AppApplication.getOptions(9, ApplyMeasureRoomActiActivity.this);
                                            AppApplication.getImageLoader().displayImage(topic.getImage(), ivAd, options);
                                            ivAd.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(ApplyMeasureRoomActiActivity.this,
                                                            adWebActivity.class);
                                                    intent.putExtra("show/kv/getKv", topic.getLink());
                                                    intent.putExtra("name", topic.getName());
                                                    intent.putExtra("img", topic.getImage());
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            ((View) ivAd.getParent()).setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                }
                            } else if (requestCheck(obj.getRetcode())) {
                                showMsg(obj.getMsg());
                            } else if (requestLogOut(obj.getRetcode())) {
                                logout();
                            } else {
                                showMsg(getString(R.string.string097));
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_lift_arrow:
                finish();
                break;
            case R.id.top_submit:
                // Submission is blocked until all three fields hold text, so postApplyRoom is
                // never reached with an empty field.
                if(checkDataComplete()) {
                    postApplyRoom();
                } else {
                    showMsg(getString(R.string.string075));
                }

                break;
        }
    }

    /**
     * Shows the loading indicator and posts the form with the user token to decorate/apply/index.
     * Both callbacks call dismiss before anything else, so the indicator is cleared on failure and
     * on success alike.
     */
    private void postApplyRoom() {
        if (netCheck()) {
            showLoading();
            // An application through the assistants list names the chosen assistant.
            String assistid = getIntent().getStringExtra("assistid");
            // With no extra the Bean carries the three fields and Action.APP_ROOM_MEASURE. With
            // the extra it also carries assistid and uses Action.APP_ASSISTANT_APPLY.
            Bean bean = assistid == null ? new Bean(getValueEditText(etName), getValueEditText(etPhone), getValueEditText(etAddress), Action.APP_ROOM_MEASURE)
                    : new Bean(getValueEditText(etName), getValueEditText(etPhone), getValueEditText(etAddress), assistid, Action.APP_ASSISTANT_APPLY);
            Net.post("https://www.app-host.example/index.php", setParam2("decorate/apply/index", getToken(), gson.toJson(bean)), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismiss();
                    showMsgForServer();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("login=>" + Utils.byteToString(responseBody));
                    dismiss();
                    try {
                        Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {
                        }.getType());
                        // Only retcode "0" opens the confirmation dialog. A non-zero code matched
                        // by neither requestCheck nor requestLogOut shows nothing here, whereas
                        // getAd shows a generic message for that case.
                        if (obj.getRetcode().equals("0")) {
                            showDialog(getString(R.string.string121));
                        } else if (requestCheck(obj.getRetcode())) {
                            showMsg(obj.getMsg());
                        } else if (requestLogOut(obj.getRetcode())) {
                            logout();
                        }
                    } catch (Exception e) {
                        showMsgForServer();
                    }
                }
            });
        }
    }

    /**
     * Modal confirmation whose only button dismisses the dialog, sets RESULT_OK and finishes.
     * AssistantListActiActivity checks that result to close itself too, so the result has to be
     * set before finish.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.create().show();

    }

}
