/*
 * Models a single device with plain getters and setters for identity, firmware, network, sync and
 * schedule data. Only id, mac and name travel through a Parcel, so every other field comes back at
 * its default after unparcelling. fromJson builds a list of devices from a server response with a
 * "list" array, filling a subset of fields and leaving the rest at their defaults.
 */
package com.pelralia.sanxing.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable{
    
    private static final String TAG = "Device";
    
    private String url;
    private String newVersion;
    private int id;
    private String mac;
    private String authCode;
    private String deviceType;
    private String companyCode;
    private String name;
    private String deviceLocation;
    private String imageName;
    private int type;
    private boolean localConnect;
    private boolean isFirmwareVersion;
    private float firmwareVersion;
    private int lockStatus;
    private String addressCode;
    private int orderNumber;
    /**
     * Defaults to STATUS_FALSE (0). The constant is declared further down, which works because it
     * is a compile-time static constant.
     */
    private int isNewDevice = STATUS_FALSE;
    private int interval;
    private String currentVersion;
    private String ip;
    private int operationType;
    private int isSynch;
    private int isDeleted;
    private long lastOperation;
    /**
     * Plain flag with no logic here; it defaults to false, and nothing in this class ever sets it
     * except the setter.
     */
    private boolean responsed;
    private int infraredKeySquency;
    private String infraredFormatId;
    private boolean isShowDeviceName = false;

    /**
     * Read and written only through the getIsFirmwareVersion and setIsFirmwareVersion pair. It is
     * independent of the firmwareVersion number.
     */
    public boolean getIsFirmwareVersion() {
        return isFirmwareVersion;
    }
    public void setIsFirmwareVersion(boolean isFirmwareVersion) {
        this.isFirmwareVersion = isFirmwareVersion;
    }
    public float getFirmwareVersion() {
        return firmwareVersion;
    }
    public void setFirmwareVersion(float firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getDeviceLocation() {
        return deviceLocation;
    }
    public void setDeviceLocation(String deviceLocation) {
        this.deviceLocation = deviceLocation;
    }
    public boolean isShowDeviceName() {
        return isShowDeviceName;
    }
    public void setShowDeviceName(boolean isShowDeviceName) {
        this.isShowDeviceName = isShowDeviceName;
    }
    public boolean isResponsed() {
        return responsed;
    }
    
    public void setResponsed(boolean responsed) {
        this.responsed = responsed;
    }
    private boolean isWaitForSwitch;
    /**
     * Marks the int-valued "false" state, used as the starting value of isNewDevice.
     */
    private static final int STATUS_FALSE = 0;
    
    public boolean getIsWaitForSwitch() {
        return isWaitForSwitch;
    }

    public void setIsWaitForSwitch(boolean isWaitForSwitch) {
        this.isWaitForSwitch = isWaitForSwitch;
    }
    
    public boolean isLocalConnect() {
        return localConnect;
    }
    
    public void setLocalConnect(boolean localConnect) {
        this.localConnect = localConnect;
    }
    
    public String getAddressCode() {
        return addressCode;
    }
    
    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }
    public int getOrderNumber() {
        return orderNumber;
    }
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
    public int getIsNewDevice() {
        return isNewDevice;
    }
    public void setIsNewDevice(int isNewDevice) {
        this.isNewDevice = isNewDevice;
    }
    /**
     * Returns the stored list reference itself, which stays null until a setter is called; neither
     * constructor nor fromJson fills it.
     */
    public List<TimeSwitcher> getTimeSwitcherList() {
        return timeSwitcherList;
    }
    public void setTimeSwitcherList(List<TimeSwitcher> timeSwitcherList) {
        this.timeSwitcherList = timeSwitcherList;
    }
    public List<CountDown> getCountDownList() {
        return countDownList;
    }
    public void setCountDownList(List<CountDown> countDownList) {
        this.countDownList = countDownList;
    }
    /**
     * Like the other list getters, this is null unless setAntiThiefList was called. A parcelled
     * copy loses it.
     */
    public List<AntiThief> getAntiThiefList() {
        return antiThiefList;
    }

    public void setAntiThiefList(List<AntiThief> antiThiefList) {
        this.antiThiefList = antiThiefList;
    }

    public EnergyParameter getEnergyParameter() {
        return energyParameter;
    }
    public void setEnergyParameter(EnergyParameter energyParameter) {
        this.energyParameter = energyParameter;
    }
    /**
     * Defaults to false and is not set by fromJson or the parcel constructor.
     */
    public boolean isOnline() {
        return online;
    }
    
    public boolean getIsCheckBoxChecked() {
        return isCheckBoxChecked;
    }
    
    public void setIsCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getCompanyCode() {
        return companyCode;
    }
    
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    /**
     * Starts false through the field initializer at the bottom of the field list.
     */
    public boolean getIsOpen() {
        return isOpen;
    }
    public void setIsOpen(boolean isOpen){
        this.isOpen = isOpen;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getAuthCode() {
        return authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getLockStatus() {
        return lockStatus;
    }
    
    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public int getInterval() {
        return interval;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getCurrentVersion() {
        return currentVersion;
    }
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
    public String getNewVersion() {
        return newVersion;
    }
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
    
    public int getOperationType() {
        return operationType;
    }
    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
    public int getIsSynch() {
        return isSynch;
    }
    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }
    public int getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
    public long getLastOperation() {
        return lastOperation;
    }
    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }
    public int getInfraredKeySquency() {
        return infraredKeySquency;
    }
    public void setInfraredKeySquency(int infraredKeySquency) {
        this.infraredKeySquency = infraredKeySquency;
    }
    public String getInfraredFormatId() {
        return infraredFormatId;
    }
    public void setInfraredFormatId(String infraredFormatId) {
        this.infraredFormatId = infraredFormatId;
    }

    /**
     * These fields sit after the accessors but are ordinary instance fields initialised before any
     * constructor body runs.
     */
    private List<TimeSwitcher> timeSwitcherList;
    private List<CountDown> countDownList;
    private EnergyParameter energyParameter;
    private boolean online;
    private boolean isOpen = false;
    private boolean isCheckBoxChecked = false;
    private List<AntiThief> antiThiefList;
    
    /**
     * Leaves every field at its default. fromJson uses it and then sets fields one by one.
     */
    public Device(){
        
    }
   
    /**
     * Used by CREATOR, so a device rebuilt from a parcel has only these three fields set.
     */
    public Device(int id, String mac, String name) {
        this.id = id;
        this.mac = mac;
        this.name = name;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three values are written, in the order int, String, String that
        // createFromParcel reads back. Lists, flags, versions and codes are not carried.
        dest.writeInt(id);
        dest.writeString(mac);
        dest.writeString(name);
    }
    
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>(){

        @Override
        public Device createFromParcel(Parcel source) {
            // Arguments are read left to right, matching the write order id, mac, name.
            return new Device(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
        
    };

    /**
     * Expects an object whose "list" array holds device objects. For
     * {"list":[{"macAddress":"A1","deviceName":"Lamp","type":2}]} the result is one device with
     * mac "A1", name "Lamp", type 2, with the absent string fields empty, lastOperation 0 and id
     * 0. If isEmptyJson reports the text empty, or "list" is missing, the result is an empty list.
     * The result is never null.
     */
    public static List<Device> fromJson(String json){
        List<Device> list = new ArrayList<Device>();
        boolean empty = StringUtil.isEmptyJson(json);
        try{
            if(!empty){
                JSONObject jo = new JSONObject(json);
                // optJSONArray gives null rather than throwing when "list" is absent or is not an
                // array, which the next check handles.
                JSONArray ja = jo.optJSONArray("list");
                if(ja != null){
                    for(int i=0; i<ja.length(); i++){
                        // jo is reused for each element. getJSONObject throws if an element is not
                        // an object, and because devices are added one at a time, the catch then
                        // returns the ones parsed before it. For example, if the second of three
                        // elements is a number, the list holds one device.
                        jo = ja.getJSONObject(i);
                        Device device = new Device();
                        device.setMac(jo.optString("macAddress"));
                        device.setCompanyCode(jo.optString("companyCode"));
                        device.setDeviceType(jo.optString("deviceType"));
                        device.setAuthCode(jo.optString("authCode"));
                        device.setName(jo.optString("deviceName"));
                        device.setImageName(jo.optString("imageName"));
                        // The server's "label" key fills deviceLocation, and "deviceName" fills
                        // name above.
                        device.setDeviceLocation(jo.optString("label"));
                        device.setType(jo.optInt("type"));
                        device.setLastOperation(jo.optLong("lastOperation"));
                        list.add(device);
                    }
                }
            }
        }catch(JSONException e) {
            // Malformed text that fails in the JSONObject constructor also ends here. The error is
            // only logged, and the caller gets whatever was parsed so far.
            Log.e(TAG, e.getMessage(), e);
        }
        return list;
    }
}
