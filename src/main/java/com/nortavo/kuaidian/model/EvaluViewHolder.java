/*
 * Binds one review row in a RecyclerView. The constructor looks up each child view once and fixes
 * both rating bars at five stars. bindViewHolder then fills those views from a CommentList item
 * each time the row is reused. Because holders are recycled, the phone, date and comment views are
 * reset as well as set on each bind. A null item leaves the row showing whatever it held before.
 */
package com.nortavo.kuaidian.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.makeramen.roundedimageview.RoundedImageView;

/**
 * 评价ViewHolder
 *
 */
public class EvaluViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "EvaluViewHolder";
    private static final int RATING_MAX = 5;

    /**
     * Passed to CommonUtils.setRoundedImageView when the avatar is loaded.
     */
    private Context mContext;

    private RoundedImageView imageViewAvator;
    private TextView textViewName;
    private TextView textViewPhone;
    private TextView textViewDate;

    private RatingBar ratingBarSpeed;
    private TextView textViewSpeed;
    private RatingBar ratingBarManner;
    private TextView textViewManner;

    private TextView textViewComment;

    private CommentList evaluItem;

    public EvaluViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        imageViewAvator = (RoundedImageView) itemView.findViewById(R.id.imageViewAvator);
        textViewName = (TextView) itemView.findViewById(R.id.textViewName);
        textViewPhone = (TextView) itemView.findViewById(R.id.textViewPhone);
        textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
        ratingBarSpeed = (RatingBar) itemView.findViewById(R.id.ratingBarSpeed);
        textViewSpeed = (TextView) itemView.findViewById(R.id.textViewSpeed);
        ratingBarManner = (RatingBar) itemView.findViewById(R.id.ratingBarManner);
        textViewManner = (TextView) itemView.findViewById(R.id.textViewManner);
        textViewComment = (TextView) itemView.findViewById(R.id.textViewComment);

        // Setting the star count here overrides any count given in the layout, so both bars use
        // the same scale.
        ratingBarManner.setNumStars(RATING_MAX);
        ratingBarSpeed.setNumStars(RATING_MAX);

    }

    public void bindViewHolder(CommentList evaluItem) {
        if (null != evaluItem) {
            this.evaluItem = evaluItem;
            if (evaluItem != null) {
                 // The holder may have shown another row's number; a row without one shows none.
                 textViewPhone.setText("");
                 if (evaluItem.getUser() != null) {
                     CommonUtils.setRoundedImageView(mContext, imageViewAvator, evaluItem.getUser().getPic());
                     textViewName.setText(evaluItem.getUser().getNickname());
                     // A null or empty nickname replaces the text just set with the placeholder
                     // meaning no nickname.
                     if (evaluItem.getUser().getNickname() == null || "".equals(evaluItem.getUser().getNickname())) {
                         textViewName.setText("暂无昵称");
                     }
                     // Logs the displayed name at error level on every bind.
                     Log.e(TAG, "textViewName == " + textViewName.getText());

                     if ((evaluItem != null) && !TextUtils.isEmpty(evaluItem.getUser().getMobile())) {
                         // Masks the middle of the number by keeping the first three characters
                         // and everything from index 7 on, so 12345678901 becomes 123****8901.
                         String number = evaluItem.getUser().getMobile().substring(0, 3)
                                 + "****" + evaluItem.getUser().getMobile().substring(7);
                         textViewPhone.setText(number);
                     }
                 }

                // A create_time of "0" is treated as unset and shows no date. Other values are
                // parsed as a long for getTimeFromSec.
                if (!TextUtils.isEmpty(evaluItem.getCreate_time()) && !"0".equals(evaluItem.getCreate_time()))
                    textViewDate.setText(CommonUtils.getTimeFromSec(Long.parseLong(evaluItem.getCreate_time())));
                else
                    textViewDate.setText("");

                // Both ratings arrive as strings and are parsed to ints before they become the
                // bars' progress.
                ratingBarSpeed.setProgress(Integer.parseInt(evaluItem.getPspeed()));
                ratingBarManner.setProgress(Integer.parseInt(evaluItem.getService()));

                // Both branches set visibility, because a recycled holder may have hidden the
                // comment for an earlier row.
                if ((evaluItem.getContent() == null) || (evaluItem.getContent().length() == 0)) {
                    textViewComment.setVisibility(View.GONE);
                } else {
                    textViewComment.setText(evaluItem.getContent());
                    textViewComment.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
