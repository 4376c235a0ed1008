// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support.models;

/** The stream a video view asks for; views start on the main stream. */
public enum FunStreamType {
    STREAM_MAIN,
    STREAM_SECONDARY
}
