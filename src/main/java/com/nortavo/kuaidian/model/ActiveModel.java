/*
 * Holds two lists of ActiveDataModel, active and huodong, behind plain accessors. Being
 * Serializable, it can be stored or passed whole as long as ActiveDataModel is serializable too.
 */
package com.nortavo.kuaidian.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveModel  implements Serializable{
    private ArrayList<ActiveDataModel > active;
    private ArrayList<ActiveDataModel > huodong;

    public ArrayList<ActiveDataModel> getActive() {
        return active;
    }

    public void setActive(ArrayList<ActiveDataModel> active) {
        this.active = active;
    }

    public ArrayList<ActiveDataModel> getHuodong() {
        return huodong;
    }

    public void setHuodong(ArrayList<ActiveDataModel> huodong) {
        this.huodong = huodong;
    }


}
