/*
 * Inflates the me screen, wires its entries to onClick and fills it at once through refresh and
 * refreshMessageNum. refresh picks the login or user layout from the host's login state; for a
 * logged-in user it first shows the user info the host holds, then asks the server with the token
 * and stores and shows the answer. Entries that need a login go through the host's
 * openActivityForIsLogin, and a nickname edited in NickNameActivity comes back through
 * onActivityResult. The host must be a BaseActivity and may implement OnMeInteractionListener for
 * the home entry.
 */
package com.nortavo.kuaidian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.AddressActivity;
import com.nortavo.kuaidian.activity.ApplyStoreActivity;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.MoreActivity;
import com.nortavo.kuaidian.activity.NickNameActivity;
import com.nortavo.kuaidian.activity.OrderListActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.im.IMActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.User;
import com.nortavo.kuaidian.model.UserModel;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The "me" tab. Logged out it offers the login; logged in it shows the user of /User/getUser
 * (kept with BaseActivity.setUserInfo), the unread message count and the entries to the user's screens.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Marks the NickNameActivity result in onActivityResult.
     */
    private static final int REQUEST_NICKNAME = 1;

    /**
     * Null when the host doesn't implement the listener; the home entry then does nothing.
     */
    private OnMeInteractionListener mListener;
    private View localView;
    private View loginLayout;
    private View userLayout;
    private RoundedImageView avatarImageView;
    private TextView nicknameTextView;
    private TextView mobileTextView;
    private TextView messageNumTextView;

    public interface OnMeInteractionListener {
        void onEnterHome();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A failed cast is caught, leaving mListener null rather than failing the attach.
            mListener = (OnMeInteractionListener) activity;
        } catch (ClassCastException e) {
            // the host activity may not implement the listener
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        localView = inflater.inflate(R.layout.fragment_me, container, false);
        loginLayout = localView.findViewById(R.id.me_login_layout);
        userLayout = localView.findViewById(R.id.me_user_layout);
        avatarImageView = (RoundedImageView) localView.findViewById(R.id.me_avatar_imageview);
        nicknameTextView = (TextView) localView.findViewById(R.id.me_nickname_textview);
        mobileTextView = (TextView) localView.findViewById(R.id.me_mobile_textview);
        messageNumTextView = (TextView) localView.findViewById(R.id.me_message_num_textview);
        // Every id here must exist in fragment_me, as each view found gets this fragment as its
        // click listener.
        int[] entries = {R.id.me_login_button, R.id.me_nickname_textview, R.id.me_orders_layout, R.id.me_message_layout,
                R.id.me_address_layout, R.id.me_applystore_layout, R.id.me_more_layout, R.id.me_home_layout};
        for (int id : entries) {
            localView.findViewById(id).setOnClickListener(this);
        }
        // Both are public and return at once while the views are missing, so they fill the screen
        // here once the views exist.
        refresh();
        refreshMessageNum();
        return localView;
    }

    private BaseActivity host() {
        // The cast fails if the host isn't a BaseActivity.
        return (BaseActivity) getActivity();
    }

    /** Shows the login offer or the user, asking the server for the user anew. */
    public void refresh() {
        if (localView == null) {
            return;
        }
        if (!host().isLogin()) {
            loginLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            return;
        }
        loginLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        // The held user shows at once while the request runs; showUser skips a null model, so the
        // old text stays.
        showUser(host().getUserInfo());
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("token", host().getToken());
        // The token map goes through BaseActivity.encryptionForGet, and its result is appended to
        // the GETUSERINFO URL.
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETUSERINFO);
        // The TypeToken keeps the generic type so Gson can parse the BaseModel<UserModel> reply.
        Type type = new TypeToken<BaseModel<UserModel>>() {
        }.getType();
        host().addToRequestQueue(new GsonRequest<BaseModel<UserModel>>(Request.Method.GET, UrlCenter.GETUSERINFO + params, type,
                new Response.Listener<BaseModel<UserModel>>() {
                    @Override
                    public void onResponse(BaseModel<UserModel> response) {
                        // The reply may arrive after the fragment has left its activity, when
                        // host() would be null.
                        if (getActivity() == null) {
                            return;
                        }
                        // The fresh user is stored in the host as well as shown.
                        host().setUserInfo(response.getData());
                        showUser(response.getData());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    host().showToastShort(error.getMessage());
                }
            }
        }), null, false);
    }

    private void showUser(UserModel userModel) {
        if (userModel == null || userModel.getUser() == null) {
            return;
        }
        User user = userModel.getUser();
        nicknameTextView.setText(user.getNickname());
        mobileTextView.setText(user.getMobile());
        CommonUtils.setRoundedImageView(getActivity(), avatarImageView, user.getPic());
    }

    /** The count of unread chat messages, hidden at none. */
    public void refreshMessageNum() {
        if (messageNumTextView == null) {
            return;
        }
        // The unread count from the chat library's EMChatManager; zero hides the badge.
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        messageNumTextView.setText(String.valueOf(count));
        messageNumTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows a newly chosen avatar picture; without one the user's own picture stays. */
    public void refreshAvtar(Uri uri) {
        if (uri != null && avatarImageView != null) {
            avatarImageView.setImageURI(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login, nickname and more open directly; orders, messages, addresses and the store
            // application go through openActivityForIsLogin.
            case R.id.me_login_button:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.me_nickname_textview:
                startActivityForResult(new Intent(getActivity(), NickNameActivity.class), REQUEST_NICKNAME);
                break;
            case R.id.me_orders_layout:
                host().openActivityForIsLogin(OrderListActivity.class, null);
                break;
            case R.id.me_message_layout:
                host().openActivityForIsLogin(IMActivity.class, null);
                break;
            case R.id.me_address_layout:
                host().openActivityForIsLogin(AddressActivity.class, null);
                break;
            case R.id.me_applystore_layout:
                host().openActivityForIsLogin(ApplyStoreActivity.class, null);
                break;
            case R.id.me_more_layout:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
            case R.id.me_home_layout:
                if (mListener != null) {
                    mListener.onEnterHome();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new nickname comes in the "data" extra; without it nothing changes.
        if (requestCode == REQUEST_NICKNAME && data != null && data.getStringExtra("data") != null) {
            nicknameTextView.setText(data.getStringExtra("data"));
            UserModel userModel = host().getUserInfo();
            if (userModel != null && userModel.getUser() != null) {
                // The held model is changed in place and then stored again with setUserInfo.
                userModel.getUser().setNickname(data.getStringExtra("data"));
                host().setUserInfo(userModel);
            }
        }
    }
}
