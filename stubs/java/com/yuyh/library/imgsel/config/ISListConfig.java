// Stand-in for the image selector library's ISListConfig: the picker's settings, made by its Builder.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {
    public boolean multiSelect;
    public boolean rememberSelected;
    public int btnBgColor;
    public int btnTextColor;
    public int statusBarColor;
    public int backResId;
    public String title;
    public int titleColor;
    public int titleBgColor;
    public int aspectX, aspectY, outputX, outputY;
    public boolean needCrop;
    public boolean needCamera;
    public int maxNum = 1;

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean value) { config.multiSelect = value; return this; }

        public Builder rememberSelected(boolean value) { config.rememberSelected = value; return this; }

        public Builder btnBgColor(int color) { config.btnBgColor = color; return this; }

        public Builder btnTextColor(int color) { config.btnTextColor = color; return this; }

        public Builder statusBarColor(int color) { config.statusBarColor = color; return this; }

        public Builder backResId(int resId) { config.backResId = resId; return this; }

        public Builder title(String title) { config.title = title; return this; }

        public Builder titleColor(int color) { config.titleColor = color; return this; }

        public Builder titleBgColor(int color) { config.titleBgColor = color; return this; }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder needCrop(boolean value) { config.needCrop = value; return this; }

        public Builder needCamera(boolean value) { config.needCamera = value; return this; }

        public Builder maxNum(int value) { config.maxNum = value; return this; }

        public ISListConfig build() { return config; }
    }
}
