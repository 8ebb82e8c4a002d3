/*
 * Collects feedback text and posts it to the feedback endpoint. The "data" intent extra becomes
 * the feedback type, and a null extra is turned into an empty string so that the parameter is
 * always a string. Clicking the submit button builds token, type and content parameters and passes
 * them through encryptionForPost. It then queues a POST whose success toasts and closes the
 * screen, while a failure toasts the error message.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseActivity {

    private EditText editTextFeedback;
    private Button btnSubmit;

    /**
     * Feedback type sent as the "type" parameter. It is set once in onCreate from the launching
     * intent and is never null after that.
     */
    private String tagStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        tagStr = this.getIntent().getStringExtra("data");
        if(tagStr == null){
            tagStr = "";
        }

        // init must run after setContentView, since it looks up views from the inflated layout.
        init();
    }

    /**
     * 初始化view
     */
    private void init(){
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("意见反馈");
        actionBarView.setRightBtnText("发送");

        editTextFeedback = (EditText) findViewById(R.id.editTextFeedback);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRequest();
            }
        });
    }

    /**
     * 提交意见反馈
     */
    private void updateRequest(){

        Type mType = new TypeToken<BaseModel>(){}.getType();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // With no token nothing is sent and the click has no visible effect. The text is read at
        // click time, so empty content is posted as an empty string.
        if (getToken() != null) {
            paramsMap.put("token", getToken());
            paramsMap.put("type", tagStr);
            paramsMap.put("content", editTextFeedback.getText().toString());
            // The map is replaced by what encryptionForPost returns for this URL, so the request
            // carries that map rather than the three raw entries.
            paramsMap = encryptionForPost(paramsMap, UrlCenter.ADDFEEDBACK);
            GsonRequest request = new GsonRequest<BaseModel>(Request.Method.POST,UrlCenter.ADDFEEDBACK,mType,paramsMap,
                    new Response.Listener<BaseModel>() {
                        @Override
                        public void onResponse(BaseModel response) {
                            showToastShort("提交成功");
                            finish();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToastShort(error.getMessage());
                }
            });
            addToRequestQueue(request,null);
        }
    }
}
