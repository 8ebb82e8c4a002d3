/*
 * Lets the user rate an order on delivery speed and on service, each on a five-step rating bar,
 * and add free text. onCreate reads the order code from the intent, binds the annotated views, and
 * init wires the listeners and sets both bars to 3. Pressing submit runs evaluate, which gathers
 * the stored store id, the order code, the token and the form values, encrypts them, and posts
 * them; on success it shows a toast and closes the screen.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 订单评价窗口
 */
public class EvaluationOrderActivity extends BaseActivity {
    @ViewInject(R.id.order_evaluation_speed_ratingBar)
    RatingBar mSpeedRatingBar;
    @ViewInject(R.id.order_evaluation_service_ratingBar)
    RatingBar mServiceRatingBar;

    @ViewInject(R.id.order_evaluation_speed_level)
    TextView mSpeedLevelTextView;
    @ViewInject(R.id.order_evaluation_service_level)
    TextView mServiceLevelTextView;
    @ViewInject(R.id.order_evaluation_other_editText)
    EditText mOtherAdviceEditText;
    @ViewInject(R.id.order_evaluation_submit_button)
    Button mSubmitButton;

    /**
     * Order id from the intent extra "data". It is never null after onCreate because a missing
     * extra becomes an empty string, so "order_id" is always put in the request.
     */
    private String mOrderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluation);
        // Binding must follow setContentView so the @ViewInject fields are filled before init uses
        // them.
        ViewUtils.inject(this);
        mOrderCode = getIntent().getStringExtra("data");
        if (mOrderCode == null) {
            mOrderCode = "";
        }
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("评价");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        // The float rating is truncated to an int, so 2.5 selects the label for 2. Both listeners
        // are attached before the default rating is set below, so that first change can reach them
        // too.
        mSpeedRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                setSpeedLevel((int) rating);
            }
        });
        mServiceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                setServiceLevel((int) rating);
            }
        });
        mSpeedRatingBar.setRating(3);
        mServiceRatingBar.setRating(3);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate();
            }
        });
    }

    /**
     * Maps level 1..5 to entry index-1 of the service label array, so 4 shows entry 3. A level of
     * 0, or one above 5, leaves the label text unchanged.
     */
    private void setServiceLevel(int index) {
        if (index <= 5 && index >= 1) {
            String[] strings = getResources().getStringArray(R.array.order_evaluation_service_level);
            mServiceLevelTextView.setText(strings[index - 1]);
        }
    }

    /**
     * Uses the same 1..5 mapping as setServiceLevel, applied to the speed label array.
     */
    private void setSpeedLevel(int index) {
        if (index <= 5 && index >= 1) {
            String[] strings = getResources().getStringArray(R.array.order_evaluation_speed_level);
            mSpeedLevelTextView.setText(strings[index - 1]);
        }
    }

    /**
     * Without a token it returns without sending anything and without telling the user.
     */
    private void evaluate() {
        Type type = new TypeToken<BaseModel>() {
        }.getType();

        HashMap<String, String> paramMap = new HashMap<>();
        // The store id comes from the StoreInfo saved in preferences under these two keys. The
        // cast requires that entry to be a StoreInfo.
        paramMap.put("mid", ((StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext
                (), "qingsongdian", "sharedpreferences_storeinfo")).getId());
        paramMap.put("order_id", mOrderCode);
        if (getToken() != null) {
            paramMap.put("token", getToken());
            // Ratings are sent as float text, so a rating of 4 is sent as "4.0".
            paramMap.put("pspeed", mSpeedRatingBar.getRating() + "");
            paramMap.put("service", mServiceRatingBar.getRating() + "");
            paramMap.put("content", mOtherAdviceEditText.getText().toString());
            // The map is replaced by its encrypted form, so every parameter has to be added before
            // this call.
            paramMap = encryptionForPost(paramMap, UrlCenter.EVALUATE);
            addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.EVALUATE, type,
                    paramMap,
                    new Response.Listener<BaseModel>() {
                        @Override
                        public void onResponse(BaseModel response) {
                            showToastShort("评价成功！");
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the screen stays open, so the user can submit again.
                    showToastShort(error.getMessage());
                }
            }), null);
        }
    }
}
