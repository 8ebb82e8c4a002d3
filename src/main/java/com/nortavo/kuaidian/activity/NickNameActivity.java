/*
 * Lets the signed-in user edit their nickname: the field is pre-filled from stored user info, the
 * button colour follows whether the trimmed text is blank, and tapping the button validates and
 * posts the new name. On success it sets the refresh flag, returns the name to the caller under
 * "data" with result code 1, and closes. Nothing is sent when validation fails or no token is
 * stored.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NickNameActivity extends BaseActivity {
	@ViewInject (R.id.nick_name_edittext)
    EditText mNickNameEditTextView;
	@ViewInject (R.id.nick_name_modify_button)
	Button mModifyButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		initActionBar();
        actionBarView.setTitleText("修改昵称");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        
        // The field is pre-filled only when user info, its user and a non-empty nickname all
        // exist; otherwise it keeps its layout default.
        String nickNameStr=null;
		if(getUserInfo()!=null&&getUserInfo().getUser()!=null)
       	nickNameStr = getUserInfo().getUser().getNickname();
		if(nickNameStr!=null&&!nickNameStr.isEmpty()){
			mNickNameEditTextView.setText(nickNameStr);
		}
		
		mNickNameEditTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框不为空时
				if (!mNickNameEditTextView.getText().toString().trim()
						.equals("")) {
					mModifyButton.setBackgroundResource(R.drawable.button_green);
					mModifyButton.setTextColor(getResources().getColor(
							R.color.whole_white));

				} else {
					mModifyButton.setBackgroundResource(R.drawable.button_grey);
					mModifyButton.setTextColor(getResources().getColor(
							R.color.whole_white));

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mModifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			//修改用户昵称
				updateRequest();	
			}
		});
	}
	/**
	 * Returns the trimmed text when it has 1 to 7 characters, otherwise shows a toast and returns
	 * "NG". For example "  abcdefgh " trims to 8 characters, so the too-long toast is shown and
	 * "NG" comes back.
	 */
	private String checkValidation() {
		String nickNameResult = "NG";
		String nickNameStr = mNickNameEditTextView.getText().toString().trim();
		if (nickNameStr.length() > 7) {
			showToastShort("昵称不能超过7个字");
		} else if (nickNameStr.length() < 1) {
			showToastShort("昵称不能少于1个字");

		} else {
			nickNameResult = nickNameStr;
		}
		return nickNameResult;
	}
	/**
	 * 修改昵称网络连接
	 */
	private void updateRequest() {
		String nickNameStr;
		if ("NG".equals(checkValidation()))// 昵称不合格
		{
		} else {
			Type responseType = new TypeToken<BaseModel>() {
			}.getType();

			HashMap postParams = new HashMap();
			// The second call repeats the same check; it already passed, so no toast appears and
			// the same trimmed text is returned.
			nickNameStr = checkValidation();

			// The new nickname is sent under the key "account".
			postParams.put("account", nickNameStr);

			// Without a token no request is built and the user gets no message.
			if (getToken() != null) {
				postParams.put("token", getToken());

				// The plain map is passed through encryptionForPost and only the returned map is
				// posted.
				HashMap encryedPostParams = encryptionForPost(postParams,
						UrlCenter.UPDATENICKNAME);
				GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(
						Request.Method.POST, UrlCenter.UPDATENICKNAME,
						responseType, encryedPostParams,
						new Response.Listener<BaseModel>() {

							@Override
							public void onResponse(BaseModel response) {
								showToastShort("修改成功");
								OperationsReturnToMainActivity.setNeedToRefresh(true);
								Intent date = new Intent();
								date.putExtra("data", nickNameStr);  
								// Result code 1 with the new name under "data" is what the caller
								// receives.
								NickNameActivity.this.setResult(1, date);  //通过Intent返回的一个参数
								finish();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A failure only shows the Volley error message; the screen stays
								// open for another try.
								showToastShort(error.getMessage());
							}
						});
				addToRequestQueue(request, null);
			}
		}
	}

}
