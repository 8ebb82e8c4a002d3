/*
 * Shows a launch image for 2.5 seconds, then opens MainActivity if a store has been saved, or
 * LocationActivity if not. The image comes from launch info cached by an earlier run: a remote
 * picture when its URL is set and marked "Y" for use, otherwise the bundled welcome drawable.
 * While the image shows, initView asks the server for fresh launch info, which is saved for the
 * next start. A background thread meanwhile fetches an IP list and stores its first address in
 * preferences.
 */
package com.nortavo.kuaidian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.LoadModel;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private Handler handler;
	@ViewInject(R.id.img_pic)
	private ImageView img_pic;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		ViewUtils.inject(this);
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		// Launch info cached by an earlier run; when none is cached, the welcome drawable is
		// shown.
		LoadModel loadInfoM=getLoadInfo();
		if(loadInfoM!=null){
			LogUtils.e("imageInfo.getUrl().getUrl() == "+(loadInfoM.getUrl()!=null ? loadInfoM.getUrl().getUrl() : null));
			// All three checks must pass before the remote image is used; a URL marked "N", for
			// example, still shows the welcome drawable.
			if(loadInfoM.getUrl()!=null && !TextUtils.isEmpty(loadInfoM.getUrl().getUrl()) && "Y".equals(loadInfoM.getUrl().getIs_use())){
				// The welcome drawable also serves while loading, for an empty URL and on failure,
				// so the welcome picture stays up until the remote one arrives.
				DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.welcome).showImageForEmptyUri(R.drawable.welcome)
						.showImageOnFail(R.drawable.welcome).cacheInMemory(true).cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888)
						.considerExifParams(true).delayBeforeLoading(200).resetViewBeforeLoading(true).build();
				
				ImageLoader.getInstance().displayImage(loadInfoM.getUrl().getUrl(),img_pic,imageOptions);
				// Every branch ends in initView, so the timer and the requests start whichever
				// image is chosen.
				initView();
			}else{

				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.welcome,img_pic);
				initView();
			}
		}else{
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.welcome,img_pic);
			initView();
		}
	}
	private void initView(){
		// The reply is only stored, and the image above was already picked, so new launch info
		// takes effect on the next start.
		loadInit();
		// getIp does blocking network I/O, which Android does not allow on the main thread, hence
		// the separate thread. Its IOException is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getIp();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The Handler is created on the main thread, so the routing runs there after 2500 ms
		// whether or not the two requests have finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
				if(storeInfo==null){
					openActivity(LocationActivity.class);
					finish();
				}else{
					openActivity(MainActivity.class);
					finish();
				}
			}
		}, 2500);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The JPush SDK is told of each resume and pause of this screen.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void getIp()throws IOException{
// 创建域名解析对象。
		URL url = new URL("http://203.107.1.1/YOUR_ACCOUNT_ID/d?host=app-host.example");
// 创建连接。
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		try {
// 获取请求结果响应码。
			int responseCode = conn.getResponseCode();
			LogUtils.d("responseCode ==  "+responseCode);
			final byte[] buff = new byte[4096];
			// Only a 200 reply is read; any other code stores nothing.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				final InputStream in = conn.getInputStream();
				final DataInputStream dis = new DataInputStream(in);
				final StringBuilder sb = new StringBuilder();
				int len;
				// Reads the whole body in chunks of up to 4096 bytes and joins them into one
				// string.
				while ((len=dis.read(buff)) != -1) {
					sb.append(new String(buff, 0, len));
				}
				Log.d("HttpDNS Demo", "Get result: " + sb.toString());
				try {
					JSONObject jsonObject = new JSONObject(sb.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("ips");
					// An empty "ips" array or unparsable JSON leaves any previously stored address
					// in place.
					if(jsonArray.length()>0){
						String urlIp = jsonArray.get(0).toString();
						LogUtils.e("urlIp == "+urlIp);
						SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_httpdnsip", urlIp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} finally {
			// releases the connection and its input stream, also when reading fails
			conn.disconnect();
		}
	}
	private void loadInit(){
		Type type = new TypeToken<BaseModel<LoadModel>>() {}.getType();
		HashMap<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("plat", "Android");
		// The encrypted map returned for this URL replaces the plain parameters before posting.
		paramMap = BaseActivity.encryptionForPost(paramMap,UrlCenter.APPLOADINIT);
		GsonRequest gsonRequest= new GsonRequest(Request.Method.POST,UrlCenter.APPLOADINIT,type, paramMap,new Response.Listener<BaseModel<LoadModel>>() {
			@Override
			public void onResponse(BaseModel<LoadModel> response) {
				LoadModel loadModel=response.getData();
				LogUtils.e("asd = "+(loadModel.getUrl()!=null ? loadModel.getUrl().getUrl() : null));
				// setLoadInfo stores the model; the next lines read the load-image preference back
				// only to log its URL.
				setLoadInfo(loadModel);
				LoadModel loadInfo=(LoadModel) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_loadimage");
				LogUtils.e("asd11111 = "+(loadInfo.getUrl()!=null ? loadInfo.getUrl().getUrl() : null));
			}
		}, new Response.ErrorListener() {
			// Failures are ignored, so the cached launch info stays as it was.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		addToRequestQueue(gsonRequest, null, false);
	}


}
