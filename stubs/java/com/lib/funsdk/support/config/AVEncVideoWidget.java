// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.config;

/** The "AVEnc.VideoWidget" config of a device: the channel title and the time overlay. */
public class AVEncVideoWidget {
    /** The time-title overlay; EncodeBlend true means the time is blended into the video. */
    public static class TitleAttribute {
        public boolean EncodeBlend = true;
    }

    public final TitleAttribute timeTitleAttribute = new TitleAttribute();

    private String channelTitle = "Camera";

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }
}
