package com.obravio.vridge.api.client.java.proxy;

import com.obravio.vridge.api.client.java.proto.HapticPulse;

public interface IBroadcastListener {
    void onHapticPulse(HapticPulse pulse);
}
