/*
 * Button for requesting a verification code that, once started, counts down for 60 seconds and
 * stays disabled meanwhile. A click only forwards to the listener; the owner then calls
 * startTickWork, which schedules a TimerTask every second. Because the timer runs on its own
 * thread, each tick posts a message to a main-thread Handler, and tickWork updates the label,
 * informs the listener and calls stopTickWork once the counter reaches zero, restoring the
 * original text and colour.
 */
package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.nortavo.kuaidian.R;

import java.util.Timer;
import java.util.TimerTask;

public class SendValidationButton extends Button {


    private String mEnableString = null;
    private String mDisableString = null;

    private int mEnableColor,mDisableColor;

    private static final int DISABLE_TIME = 60;
    // 循环计数器
    private int mDisableTime = DISABLE_TIME;
    /**
     * False while a countdown runs; it stops startTickWork from scheduling a second task and
     * blocks click forwarding.
     */
    private boolean mClickable = true;
    private SendValidateButtonListener mListener = null;
    private Timer mTimer = null;
    private TimerTask mTask = null;
    /**
     * Bound to the main looper because ticks arrive on the Timer's background thread and the view
     * may only be changed on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tickWork();
                    break;
                default:
                    break;
            }
        }
    };

    public SendValidationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEnableString = context.getString(R.string.login_get_code);
        mDisableString = context.getString(R.string.login_resend_code);
        mEnableColor = context.getResources().getColor(R.color.t999999);
        mDisableColor = context.getResources().getColor(R.color.text_view_grey);
        initView();
    }


    private void initTimer() {
        mTimer = new Timer();
    }

    private void initTimerTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };
    }

    private void initView() {
        setText(mEnableString);
        setTextColor(mEnableColor);
        initTimer();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mClickable) {
                    mListener.onClickSendValidateButton();
                }
            }
        });
    }

    private void tickWork() {
        // The post-decrement shows the value before counting down: the first tick shows 60 and
        // leaves 59, the sixtieth shows 1 and leaves 0, which ends the countdown.
        setText(mDisableString + "(" + mDisableTime-- + ")" + "");
        setEnabled(false);
        setTextColor(mDisableColor);
        if (mListener != null) {
            mListener.onTick();
        }
        if (mDisableTime <= 0) {
            stopTickWork();
        }
    }

    public void setListener(SendValidateButtonListener listener) {
        mListener = listener;
    }

    public void startTickWork() {
        if (!mClickable) {
            return;
        } else {
            mClickable = false;
        }
        initTimerTask();
        // A delay of 0 makes the first tick immediate, with later ones every 1000 ms. A new
        // TimerTask is built for each start because a cancelled task cannot be scheduled again.
        mTimer.schedule(mTask, 0, 1000);
    }

    public void stopTickWork() {
        // Cancels only the task; the Timer stays for the next start, and the counter, label,
        // colour and clickability return to their starting values.
        mTask.cancel();
        mTask = null;
        mDisableTime = DISABLE_TIME;
        setText(mEnableString);
        setTextColor(mEnableColor);
        setEnabled(true);
        mClickable = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the screen is gone: end the timer's thread
        mTimer.cancel();
    }

    public interface SendValidateButtonListener {

        /**
         * called when the button is clicked while it is clickable
         */
        public void onClickSendValidateButton();

        /**
         * action per second
         */
        public void onTick();
    }

}
