/*
 * Carries one anti-theft schedule entry (a flag, a start and a stop time, and an interval) so it
 * can be passed between Android components as a Parcelable. writeToParcel and CREATOR must agree
 * on the field order byte, int, int, byte. The checked field is not written, so a copy rebuilt
 * from a parcel always has checked set to false.
 */
package com.pelralia.sanxing.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class AntiThief implements Parcelable{

    private byte flag;
    private int startTime;
    private int stopTime;
    private byte interval;
    /**
     * Selection state for display only; it stays out of the parcel.
     */
    private boolean checked = false;
    
    public AntiThief() {
    }
    
    public AntiThief(byte flag, int startTime, int stopTime, byte interval) {
        this.flag = flag;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.interval = interval;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public byte getInterval() {
        return interval;
    }

    public void setInterval(byte interval) {
        this.interval = interval;
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(flag);
        dest.writeInt(startTime);
        dest.writeInt(stopTime);
        dest.writeByte(interval);
    }
    
    public static final Parcelable.Creator<AntiThief> CREATOR = new Parcelable.Creator<AntiThief>() {

        @Override
        public AntiThief createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the same order as the
            // writes in writeToParcel.
            return new AntiThief(source.readByte(), source.readInt(), source.readInt(), source.readByte());
        }

        @Override
        public AntiThief[] newArray(int size) {
            return new AntiThief[size];
        }
        
    };
    
}
