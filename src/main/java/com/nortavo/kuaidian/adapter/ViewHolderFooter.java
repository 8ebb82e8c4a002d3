/*
 * Footer row of a RecyclerView: bindViewHoler makes the whole row open the supermarket section
 * through the MainActivity instance.
 */
package com.nortavo.kuaidian.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortavo.kuaidian.activity.MainActivity;

public class ViewHolderFooter extends RecyclerView.ViewHolder {
    View view;


    public ViewHolderFooter(View itemView) {
        super(itemView);
        view=itemView;
    }

    /**
     * Sets a fresh listener on each call, so binding again replaces the previous one.
     */
    public void bindViewHoler(){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            MainActivity.getInstance().onEnterSupermarket();


            }
        });

    }
}
