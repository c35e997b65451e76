package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * VROverlayError is an enumeration of the overlay service messages.
 * If an error occurs, it can be from the overlay service framework and overlay,
 * when changing overlay parameters (VROverlayParams or VROverlayLayerParams),
 * this error will be on overlay or overlay servcie framework.
 * When showing, this error will return from the overlay service framework.
 * The two same errors on overlay framework and overlay service framework
 * don't mean anything,
 * just means overlay is not showed.
 */
public enum VROverlayError implements Parcelable {
  None(0),                      /// No errors.
  UnknownOverlay(10),           /// This error will returned when SystemOverlayService. InstallOverlayQueue can't find the ID from all operation requests.
  OverlayUnavailable(11),       /// This error will returned when SystemOverlayService.OverlayList can't find the ID.
  InvalidParameter(20),         /// This error will returned when a parameter is invalid.
  RequestFailed(23),            /// This error will returned when the request is failed.
  OnLowMemory(28),              /// This error will returned when the memory is low.
  ServerBusy(29),               /// This error will returned when the server is busy.
  DeadObjectException(30),      /// This error will returned when the server is disconnect.
  RemoteException(31),          /// This error will returned when sever's service cannot add overlays.
  InvalidView(32);              /// This error will returned when the root view that needs to be used by method  is invalid.

  /**
   * Codes are not contiguous, so getValue() differs from ordinal() for every constant after None.
   */
  private final int error;
  /**
   * Filled once in the static block below. Looking up a code with no constant returns null.
   */
  private static Map<Integer, VROverlayError> map=new HashMap<Integer, VROverlayError>();
  static {
    for(VROverlayError errorId: VROverlayError.values()) {
      map.put(errorId.error, errorId);
    }
  }

  VROverlayError(int error) {
    this.error = error;
  }

  /**
   * @hide
   */
  public static VROverlayError intToEnumType(int error) {
    // Expects an error code such as 23, not an ordinal. An unknown code gives null.
    return map.get(error);
  }

  /**
   * @hide
   */
  public int getValue() {
    return error;
  }

  /**
   * Checks whether there is an error.
   * @return True if error is occurred, false otherwise.
   */
  public boolean hasErrors() {
    // Compares codes, so only None counts as no error.
    return error != VROverlayError.None.getValue();
  }

  /**
   * @hide
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * @hide
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The parcel carries the ordinal, not the error code. createFromParcel indexes values() with
    // it, so reordering or inserting constants changes what a stored parcel decodes to. An int
    // outside the range throws ArrayIndexOutOfBoundsException.
    out.writeInt(this.ordinal());
  }

  /**
   * @hide
   */
  public static final Parcelable.Creator<VROverlayError> CREATOR
      = new Parcelable.Creator<VROverlayError>() {
    @Override
    public VROverlayError createFromParcel(Parcel parcel) {
      return VROverlayError.values()[parcel.readInt()];
    }

    @Override
    public VROverlayError[] newArray(int size) {
      return new VROverlayError[size];
    }
  };
}
