/*
 * Holds header state: box visibility flag, box status, announcement text.
 */
package com.nortavo.kuaidian.adapter;

public class InfoHeader{
    public boolean showBox = false;//是否显示叮当盒子
    public int ddboxStatus = -1;//叮当盒子状态
    public String strAnnouncement = ""; //公告
}
