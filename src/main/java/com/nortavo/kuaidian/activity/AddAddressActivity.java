/*
 * Screen for entering a new delivery address: the user fills in name, phone and room, and the
 * current community name is shown from shared preferences. The add button runs validation first.
 * Validation shows a dialog for the first missing or malformed field, and only a full pass leads
 * to the network call. A successful POST closes the screen; when it was opened from
 * AddressActivity, that screen's onResume then refetches the list.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.ValidationUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AddAddressActivity extends BaseActivity{
	
	@ViewInject(R.id.address_receiver_name)
	EditText mNameEditText;
	@ViewInject(R.id.address_receiver_phone)
	EditText mPhoneEditText;
	@ViewInject(R.id.address_receiver_community)
	TextView mCommunityTextView;
	@ViewInject(R.id.address_receiver_room)
	EditText mRoomEditText;
	@ViewInject(R.id.address_add_bt)
	private Button address_add_bt;
	
	/**
	 * Set by checkContentNotNull as a side effect; addAddress reads the EditTexts again instead of
	 * these fields.
	 */
	private String mName, mPhone, mRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		initActionBar();
		actionBarView.setTitleText("编辑地址");
		actionBarView.getBack().setVisibility(View.VISIBLE);
		actionBarView.getRightMenu().setVisibility(View.VISIBLE);
		address_add_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(checkContentNotNull())
					addAddress();
			}
		});
		// The community is display only: it comes from the qingsongdian preference file and is not
		// among the parameters addAddress posts.
		String communityName = (String)SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communityname");
		mCommunityTextView.setText(communityName);
	}
	
	private void addAddress() {
		Type type = new TypeToken<BaseModel>() {
		}.getType();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("name", mNameEditText.getText().toString());
		paramMap.put("phone", mPhoneEditText.getText().toString());
		paramMap.put("num", mRoomEditText.getText().toString());
		// Without a stored token nothing is sent and no message is shown. The token goes into the
		// map before encryptionForPost so it is part of the transformed parameters.
		if(getToken() != null){
			paramMap.put("token", getToken());
			paramMap = encryptionForPost(paramMap, UrlCenter.ADDRESS);
			addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.ADDRESS, type, paramMap, new Response.Listener<BaseModel>() {
				@Override
				public void onResponse(BaseModel response) {
					// Any parsed response counts as success here; the response code is not
					// checked, unlike the set-default, delete and update calls in AddressActivity.
					Toast.makeText(AddAddressActivity.this, "地址已保存", Toast.LENGTH_SHORT).show();
					finish();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(AddAddressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}), null);
		}
	}

	private void saveAddress() {
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_name", mName);
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_phone", mPhone);
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_room", mRoom);
	}

	/**
	 * Checks run in order: name present, phone present, phone format via ValidationUtils.isMobile,
	 * room present. The first failure shows its dialog and stops; for example, a filled name with
	 * an empty phone shows the phone prompt and the room is never read. Returns true only when all
	 * four checks pass.
	 */
	private boolean checkContentNotNull(){
		boolean flag = false;
		mName = mNameEditText.getText().toString();
		if(mName == null || mName.equals("")){
			new MaterialDialog.Builder(this)
			.content("请问如何称呼？")
			.show();
		}
		else{
			mPhone = mPhoneEditText.getText().toString();
			if(mPhone == null || mPhone.equals("")){
				new MaterialDialog.Builder(this)
				.content("请留下你的手机号方便我们联系")
				.show();
			}
			else if(!ValidationUtils.isMobile(mPhone)){
				new MaterialDialog.Builder(this)
				.content(getResString(R.string.addressPhoneTips))
				.show();
			}
			else{
				mRoom = mRoomEditText.getText().toString();
				if(mRoom == null || mRoom.equals("")){
					new MaterialDialog.Builder(this)
					.content("请问您是在几号楼几室？")
					.show();
				}
				else
					flag = true;
			}
		}
		return flag;
	}
}
