package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * VROverlayServiceStatus send package name, class name and status from OverlayService to VRShell,
 * VRShell can know the status of overlay service.
 */

public class VROverlayServiceStatus implements Parcelable {
  private String packageName;
  private String className;
  private Status serviceStatus = Status.VROverlayServiceUnknown;

  /**
   * Constructor of VROverlayServiceStatus
   * @param packageName Overlay service's package name.
   * @param className Overlay service's class name.
   * @param status Overlay service's status.
   */
  public VROverlayServiceStatus(String packageName, String className, Status status) {
    this.packageName = packageName;
    this.className = className;
    this.serviceStatus = status;
  }

  /**
   * @hide
   */
  public enum Status {
    /**
     * Codes 0 to 2 equal the ordinals. writeToParcel sends the ordinal and the parcel constructor
     * decodes it as a code, so the two must stay equal.
     */
    VROverlayServiceStart(0),
    VROverlayServiceStop(1),
    VROverlayServiceUnknown(2);

    private final int status;
    private static Map<Integer, Status> map = new HashMap<Integer, Status>();

    static {
      for (Status value : Status.values()) {
        map.put(value.status, value);
      }
    }

    Status(int status) {
      this.status = status;
    }

    public static Status intToEnumType(int status) {
      // Returns null for a code with no constant. A parcel constructed that way holds a null
      // status.
      return map.get(status);
    }
    public int getStatus() {
      return status;
    }
  }

  /**
   * Gets the class name of the overlay service
   * @return A String containing the class name of a overlay service.
   */
  public String getClassName() {
    return className;
  }

  /**
   * Gets the package name of the overlay service
   * @return A String containing the package name of a overlay service.
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Gets the status of the overlay service
   * @return A VROverlayServiceStatus containing the status of a overlay service.
   */
  public Status getServiceStatus() {
    return serviceStatus;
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
  public static final Creator<VROverlayServiceStatus> CREATOR = new Creator<VROverlayServiceStatus>() {
    @Override
    public VROverlayServiceStatus createFromParcel(Parcel in) {
      return new VROverlayServiceStatus(in);
    }

    @Override
    public VROverlayServiceStatus[] newArray(int size) {
      return new VROverlayServiceStatus[size];
    }
  };

  /**
   * @hide
   */
  protected VROverlayServiceStatus(Parcel in) {
    // Read order must match writeToParcel: package name, class name, then status.
    packageName = in.readString();
    className = in.readString();
    serviceStatus = Status.intToEnumType(in.readInt());
  }

  /**
   * @hide
   */
  @Override
  public void writeToParcel(Parcel dest, int flag) {
    dest.writeString(packageName);
    dest.writeString(className);
    // Sends the ordinal, which is read back through intToEnumType.
    dest.writeInt(serviceStatus.ordinal());
  }
}
