/*
 * Stand-in for ShareSDK's OnekeyShare (the share sheet): it shares to no platform. show() shows
 * what would be shared, in a dialog with the title, the text and the url.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Not shown by this stand-in. */
    public void setTitleUrl(String titleUrl) {
    }

    /** Not shown by this stand-in. */
    public void setImageUrl(String imageUrl) {
    }

    /** Not shown by this stand-in. */
    public void setComment(String comment) {
    }

    /** Not shown by this stand-in. */
    public void setSite(String site) {
    }

    /** Not shown by this stand-in. */
    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text + "\n" + url)
                .setPositiveButton("确定", null)
                .show();
    }
}
