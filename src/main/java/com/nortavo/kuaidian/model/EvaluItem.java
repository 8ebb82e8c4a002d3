/*
 * A rating summary: total is the count held as a string, next to the list of individual comments.
 */
package com.nortavo.kuaidian.model;

import java.util.ArrayList;

/**
 * 评价信息：评价总数和评价列表
 */
public class EvaluItem {

    private String total;
    private ArrayList<CommentList> comment_list;

    public String getTotal() {
        return total;
    }

    public ArrayList<CommentList> getComment_list() {
        return comment_list;
    }
}
