/*
 * Bundles a popup window, its content view and a flag string in one object; nothing is set at
 * construction, so each field stays null until its setter runs.
 */
package com.obnobex.restaurant.andr.event;

import android.view.View;

import com.example.zhouwei.library.CustomPopWindow;

public class BottomPopWindowEvent {
    private CustomPopWindow popWindow;
    private View contentView;
    private String flag;

    public CustomPopWindow getPopWindow() {
        return popWindow;
    }

    public void setPopWindow(CustomPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
