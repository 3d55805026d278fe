/*
 * Edits either the user's name or password, chosen by the action extra, and submits the text
 * through postModficationInfo. Name mode starts with the current name filled in, and the submit
 * button is shown only while the field holds text.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.bean.Bean;

public class ModficationInfoActivity extends AppActivity implements TextWatcher, View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mSubmit;
    private EditText mInput;

    private Intent intent;

    private Action action;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modfication_info);

        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.imgBack);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mSubmit = (TextView) findViewById(R.id.tvSubmit);
        mInput = (EditText) findViewById(R.id.etInfo);

        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);

        intent = getIntent();
        action = (Action) intent.getSerializableExtra("action");
        name = intent.getStringExtra("obj");

        // Any action other than USER_MODFICATION_NAME, including a missing extra, is treated as a
        // password change.
        if (action == Action.USER_MODFICATION_NAME) {
            mTitle.setText(R.string.modfication_name);

            mInput.setText(name);
            // The text watcher is registered only at the end of init, so setText above does not
            // trigger it; this check sets the first visibility by hand. In password mode the
            // button keeps its layout visibility until the first edit.
            if (!TextUtils.isEmpty(name)) {
                mSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            mTitle.setText(R.string.modfication_pwd);
        }

        mSubmit.setText(R.string.modfication_submit);

        mInput.addTextChangedListener(this);

        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, hiding submit whenever getValueEditText reports an empty value
        // and showing it again once text returns.
        if (TextUtils.isEmpty(getValueEditText(mInput))) {
            mSubmit.setVisibility(View.GONE);
        } else {
            mSubmit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                toLast(0);
                break;

            case R.id.tvSubmit:
                String value = getValueEditText(mInput);
                Bean bean;

                // The Bean carries the typed value with the matching action constant; the action
                // is also passed to postModficationInfo on its own.
                if (action == Action.USER_MODFICATION_NAME) {
                    bean = new Bean(value, Action.USER_MODFICATION_NAME);
                } else {
                    bean = new Bean(value, Action.USER_MODFICATION_PWD);
                }

                postModficationInfo(bean, action);

                break;

            default:
                break;
        }
    }

    /**
     * Hands the result code back with an intent naming ModficationPersonInfoActivity, then closes;
     * the back button passes 0.
     */
    private void toLast(int result) {
        intent = new Intent(this, ModficationPersonInfoActivity.class);
        setResult(result, intent);
        finish();
    }
}
