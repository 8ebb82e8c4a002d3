package com.nortavo.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows access to {@link android.widget.TextView TextView} based methods. Can
 * use the methods in {@link com.nortavo.handmark.pulltorefresh.library.PullToRefreshBase PullToRefreshBase}
 * to manipulate on all of the Loading Layouts that are shown.
 */
public interface ILoadingLayout {

    /**
     * Set the Text for when the User has Pulled enough to Refresh, but
     * hasn\'t released their finger.
     *
     * @param releaseLabel - CharSequence to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the Text for when the user has not Pulled enough to Refresh. This is
     * usually displayed when the user re-first puts their finger on the
     * Loading View.
     *
     * @param pullLabel - CharSequence to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the CharSequence to display when we're currently Refreshing the data.
     * This is usually displayed just before the {@link PullToRefreshBase.OnRefreshListener} is called.
     *
     * @param refreshingLabel - CharSequence to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the CharSequence to display underneath when last updated,
     *
     * @param label - CharSequence to display
     */
    public void setLastUpdatedLabel(CharSequence label);


    /**
     * Set the Drawable used as the loading image.
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Set the Typeface applied to the label text.
     */
    public void setTextTypeface(Typeface tf);
}
