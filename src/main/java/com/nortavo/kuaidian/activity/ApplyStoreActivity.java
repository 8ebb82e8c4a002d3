/*
 * Form for applying to open a store: when the submit button is tapped, name, phone and address are
 * posted with the user's token to UrlCenter.APPLYSHOP. No field is validated. Any parsed response
 * is treated as success, showing a toast and closing the screen.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ApplyStoreActivity extends BaseActivity {

	private TextView mAppNameVersion;

	private EditText editTextName;

	private EditText editTextPhone;

	private EditText editTextAdd;

	private Button apply_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applystore);
		init();
	}

	private void init() {
		initActionBar();
		actionBarView.getBack().setVisibility(View.VISIBLE);
		actionBarView.setTitleText("申请开店");
		// Views are looked up by id here instead of through ViewUtils injection, so this must run
		// after setContentView.
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextAdd = (EditText) findViewById(R.id.editTextAdd);
		apply_submit = (Button) findViewById(R.id.apply_submit);
		apply_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("apply", "click");
				updateRequest();
			}
		});
	}

	private void updateRequest() {
		Type type = new TypeToken<BaseModel>() {
		}.getType();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Without a token the tap does nothing visible. The token is added before
		// encryptionForPost so it is part of the transformed map.
		if (getToken() != null) {
			paramMap.put("token", getToken());
			paramMap.put("name", editTextName.getText().toString());
			paramMap.put("phone", editTextPhone.getText().toString());
			paramMap.put("address", editTextAdd.getText().toString());
			paramMap = encryptionForPost(paramMap, UrlCenter.APPLYSHOP);
			addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.APPLYSHOP, type, paramMap, new Response.Listener<BaseModel>() {
				@Override
				public void onResponse(BaseModel response) {
					showToastShort("提交成功");
					finish();
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// An error keeps the screen open, so the form can be submitted again.
					showToastShort(error.getMessage());
				}
			}), null);
		}
	}

}
