package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;

/**
 * The title bar of every screen (id toolbar), built from view_action_bar. It holds a centred
 * title, a back button, a left menu (text and image), a right menu (text or an icon background),
 * two right items (search, messages), the home tab's community title, the supermarket tab's
 * search entry and the search screens' keyword field. Only the title shows at first; each screen
 * makes visible what it uses.
 */
public class ActionBarView extends Toolbar {

    /** Home tab: the frame around the community name. */
    public FrameLayout home_title_fl;
    /** Home tab: the community name. */
    public TextView home_title_tv;
    /** Supermarket tab: the search entry. */
    public RelativeLayout title_supermarket_search_rl;
    /** Search screens: the keyword area (field, clear icon, search button). */
    public RelativeLayout title_search_rl;
    public EditText title_search_et;
    /** Search screens: clears the keyword field. */
    public ImageView title_search_ivx;

    private TextView titleText;
    private View back;
    private View leftMenu;
    private TextView leftMenuText;
    private ImageView leftMenuImage;
    private View rightMenu;
    private TextView rightBtn;
    private View lay_right_1;
    private View lay_right_2;
    private ImageView messageIv;

    public ActionBarView(Context context) {
        super(context);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(context).inflate(R.layout.view_action_bar, this, true);
        back = findViewById(R.id.head_back);
        leftMenu = findViewById(R.id.head_lefttmenu_rl);
        leftMenuText = (TextView) findViewById(R.id.head_leftmenu_tv);
        leftMenuImage = (ImageView) findViewById(R.id.head_leftmenu_iv);
        titleText = (TextView) findViewById(R.id.base_toolbar_title);
        home_title_fl = (FrameLayout) findViewById(R.id.title_location_fl);
        home_title_tv = (TextView) findViewById(R.id.home_title_tv);
        rightMenu = findViewById(R.id.ll_head_rightmenu);
        rightBtn = (TextView) findViewById(R.id.head_right_btn);
        lay_right_1 = findViewById(R.id.lay_collection);
        lay_right_2 = findViewById(R.id.lay_share);
        messageIv = (ImageView) findViewById(R.id.head_message_iv);
        messageIv.setBackgroundResource(R.mipmap.message_icon);
        title_supermarket_search_rl = (RelativeLayout) findViewById(R.id.title_supermarket_search_rl);
        title_search_rl = (RelativeLayout) findViewById(R.id.title_search_rl);
        title_search_et = (EditText) findViewById(R.id.title_search_et);
        title_search_ivx = (ImageView) findViewById(R.id.title_search_ivx);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /** The back button; a tap calls the activity's back(View). */
    public View getBack() {
        return back;
    }

    public View getLeftMenu() {
        return leftMenu;
    }

    public TextView getLeftMenuText() {
        return leftMenuText;
    }

    public ImageView getLeftMenuImage() {
        return leftMenuImage;
    }

    public View getRightMenu() {
        return rightMenu;
    }

    /** Sets the right menu's text; its visibility is left to the screen. */
    public void setRightBtnText(String text) {
        rightBtn.setText(text);
    }

    /** Shows a drawable (an icon) as the right menu's button. */
    public void setRightBtnBackground(int resId) {
        rightBtn.setBackgroundResource(resId);
    }

    /** Right item 1: search. */
    public View getLay_right_1() {
        return lay_right_1;
    }

    /** Right item 2: messages (holds getMessageIv()). */
    public View getLay_right_2() {
        return lay_right_2;
    }

    /** The message icon; its background shows whether new messages wait. */
    public ImageView getMessageIv() {
        return messageIv;
    }
}
