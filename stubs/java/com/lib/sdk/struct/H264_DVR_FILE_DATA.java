// Stand-in for the camera device's SDK, which can't be had here: a recorded-file entry, only used
// as a type in listener signatures.
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
