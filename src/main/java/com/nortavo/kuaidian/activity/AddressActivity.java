/*
 * Lists the user's saved addresses and lets them set a default, delete or edit one in place, or
 * open AddAddressActivity to add another. The list is fetched in onResume, so it refreshes after
 * returning from the add screen. Row actions reach this screen through the Handler given to
 * AddressAdapter: the message's what code picks the action and its obj names the address, which is
 * kept in editAddressModel. Editing takes two steps. An ADDRESS_EDIT message enters edit mode and
 * records the row view, and the next tap on the action bar's right button reads that row,
 * validates it and posts the update. Each successful server change triggers a fresh list fetch.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.AddressAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.AddressBaseModel;
import com.nortavo.kuaidian.model.AddressModel;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.ValidationUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址编辑界面
 */
public class AddressActivity extends BaseActivity{
	/**
	 * Message.what codes the handler dispatches on; public so code outside this class can build
	 * the messages.
	 */
	public final static int ADDRESS_SETDEFAULT = 1;
	public final static int ADDRESS_DELETE = 2;	
	public final static int ADDRESS_EDIT = 3;
	/**
	 * Replaced wholesale by each list response, so the adapter gets new data through setDataList,
	 * not through this initial list instance.
	 */
	private ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
	/**
	 * True between an ADDRESS_EDIT message and the next right-button tap; it decides whether that
	 * tap saves the edit or opens the add screen.
	 */
	private boolean isEdit = false;
	private AddressAdapter addressAdapter;
	/**
	 * The address named by the last handler message. A message with a null obj keeps the previous
	 * value, so its action applies to the address recorded earlier.
	 */
	private AddressModel editAddressModel = null;
	/**
	 * Row view captured on ADDRESS_EDIT; the save tap reads the edited name, phone and room from
	 * its EditTexts.
	 */
	private View editItem;
	@ViewInject(R.id.address_recyclerview)
	private RecyclerView address_recyclerview;
	@ViewInject(R.id.address_add_bt)
	private Button address_add_bt;
	
	@ViewInject(R.id.address_null_ll)
	private LinearLayout address_null_ll;
	
