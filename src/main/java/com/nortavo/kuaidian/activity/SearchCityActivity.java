/*
 * Lets the user look up communities by keyword and hands the one they pick back to the main
 * screen. Every non-empty edit of the action-bar search field stores the text in keyWord and sends
 * a search request at once. The reply replaces the list shown by CommunityAdapter and switches
 * between the list and the no-result text. The adapter reports a pick through handler, which opens
 * MainActivity; it raises the main-screen refresh flag when the message's what is 1 and passes on
 * the "first" marker this screen was started with.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.RequestQueue;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.toolbox.Volley;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.CommunityAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.BadgeView;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.LocationDistrict;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchCityActivity extends BaseActivity {
    @ViewInject(R.id.search_goods_no_result_textview)
    private TextView search_goods_no_result_textview;
    @ViewInject(R.id.search_goods_recycler_view)
    private RecyclerView search_goods_recycler_view;
    private CommunityAdapter mCommunityAdapter;
    private TextView mNoResultTextView;
    @ViewInject(R.id.badgeView)
    private BadgeView badgeView;
    @ViewInject(R.id.imageViewCart)
    private ImageView imageViewCart;
    /**
     * Holds the last non-empty search text. Clearing the field does not reset it, because the
     * watcher only writes it when text is present.
     */
    String keyWord = "";
    private ArrayList<LocationDistrict> mCommunityList = new ArrayList<>();
    /**
     * Set when the launching intent's "data" extra is "first", and passed on unchanged to
     * MainActivity by handler.
     */
    private boolean isFirst = false;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        // Injection must run before init(), which uses the injected views. requestQueue is only
        // created after init(), so nothing inside init() may reach search().
        ViewUtils.inject(this);
        init();
        requestQueue = Volley.newRequestQueue(this);

    }

    private void init() {
        initActionBar();
        Intent intent = getIntent();
        String str = intent.getStringExtra("data");
        // Putting the constant first means a missing extra (null) simply does not match.
        if ("first".equals(str)) {
            isFirst = true;
        }
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.title_search_rl.setVisibility(View.VISIBLE);
        actionBarView.title_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field only hides the clear button: no request is sent and the last
                // results stay on screen.
                if (TextUtils.isEmpty(s.toString())) {//关键字为空
                    actionBarView.title_search_ivx.setVisibility(View.GONE);
                } else {
                    actionBarView.title_search_ivx.setVisibility(View.VISIBLE);
                    keyWord = s.toString();
                    // Each keystroke that leaves text in the field sends its own request, so
                    // typing "abc" sends three, for "a", "ab" and "abc".
                    search();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        actionBarView.title_search_ivx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             //取消
                // Setting empty text goes back through onTextChanged with an empty string, which
                // hides this button.
                actionBarView.title_search_et.setText("");
            }
        });
        imageViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a flag asking the main screen to open its cart, then closes this screen.
                OperationsReturnToMainActivity.setReturnToCart(true);
                SearchCityActivity.this.finish();
            }
        });
        // The adapter starts with the same list object and this handler; later results are pushed
        // in with setList.
        mCommunityAdapter = new CommunityAdapter(this, mCommunityList, handler);
        search_goods_recycler_view.setAdapter(mCommunityAdapter);
        search_goods_recycler_view.setLayoutManager(new LinearLayoutManager(SearchCityActivity.this));
    }

    private void search() {
        Type type = new TypeToken<BaseModel<ArrayList<LocationDistrict>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("key", keyWord);
        paramMap.put("lng", "");
        paramMap.put("lat", "");
        // The plain parameters are replaced by the map that encryptionForPost returns for this
        // URL, and that map is what gets posted.
        paramMap = BaseActivity.encryptionForPost(paramMap, UrlCenter.SEARCHCITY);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, UrlCenter.SEARCHCITY, type, paramMap, new Response.Listener<BaseModel<ArrayList<LocationDistrict>>>() {
            @Override
            public void onResponse(BaseModel<ArrayList<LocationDistrict>> response) {
                mCommunityList = response.getData();
                // A reply with no data changes nothing on screen; an empty list switches to the
                // no-result text.
                if (mCommunityList != null) {
                    mCommunityAdapter.setList(mCommunityList);
                    setViewVisibility(mCommunityList.size() > 0 ? true : false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to a fixed network-error toast when the Volley error carries no
                // message.
                if (TextUtils.isEmpty(error.getMessage())) {
                    showToastShort("网络异常！");
                } else {
                    showToastShort(error.getMessage());
                }
            }
        });
        requestQueue.add(gsonRequest);


    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                OperationsReturnToMainActivity.setNeedToRefreshMain(true);
            }
            Intent intent = new Intent(SearchCityActivity.this, MainActivity.class);
            if (isFirst) {
                intent.putExtra("data", "first");
            }
            startActivity(intent);
        }
    };

    /**
     * 切换无结果提示与列表的显示
     *
     * @param mIsShow 是否有结果
     */
    private void setViewVisibility(boolean mIsShow) {
        // true hides the no-result text and shows the list; false does the reverse, so exactly one
        // of the two is visible.
        if (mIsShow) {
            search_goods_no_result_textview.setVisibility(View.GONE);
            search_goods_recycler_view.setVisibility(View.VISIBLE);
        } else {
            search_goods_no_result_textview.setVisibility(View.VISIBLE);
            search_goods_recycler_view.setVisibility(View.GONE);
        }
    }
}
