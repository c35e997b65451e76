/*
 * Enum of interaction modes that can cross a Binder boundary as a Parcelable, each also carrying
 * an int code found through fromValue. On the wire the ordinal is sent, not the code, so
 * writeToParcel and CREATOR must keep using the same one.
 */
package app.mivelio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum InteractionMode
  implements Parcelable
{
  InteractionMode_SystemDefult(1),  InteractionMode_Gaze(2),  InteractionMode_Controller(3);

  private static Map<Integer, InteractionMode> valueMap = new HashMap<Integer, InteractionMode>();
  public static final Parcelable.Creator<InteractionMode> CREATOR;
  private final int value;

  private InteractionMode(int value)
  {
    this.value = value;
  }

  /**
   * Returns null for a code that no mode has, such as 0 or 4.
   */
  public static InteractionMode fromValue(int value)
  {
    return valueMap.get(Integer.valueOf(value));
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(ordinal());
  }

  /**
   * Runs after the constants and valueMap exist, because static initializers run in textual order.
   * createFromParcel indexes values() by the int read, so a number outside 0 to 2 throws instead
   * of returning null.
   */
  static
  {
    for (InteractionMode mode : values())
    {
      valueMap.put(Integer.valueOf(mode.value), mode);
    }
    CREATOR = new Parcelable.Creator<InteractionMode>()
    {
      public InteractionMode createFromParcel(Parcel parcel)
      {
        return InteractionMode.values()[parcel.readInt()];
      }

      public InteractionMode[] newArray(int size)
      {
        return new InteractionMode[size];
      }
    };
  }
}
