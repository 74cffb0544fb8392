// Stand-in for the Estimote SDK's BeaconManager. It does not scan: it answers Bluetooth state from Android and keeps
// its listeners and its monitored and ranged regions, so a run can play the beacons by calling the listeners
// (MonitoringListener: onEnteredRegion(region, beacons) region entered, onExitedRegion(region) region left;
// RangingListener: onBeaconsDiscovered(region, beacons) the beacons seen in a ranged region; ServiceReadyCallback:
// onServiceReady() the manager is connected).
package com.estimote.sdk;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    public interface MonitoringListener {
        void onEnteredRegion(Region region, List beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;
    private final List<Region> monitoredRegions = new ArrayList<Region>();
    private final List<Region> rangedRegions = new ArrayList<Region>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    /** Bluetooth LE is there. */
    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Bluetooth is on. */
    public boolean isBluetoothEnabled() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public MonitoringListener getMonitoringListener() {
        return monitoringListener;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public RangingListener getRangingListener() {
        return rangingListener;
    }

    /** There is no scanning service to bind, so the manager is ready at once. */
    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    /** Start ranging. */
    public void startRanging(Region region) throws RemoteException {
        rangedRegions.add(region);
    }

    /** Stop ranging. */
    public void stopRanging(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    /** Start monitoring. */
    public void startMonitoring(Region region) throws RemoteException {
        monitoredRegions.add(region);
    }

    /** Stop monitoring. */
    public void stopMonitoring(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    /** Disconnect: all monitoring and ranging ends. */
    public void disconnect() {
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
