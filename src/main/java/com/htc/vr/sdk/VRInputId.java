/*
 * Enumerates controller inputs with numeric ids and maps each input to a bit, so a set of inputs
 * can travel as one int. getInputIdFlag picks an input's bit, containInputIdFlag tests for it, and
 * getInputIdsFromFlags expands a mask into a list of inputs. Id lookups use a map built from every
 * constant, and parceling uses the ordinal.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum VRInputId implements Parcelable{

    System(0),
    Menu(1),
    Grip(2),

    VRInputId_Volume_Up(7),
    VRInputId_Volume_Down(8),
    Digital_Trigger(9),

    Touchpad(16),
    Trigger(17);

    private final int id;
    private static final String TAG = "VRInputId";

    VRInputId(int value) {
        this.id = value;
    }

    /**
     * Built from every constant's id in the static block; an unknown id makes intToEnum return
     * null.
     */
    private static Map<Integer, VRInputId> map = new HashMap<Integer, VRInputId>();

    /**
     * The Touchpad, Trigger and Digital_Trigger bits combined, 16|32|64 = 112; used for any input
     * without its own bit.
     */
    public static final int DefaultFlag = 1 << 4 | 1 << 5 | 1 << 6;
    public static final int MenuFlag = 1 << 0;
    public static final int GripFlag = 1 << 1;
    public static final int VRInputId_Volume_UpFlag = 1 << 2;
    public static final int VRInputId_Volume_DownFlag = 1 << 3;
    public static final int TouchpadFlag = 1 << 4;
    public static final int TriggerFlag = 1 << 5;
    public static final int DigitalTriggerFlag = 1 << 6;
    /**
     * All seven bits, 127.
     */
    public static final int MaxFlag = DigitalTriggerFlag | GripFlag | MenuFlag | VRInputId_Volume_UpFlag | VRInputId_Volume_DownFlag | TriggerFlag | TouchpadFlag;

    static {
        for (VRInputId legNo : VRInputId.values()) {
            map.put(legNo.id, legNo);
        }
    }

    public static boolean contains(int eventType) {
        return map.containsKey(eventType);
    }

    public static VRInputId intToEnum(int n) {
        return map.get(n);
    }

    public int getValue() {
        return id;
    }

    /**
     * Only System reaches the default branch, so it gets DefaultFlag rather than a bit of its own.
     */
    public static int getInputIdFlag(VRInputId inputId) {
        int eventFlag ;
        switch (inputId) {
            case Menu:
                eventFlag = MenuFlag;
                break;
            case Grip:
                eventFlag = GripFlag;
                break;
            case VRInputId_Volume_Up:
                eventFlag = VRInputId_Volume_UpFlag;
                break;
            case VRInputId_Volume_Down:
                eventFlag = VRInputId_Volume_DownFlag;
                break;
            case Touchpad:
                eventFlag = TouchpadFlag;
                break;
            case Trigger:
                eventFlag = TriggerFlag;
                break;
            case Digital_Trigger:
                eventFlag = DigitalTriggerFlag;
                break;
            default:
                eventFlag = DefaultFlag;
                break;
        }

        return eventFlag;
    }

    /**
     * True when any bit of the input's flag is set. For System that means any of bits 16, 32 or
     * 64, so a mask of 32 contains both Trigger and System.
     */
    public static boolean containInputIdFlag(int eventFlag, VRInputId id) {
        int currentEnumFlag = getInputIdFlag(id);
        return (eventFlag & currentEnumFlag) != 0 ? true : false;
    }

    /**
     * Checks the inputs in a fixed order and never adds System. For example, 33 (1|32) gives
     * [Menu, Trigger], 127 gives the seven other inputs, and 0 gives an empty list.
     */
    public static List<VRInputId> getInputIdsFromFlags(int eventFlags) {
        List<VRInputId> inputIds = new ArrayList<VRInputId>();
        if (containInputIdFlag(eventFlags, VRInputId.Menu)) {
            inputIds.add(VRInputId.Menu);
        }
        if (containInputIdFlag(eventFlags, VRInputId.Grip)) {
            inputIds.add(VRInputId.Grip);
        }
        if (containInputIdFlag(eventFlags, VRInputId.VRInputId_Volume_Up)) {
            inputIds.add(VRInputId.VRInputId_Volume_Up);
        }
        if (containInputIdFlag(eventFlags, VRInputId.VRInputId_Volume_Down)) {
            inputIds.add(VRInputId.VRInputId_Volume_Down);
        }
        if (containInputIdFlag(eventFlags, VRInputId.Touchpad)) {
            inputIds.add(VRInputId.Touchpad);
        }
        if (containInputIdFlag(eventFlags, VRInputId.Trigger)) {
            inputIds.add(VRInputId.Trigger);
        }
        if (containInputIdFlag(eventFlags, VRInputId.Digital_Trigger)) {
            inputIds.add(VRInputId.Digital_Trigger);
        }
        return inputIds;
    }

    public static final Parcelable.Creator<VRInputId> CREATOR = new Parcelable.Creator<VRInputId>() {
        public VRInputId createFromParcel(Parcel in) {
            // Reads the ordinal written by writeToParcel; out-of-range values throw
            // ArrayIndexOutOfBoundsException.
            return VRInputId.values()[in.readInt()];
        }

        public VRInputId[] newArray(int size) {
            return new VRInputId[size];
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
