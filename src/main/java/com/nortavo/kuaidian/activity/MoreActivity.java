/*
 * Menu screen whose four views share one click handler: one opens the about page, one calls the
 * inherited update(false), one opens the feedback page with "data" set to "goods", and one logs
 * the user out. Logout runs a fixed sequence of shared-state changes before closing the screen.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.more_aboutus_rl)
	private RelativeLayout more_aboutus_rl;
	@ViewInject(R.id.more_update_rl)
	private RelativeLayout more_update_rl;
	@ViewInject(R.id.more_feedback_rl)
	private RelativeLayout more_feedback_rl;
	@ViewInject(R.id.me_safelogout_tv)
	private TextView me_safelogout_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Injection must come after setContentView and before setListener, because it fills the
		// annotated fields that setListener dereferences.
		ViewUtils.inject(this);
		initActionBar();
		actionBarView.setTitleText(getResString(R.string.more));
		actionBarView.getBack().setVisibility(View.VISIBLE);
		setListener();

	}

	private void setListener() {
		more_aboutus_rl.setOnClickListener(this);
		more_update_rl.setOnClickListener(this);
		more_feedback_rl.setOnClickListener(this);
		me_safelogout_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.more_aboutus_rl:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.more_update_rl:
			update(false);
			break;
		case R.id.more_feedback_rl:
			intent = new Intent(this, SuggestActivity.class);
			intent.putExtra("data", "goods");
			startActivity(intent);
			break;
		case R.id.me_safelogout_tv:
			// The return flag is set before anything is cleared. The cart is emptied before
			// MainActivity refreshes its cart count so the count reflects the empty cart;
			// MainActivity.getInstance() must return a live instance here.
			OperationsReturnToMainActivity.setReturnToMe(true);
			//清除购物车
			CartManager.getInstance().clear();
			MainActivity.getInstance().onCartNumberRefresh();
			
			// Token and user info are cleared last, then the screen closes.
			setToken(null);
			setUserInfo(null);
			finish();
			break;
		default:
			break;
		}
	}

}
