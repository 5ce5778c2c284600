/*
 * Plain holder for one navigation entry: the icon text and the label shown in its row.
 */
package com.android.wear.pojo;

public class NavigationListViewItem {
    public String imageRes;
    public String text;
    public NavigationListViewItem(String imageRes,String text){
        this.imageRes=imageRes;
        this.text=text;
    }
}
