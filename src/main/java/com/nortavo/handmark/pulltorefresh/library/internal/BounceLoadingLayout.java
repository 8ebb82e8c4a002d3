/*
 * A loading header that starts a bounce view animation on its image when created, plays the
 * image's frame animation once refreshing begins, and clears the bounce on reset. The pull,
 * release and drawable hooks are left empty, so pull progress and the release state change nothing
 * here.
 */
package com.nortavo.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nortavo.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nortavo.kuaidian.R;

public class BounceLoadingLayout extends LoadingLayout {

    private AnimationDrawable animationDrawable;

    public BounceLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        mHeaderImage.startAnimation(bounce);
        // The header image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException. The reference is kept so that refreshing can start it.
        this.animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.ptr_bounce_loading;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {

    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {

    }

    @Override
    protected void pullToRefreshImpl() {

    }

    @Override
    protected void refreshingImpl() {
        animationDrawable.start();
    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected void resetImpl() {
        // Reset only clears the view animation and shows the image again. The frame animation
        // started on refresh is not stopped here.
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderImage.clearAnimation();
    }
}
