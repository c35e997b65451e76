package com.obravio.vridge.Communication;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.obravio.vridge.Communication.registry.ConnectionObserver;
import com.obravio.vridge.VRidgeApplication;
import com.obravio.vridge.VridgeSession;
import com.obravio.vridgefocus.R;

import java.net.InetSocketAddress;

/**
 * The session's connection to the PC. The PC's host and port are the shared preferences pc_host
 * and pc_port, with the defaults in resources; the device settings announced are the session's
 * stream settings. It starts connecting when the session registers it.
 */
public class NetworkClient extends NetworkConnection implements ConnectionObserver {
    @Override
    protected InetSocketAddress serverAddress() {
        Resources res = VRidgeApplication.getInstance().getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VRidgeApplication.getInstance());
        return new InetSocketAddress(prefs.getString("pc_host", res.getString(R.string.pc_host)),
                prefs.getInt("pc_port", res.getInteger(R.integer.pc_port)));
    }

    @Override
    protected byte[] deviceSettings() {
        return VridgeSession.streamSettings.toByteArray();
    }

    @Override
    public void onRegistered() {
        start();
    }
}
