/*
 * Describes one timer entry for an addressed device: its number, on/off flag, validity and open
 * ints, hour, minute, mode and temperature. It is a Parcelable whose writeToParcel and CREATOR
 * follow the nine-argument constructor's parameter order. The checked selection flag is not
 * written, so it comes back false.
 */
package com.pelralia.sanxing.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定时开关的实体类
 */
public class TimeSwitcher implements Parcelable{
    
    private byte num;//定时开关编号
    private boolean checked = false;//是否选择
    private String addresscode;
    private byte flag;//开/关
    private int isValid;
    private int isOpen;//是否开启
    private byte hour;//小时
    private byte minute;//分钟
    private byte mode;  //模式
    private byte temperature;   //温度

    public TimeSwitcher() {
    }

    /**
     * The byte field is widened to int with its sign, so a stored byte above 127 comes back
     * negative. For example, (byte) 200 reads as -56; getTemperature below behaves the same way.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }
    
    
    
    /**
     * CREATOR calls this with nine reads in argument position, so this parameter order is also the
     * parcel order, and a change here needs matching changes in both writeToParcel and CREATOR.
     */
    public TimeSwitcher(byte num,String addresscode,byte flag,int isValid,int isOpen,byte hour,byte minute,byte mode,byte temperature){
        this.num = num;
        this.addresscode = addresscode;
        this.flag = flag;
        this.isValid = isValid;
        this.isOpen = isOpen;
        this.hour = hour;
        this.minute = minute;
        this.mode = mode;
        this.temperature = temperature;
    }

    public String getAddresscode() {
        return addresscode;
    }

    public void setAddresscode(String addresscode) {
        this.addresscode = addresscode;
    }

    public byte getNum() {
        return num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public void setNum(byte num) {
        this.num = num;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<TimeSwitcher> CREATOR = new Creator<TimeSwitcher>() {
        @Override
        public TimeSwitcher createFromParcel(Parcel source) {
            // Reads a byte, a string, a byte, two ints and then four bytes, exactly as
            // writeToParcel writes them. Left-to-right argument evaluation gives each read to the
            // parameter in the same position.
            return new TimeSwitcher(source.readByte(),source.readString(),
                    source.readByte(),source.readInt(),source.readInt(),source.readByte(),source.readByte(),source.readByte(),source.readByte());
        }
        @Override
        public TimeSwitcher[] newArray(int size) {
            return new TimeSwitcher[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the constructor's parameters. Swapping two byte writes, such as
        // hour and minute, would still parse but would put each value in the other field.
        dest.writeByte(num);
        dest.writeString(addresscode);
        dest.writeByte(flag);
        dest.writeInt(isValid);
        dest.writeInt(isOpen);
        dest.writeByte(hour);
        dest.writeByte(minute);
        dest.writeByte(mode);
        dest.writeByte(temperature);
    }
}
