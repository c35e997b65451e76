/*
 * Lists the four activity states an overlay can report, each with an int code, and lets them
 * travel in a Parcel. A lookup map built once turns a code back into a state, while parceling
 * writes and reads the ordinal; both agree because the codes 0 to 3 follow declaration order.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRActivityStatus implements Parcelable {
	ON_RESUME(0), ON_PAUSE(1), ON_DESTROYED(2), ON_UNKNOWN(3);

	private final int value;
	private VRActivityStatus(int value) {
		this.value = value;
	}

	private static Map<Integer, VRActivityStatus> map = new HashMap<Integer, VRActivityStatus>();

	/**
	 * Returns null for any code other than 0 to 3.
	 */
	public static VRActivityStatus intToEnumType(int value) {
		return map.get(value);
	}

	static {
        for (VRActivityStatus enumObj : VRActivityStatus.values()) {
        	map.put(enumObj.getValue(), enumObj);
        }
    }
	
	public int getValue() {
		return value; 
    }
	
	public static final Parcelable.Creator<VRActivityStatus> CREATOR = new Parcelable.Creator<VRActivityStatus>() {
        @Override
        public VRActivityStatus createFromParcel(Parcel inParcel) {
            // An int outside 0 to 3 makes this array index throw ArrayIndexOutOfBoundsException.
            return values()[inParcel.readInt()];
        }

        @Override
        public VRActivityStatus[] newArray(int size) {
            return new VRActivityStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(this.ordinal());
    }
}
