// Stand-in for the camera device's SDK, which can't be had here.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

/** Device list and status events, registered with FunSupport.registerOnFunDeviceListener. */
public interface OnFunDeviceListener {
    void onDeviceListChanged();

    void onDeviceStatusChanged(FunDevice funDevice);

    void onDeviceAddedSuccess();

    void onDeviceAddedFailed(Integer errCode);

    void onDeviceRemovedSuccess();

    void onDeviceRemovedFailed(Integer errCode);

    void onAPDeviceListChanged();

    void onLanDeviceListChanged();
}
