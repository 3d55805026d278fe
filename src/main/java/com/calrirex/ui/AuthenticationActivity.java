/*
 * Shows a user's authentication profile (name, job, company, city, phone and remark) and submits
 * it in edit mode. The "page" extra picks the mode. PERSONAL_HOMEPAGE shows the ManagerInfo from
 * the "obj" extra with every field disabled, and other pages prefill from the stored UserInfo.
 * Only MODFICATION_PERSON_INFO shows submit and opens the job and city selectors. Job and city
 * appear as display names from the application's key-to-name maps; onTransfer records picked keys,
 * and checkSubmit maps the displayed names back to keys before posting.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.ManagerInfo;
import com.calrirex.db.UserInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AuthenticationActivity extends AppActivity implements View.OnClickListener,
        SelectorFragment.OnTransferSelectorValue {

    private ImageView mBack;
    private TextView mTitle, mSubmit, mJob, mCity;
    private EditText mName, mCompany, mTel, mRemark;

    /**
     * Class taken from the "clazz" extra, used as the target of the intent returned when going
     * back.
     */
    private Class clazz;
    private ManagerInfo mBean;
    private Intent intent;
    private Page page;
    private UserInfo info;
    private String job, name, company, city, tel, remark;
    private SelectorFragment fragment;

    /**
     * Key-to-name maps from the application: the keys are what gets posted, and the names are what
     * the TextViews show.
     */
    private LinkedHashMap<String, String> mapJobs;
    private LinkedHashMap<String, String> mapCitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_layout);
        mapJobs = app.getMapJob();
        mapCitys = app.getMapCity();
        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.top_lift_arrow);
        mTitle = (TextView) findViewById(R.id.top_title);
        mSubmit = (TextView) findViewById(R.id.top_right_text);
        mJob = (TextView) findViewById(R.id.sex_text);
        mCity = (TextView) findViewById(R.id.phone_number);
        mName = (EditText) findViewById(R.id.real_name_text);
        mCompany = (EditText) findViewById(R.id.company_text);
        mTel = (EditText) findViewById(R.id.pri_e_mail);
        mRemark = (EditText) findViewById(R.id.introduction_text);
        info = getUserInfo();
        intent = getIntent();
        page = (Page) intent.getSerializableExtra("page");
        clazz = (Class) intent.getSerializableExtra("clazz");
        if (page == Page.PERSONAL_HOMEPAGE) {
            mName.setEnabled(false);
            mJob.setEnabled(false);
            mCompany.setEnabled(false);
            mCity.setEnabled(false);
            mTel.setEnabled(false);
            mRemark.setEnabled(false);
            mBean = (ManagerInfo) intent.getSerializableExtra("obj");
            mName.setText(mBean.getName());
            // An actor of 0 leaves the job blank. Otherwise the actor number becomes a string key,
            // so 3 looks up "3". The city is shown only when its key exists in the map.
            if (null != mapJobs && 0 != mBean.getActor()) {
                mJob.setText(mapJobs.get(Integer.toString(mBean.getActor())));
            }

            mCompany.setText(mBean.getCompany());
            if (null != mapCitys && mapCitys.containsKey(mBean.getCity())) {
                mCity.setText(mapCitys.get(mBean.getCity()));
            }

            mTel.setText(mBean.getTel());
            mRemark.setText(mBean.getRemark());
        } else {
            // The stored profile is copied only when its actor is non-zero; with 0 every field
            // stays empty for entry.
            if (0 != info.getActor()) {
                mName.setText(info.getAuerbachName());
                mJob.setText(mapJobs.get(Integer.toString(info.getActor())));
                mCompany.setText(info.getAuerbachCompany());
                if (!TextUtils.isEmpty(info.getAuerbachCity())) {
                    mCity.setText(mapCitys.get(info.getAuerbachCity()));
                }

                mTel.setText(info.getAuerbachTel());
                mRemark.setText(info.getAuerbachRemark());
            }
        }
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.string019);
        mSubmit.setText(R.string.string111);
        if (page == Page.MODFICATION_PERSON_INFO) {
            mSubmit.setVisibility(View.VISIBLE);
        }
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mJob.setOnClickListener(this);
        mCity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_lift_arrow:
                // Going back returns RESULT_CANCELED together with an intent naming clazz.
                intent = new Intent(this, clazz);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.top_right_text:
                checkSubmit();
                break;
            case R.id.sex_text:
                showFragment(SelectorFragment.SelectorType.JOB);
                break;
            case R.id.phone_number:
                showFragment(SelectorFragment.SelectorType.CITY);
                break;

        }
    }

    /**
     * Reads the four text fields and derives the job and city keys from the displayed names. It
     * posts only when job, name, company, city and tel are all non-empty; remark may be empty.
     */
    private void checkSubmit() {
        name = getValueEditText(mName);
        company = getValueEditText(mCompany);
        tel = getValueEditText(mTel);
        remark = getValueEditText(mRemark);

        String value;
        Set<Map.Entry<String, String>> set;
        Iterator<Map.Entry<String, String>> entrys;
        Map.Entry<String, String> entry;

        // Reverse lookup in which the first entry, in insertion order, whose name equals the shown
        // text wins: with {"1"->"A","2"->"B"} and shown text "B", job becomes "2". If no name
        // matches, job keeps its earlier value from onTransfer or a previous submit, or stays
        // null.
        set = mapJobs.entrySet();
        entrys = set.iterator();
        value = mJob.getText().toString();
        while (entrys.hasNext()) {
            entry = entrys.next();
            if (entry.getValue().equals(value)) {
                job = entry.getKey();
                break;
            }
        }

        value = mCity.getText().toString();
        set = mapCitys.entrySet();
        entrys = set.iterator();
        while (entrys.hasNext()) {
            entry = entrys.next();
            if (entry.getValue().equals(value)) {
                city = entry.getKey();
                break;
            }
        }

        if (TextUtils.isEmpty(job) || TextUtils.isEmpty(name) || TextUtils.isEmpty(company)
                || TextUtils.isEmpty(city) || TextUtils.isEmpty(tel)
                ) {
            showMsg(getString(R.string.string075));
        } else {


            // The job key wraps an inner Bean that holds the other fields, and both levels use
            // Action.USER_AUTHENTICATION.
            postModficationInfo(new Bean(job, new Bean(city, name, tel, company, remark, Action.USER_AUTHENTICATION)), Action.USER_AUTHENTICATION);

        }

    }

    /**
     * Selectors open only in edit mode, so taps on job and city are ignored on the read-only and
     * other pages. init receives this activity as the OnTransferSelectorValue that gets the pick.
     */
    private void showFragment(SelectorFragment.SelectorType type) {
        if (page == Page.MODFICATION_PERSON_INFO) {
            fragment = new SelectorFragment();
            fragment.show(getSupportFragmentManager(), "selector");
            fragment.init(this, type);
        }
    }

    /**
     * Stores the picked key and shows its name; checkSubmit later re-derives the key from that
     * shown name.
     */
    @Override
    public void onTransfer(String key, String value, SelectorFragment.SelectorType type) {
        switch (type) {
            case JOB:
                job = key;
                mJob.setText(value);
                break;
            case CITY:
                city = key;
                mCity.setText(value);
                break;
        }
    }

}
