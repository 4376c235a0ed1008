// Stand-in for the cloud speech SDK's init listener (com.iflytek.cloud): code 0 means ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