	private String mName, mPhone, mRoom;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				editAddressModel = (AddressModel)msg.obj;
			}
			switch (msg.what) {
			case ADDRESS_SETDEFAULT:
				setDefaultAddress(editAddressModel);
				break;
			case ADDRESS_DELETE:
				deleteAddress(editAddressModel);
				break;
			case ADDRESS_EDIT:
				isEdit = true;
				// While editing, the right button switches from add to save; its click handler
				// switches the label back.
				actionBarView.setRightBtnText(getResString(R.string.save));
				// arg1 is the row's adapter position
				editItem = address_recyclerview.getLayoutManager().findViewByPosition(msg.arg1);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		getAddressList();

	}
	
	private void init(){
		initActionBar();
		actionBarView.setTitleText("编辑地址");
		actionBarView.getBack().setVisibility(View.VISIBLE);
		actionBarView.setRightBtnText(getResString(R.string.addNew));
		actionBarView.getRightMenu().setVisibility(View.VISIBLE);
		
		actionBarView.getRightMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is reset before branching, so leaving edit mode restores the add label
				// even when the save is rejected by validation.
				actionBarView.setRightBtnText(getResString(R.string.addNew));
				if(isEdit == true){
					isEdit = false;
					addressAdapter.setEdited(false);
					// With no address recorded, the tap only leaves edit mode.
					if(editAddressModel != null){
						String nameString = ((EditText)editItem.findViewById(R.id.address_receiver_name)).getText().toString();
						String phoneString = ((EditText)editItem.findViewById(R.id.address_receiver_phone)).getText().toString();
						String roomString = ((EditText)editItem.findViewById(R.id.address_receiver_room)).getText().toString();
						// A phone failing isMobile only shows a toast; the model keeps its values and
						// nothing is sent.
						if(!ValidationUtils.isMobile(phoneString)){
							showToastShort(getResString(R.string.addressPhoneTips));
						}else{
						// The model is changed in place before the empty-field check, so the list
						// keeps these values even when no update is sent.
						editAddressModel.setName(nameString);
						editAddressModel.setPhone(phoneString);
						editAddressModel.setNum(roomString);
						
						LogUtils.e("receive name =="+((EditText)editItem.findViewById(R.id.address_receiver_name)).getText().toString());
							if(checkContentNotNull(nameString, phoneString, roomString))
								updateAddress(editAddressModel);
						}
					}
				}else {
					// Outside edit mode the right button does the same as the add button below.
					Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
					startActivity(intent); 
				}
			}
		});
		
		address_add_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
				startActivity(intent);
			}
			
		});
		// The adapter receives the handler, which is how row actions reach handleMessage.
		addressAdapter = new AddressAdapter(AddressActivity.this,addressList ,handler);
        address_recyclerview.setAdapter(addressAdapter);
        address_recyclerview.setLayoutManager(new LinearLayoutManager(this));
	}
	
	/**
	 * Fetches the list with the token encoded into the URL by encryptionForGet, although the
	 * request method is POST. With no token no request is made.
	 */
	private void getAddressList(){
		Type type = new TypeToken<BaseModel<AddressBaseModel>>(){}.getType();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if(getToken() != null){
			paramMap.put("token", getToken());
			String params = encryptionForGet(paramMap, UrlCenter.ADDRESS);
			addToRequestQueue(new GsonRequest<BaseModel<AddressBaseModel>>(Request.Method.POST, UrlCenter.ADDRESS+
					params, type, new Response.Listener<BaseModel<AddressBaseModel>>() {

				@Override
				public void onResponse(BaseModel<AddressBaseModel> response) {
					AddressBaseModel addressBaseModel = response.getData();
					if(addressBaseModel != null){
						addressList = addressBaseModel.getAddress();
						// A single address is stored as the contact details in preferences, under
						// the same keys setDefaultAddress writes.
						if(addressList.size() == 1){
							saveAddress(addressList.get(0));
						}
						// An empty list hides the RecyclerView; a non-empty one shows it again.
						if(addressList.size() > 0){
							address_recyclerview.setVisibility(View.VISIBLE);
						}
						else{
							address_recyclerview.setVisibility(View.GONE);
						}
						addressAdapter.setDataList(addressBaseModel);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(AddressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					
				}
			}),null);
		}
	}
	
	/**
	 * Posts the address id to MADDRESS. Only a response code of "0" reloads the list, stores this
	 * address as the contact in preferences and confirms; other codes are ignored without a
	 * message.
	 */
	private void setDefaultAddress(final AddressModel model){
		if(model != null){
			Type type = new TypeToken<BaseModel>(){}.getType();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			if(getToken() != null){
				paramMap.put("token", getToken());
				paramMap.put("id", model.getId());
				paramMap = encryptionForPost(paramMap, UrlCenter.MADDRESS);
				addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.MADDRESS, type, paramMap, new Response.Listener<BaseModel>() {
					@Override
					public void onResponse(BaseModel response) {
						if(response.getCode().equals("0")){
							getAddressList();
							saveAddress(model);
							showToastShort("设置成功");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(AddressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}),null);
			}
		}
	}
	
	/**
	 * Deletes by id. On code "0" the list is refetched instead of the row being removed locally,
	 * so the screen shows the server's state.
	 */
	private void deleteAddress(AddressModel addressModel){
		if(addressModel != null){
			Type type = new TypeToken<BaseModel>(){}.getType();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			if(getToken() != null){
				paramMap.put("token", getToken());
				paramMap.put("id", addressModel.getId());
				paramMap = encryptionForPost(paramMap, UrlCenter.DELEADDRESS);
				addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.DELEADDRESS, type, paramMap, new Response.Listener<BaseModel>() {
					@Override
					public void onResponse(BaseModel response) {
						if(response.getCode().equals("0")){
							getAddressList();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(AddressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						
					}
				}),null);
			}
		}
	}

	/**
	 * Sends the id with the edited name, phone and num; the model already holds these values from
	 * the save tap.
	 */
	private void updateAddress(AddressModel addressModel){
		if(addressModel != null){
			Type type = new TypeToken<BaseModel>(){}.getType();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			if(getToken() != null){
				paramMap.put("token", getToken());
				paramMap.put("id", addressModel.getId());
				paramMap.put("name", addressModel.getName());
				paramMap.put("phone", addressModel.getPhone());
				paramMap.put("num", addressModel.getNum());
				paramMap = encryptionForPost(paramMap, UrlCenter.UPDATENADDRESS);
				addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.UPDATENADDRESS, type, paramMap, new Response.Listener<BaseModel>() {
					@Override
					public void onResponse(BaseModel response) {
						if(response.getCode().equals("0")){
							getAddressList();
							showToastShort("更新成功");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error the rows are redrawn from the models, which
						// already carry the unsaved edits.
						addressAdapter.notifyDataSetChanged();
						Toast.makeText(AddressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						
					}
				}),null);
			}
		}
	}
	/**
	 * Stores the address's name, phone and num as the user's contact details in the qingsongdian
	 * preference file.
	 */
	private void saveAddress(AddressModel addressModel) {
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_name", addressModel.getName());
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_phone", addressModel.getPhone());
		SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
				"user_contact_room", addressModel.getNum());
	}
	
	/**
	 * TextUtils.isEmpty treats null and "" alike. Checks run name, phone, room, and only the first
	 * missing field gets a dialog. The caller has already checked the phone format before this
	 * runs.
	 */
	private boolean checkContentNotNull(String name, String phone, String room){
		boolean flag = false;
		if(TextUtils.isEmpty(name)){
			new MaterialDialog.Builder(this)
			.content("请问如何称呼？")
			.show();
		}else if(TextUtils.isEmpty(phone)){
			new MaterialDialog.Builder(this)
			.content("请留下你的手机号方便我们联系")
			.show();
		}else if(TextUtils.isEmpty(room)){
			new MaterialDialog.Builder(this)
			.content("请问您是在几号楼几室？")
			.show();
		}else
			flag = true;
		
		return flag;
	}

	
}
