/*
 * Holds a content id, device details and DRM names, and renders itself as JSON through Gson. The
 * no-argument toString keeps field names as declared, while the overload lets a caller pick a
 * naming policy, such as UPPER_CAMEL_CASE turning contentId into ContentId.
 */
package com.Obletra.ObletraMediaPlayer.Models;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class ContentDeviceDetails
{
    private int contentId;
    private DeviceInfo deviceInfo;
    private List<String> supportedDrms;

    @Override
    public String toString(){
        return toString(FieldNamingPolicy.IDENTITY);
    }

    public String toString(FieldNamingPolicy fieldNamingPolicy){
        // A new Gson is built on every call. With Gson's default settings, null fields such as an
        // unset supportedDrms are left out of the output.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNamingPolicy).create();
        return gson.toJson(this);
    }

    public ContentDeviceDetails(){}

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public List<String> getSupportedDrms() {
        return supportedDrms;
    }

    public void setSupportedDrms(List<String> supportedDrms) {
        this.supportedDrms = supportedDrms;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
