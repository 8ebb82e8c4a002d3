/*
 * A goods category with its id, its name and its sub-categories. The nested SubCategory points
 * back to its parent through fid. SubCategory has a no-argument constructor for reflective
 * creation and a three-argument one for building it in code.
 */
package com.nortavo.kuaidian.model;

import java.util.ArrayList;

/**
 * 商品分类，list holds its sub-categories.
 */
public class GoodsCategory {

    private String id;
    private String name;
    private ArrayList<SubCategory> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubCategory> getList() {
        return list;
    }

    /**
     * 商品子分类，fid is the id of its parent category.
     */
    public static class SubCategory {

        private String id;
        private String name;
        private String fid;

        /**
         * Java drops the implicit no-argument constructor once another constructor exists, so this
         * one keeps no-argument creation possible.
         */
        public SubCategory() {
        }

        /**
         * Builds a sub-category in code; fid holds the id of the parent category whose list
         * contains it.
         */
        public SubCategory(String id, String name, String fid) {
            this.id = id;
            this.name = name;
            this.fid = fid;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFid() {
            return fid;
        }
    }
}
