/*
 * Enumerates input-device events with numeric codes and converts between those codes and the enum
 * constants. A map built from every constant's code backs contains and intToEnum. A second table
 * translates another code set onto the same constants' codes. For parceling, constants are written
 * and read by ordinal rather than by code.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VREventType implements Parcelable {

    None(0),

    DeviceConnected(100),

    DeviceDisconnected(101),

    DeviceStatusUpdate(102),

    IpdUpdate(105),

    DeviceSuspend(106),

    DeviceResume(107),

    ButtonPressed(200),

    ButtonUnpressed(201),

    TouchTapped(202),

    TouchUntapped(203),

    BatteryStatus_Update(30004),

    ChargeStatus_Update(30005),

    DeviceErrorStatus_Update(30006),

    BatteryTemperatureStatus_Update(30007),

    TouchpadSwipe_LeftToRight(30014),

    TouchpadSwipe_RightToLeft(30015),

    TouchpadSwipe_DownToUp(30016),

    TouchpadSwipe_UpToDown(30017);

    private final int type;

    VREventType(int value) {
        this.type = value;
    }

    /**
     * Filled in the static block below from every constant, so codes must stay unique or later
     * constants overwrite earlier ones.
     */
    private static Map<Integer, VREventType> map = new HashMap<Integer, VREventType>();

    static {
        for (VREventType legNo : VREventType.values()) {
            map.put(legNo.type, legNo);
        }
    }

    /**
     * Keys belong to an alternative code numbering; each value is the constant that code stands
     * for.
     */
    private static Map<Integer, VREventType> mNewEventType = new HashMap<Integer, VREventType>();
    static {
        mNewEventType.put(2000, DeviceConnected);
        mNewEventType.put(2001, DeviceDisconnected);
        mNewEventType.put(2002, DeviceStatusUpdate);
        mNewEventType.put(2005, IpdUpdate);
        mNewEventType.put(2003, DeviceSuspend);
        mNewEventType.put(2004, DeviceResume);
        mNewEventType.put(3000, ButtonPressed);
        mNewEventType.put(3001, ButtonUnpressed);
        mNewEventType.put(3002, TouchTapped);
        mNewEventType.put(3003, TouchUntapped);
        mNewEventType.put(2007, BatteryStatus_Update);
        mNewEventType.put(2008, ChargeStatus_Update);
        mNewEventType.put(2009, DeviceErrorStatus_Update);
        mNewEventType.put(2010, BatteryTemperatureStatus_Update);
        mNewEventType.put(3004, TouchpadSwipe_LeftToRight);
        mNewEventType.put(3005, TouchpadSwipe_RightToLeft);
        mNewEventType.put(3006, TouchpadSwipe_DownToUp);
        mNewEventType.put(3007, TouchpadSwipe_UpToDown);
    }

    /**
     * Translates a code from the alternative numbering to this enum's code and passes unknown
     * values through unchanged: 2000 gives 100 (DeviceConnected), 3004 gives 30014, and 100 stays
     * 100.
     */
    public static int getNewEventType(int type) {
        return (mNewEventType.containsKey(type)) ? mNewEventType.get(type).type : type;
    }

    public static boolean contains(int eventType) {
        return map.containsKey(eventType);
    }

    /**
     * Returns null for codes with no constant, such as 2000 before translation.
     */
    public static VREventType intToEnum(int n) {
        return map.get(n);
    }

    public int getValue() {
        return type;
    }

    public static final Parcelable.Creator<VREventType> CREATOR = new Parcelable.Creator<VREventType>() {
        @Override
        public VREventType createFromParcel(Parcel source) {
            // Reads the ordinal written by writeToParcel, so both sides must share the same
            // constant order; an out-of-range value throws ArrayIndexOutOfBoundsException.
            return VREventType.values()[source.readInt()];
        }

        @Override
        public VREventType[] newArray(int size) {
            return new VREventType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
