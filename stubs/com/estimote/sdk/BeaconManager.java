// Stand-in for the Estimote SDK's BeaconManager. It does not scan: it answers Bluetooth state from Android and keeps
// its listeners and its monitored and ranged regions, so a run can play the beacons by calling the listeners.
package com.estimote.sdk;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    private final Context context;
    private g monitoringListener;
    private h rangingListener;
    private final List<Region> monitoredRegions = new ArrayList<Region>();
    private final List<Region> rangedRegions = new ArrayList<Region>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    /** Bluetooth LE is there. */
    public boolean a() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Bluetooth is on. */
    public boolean b() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
    }

    public void setMonitoringListener(g listener) {
        monitoringListener = listener;
    }

    public g getMonitoringListener() {
        return monitoringListener;
    }

    public void setRangingListener(h listener) {
        rangingListener = listener;
    }

    public h getRangingListener() {
        return rangingListener;
    }

    /** There is no scanning service to bind, so the manager is ready at once. */
    public void connect(i callback) {
        callback.a();
    }

    /** Start ranging. */
    public void a(Region region) throws RemoteException {
        rangedRegions.add(region);
    }

    /** Stop ranging. */
    public void b(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    /** Start monitoring. */
    public void c(Region region) throws RemoteException {
        monitoredRegions.add(region);
    }

    /** Stop monitoring. */
    public void d(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    /** Disconnect: all monitoring and ranging ends. */
    public void d() {
        monitoredRegions.clear();
        rangedRegions.clear();
    }

    public List<Region> getMonitoredRegions() {
        return monitoredRegions;
    }

    public List<Region> getRangedRegions() {
        return rangedRegions;
    }
}
