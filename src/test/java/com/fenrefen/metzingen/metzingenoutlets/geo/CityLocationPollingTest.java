/*
 * Robolectric tests for the location polling in LocationTracker and LocationReceiver, against the
 * local backend and a fresh database. Poll results arrive as the poller's completion broadcast
 * built by deliver, or from the shadow LocationManager after a real poll alarm. The receiver then
 * records city entry or exit at the backend and posts welcome, goodbye or region-offer
 * notifications. It starts or stops BeaconNotificationService and schedules the next poll or a
 * connection-timeout alarm. Tests read those alarms back by target, check when they are due within
 * a 10-second window and how many providers the next poll uses, and follow the retry count the
 * timeouts raise.
 */
package com.fenrefen.metzingen.metzingenoutlets.geo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.commonsware.cwac.locpoll.LocationPollerResult;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.beacon.BeaconNotificationService;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.LocationTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: location polling, city welcome/goodbye, region offers. */
@RunWith(RobolectricTestRunner.class)
public class CityLocationPollingTest {
    /**
     * One minute in milliseconds, the unit of every delay checked below.
     */
    static final int MIN = 60 * 1000;
    /**
     * alarm() matches POLLER against an Intent's component class and TIMEOUT against its action.
     */
    static final String POLLER = LocationPoller.class.getName(), TIMEOUT = LocationReceiver.ACTION_CONNECTION_TIMEOUT;
    static final String NET = LocationManager.NETWORK_PROVIDER;
    Application app;
    AlarmManager alarms;
    /**
     * Live backend record lists; the counts taken in setUp mark where this test's entries start.
     */
    List<String> city, acks;
    int cityBefore, acksBefore;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        city = backend.BackendServer.RECORDS.get("city");
        acks = backend.BackendServer.RECORDS.get("ack");
        cityBefore = city.size();
        acksBefore = acks.size();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // statics of the receiver: each test starts outside the city with the back-off at 5 minutes
        Field f = LocationReceiver.class.getDeclaredField("inCity");
        f.setAccessible(true);
        // The fields are static, so the target object is null; resetting them gives every test the
        // same static state.
        f.setBoolean(null, false);
        f = LocationReceiver.class.getDeclaredField("connectionTimeout");
        f.setAccessible(true);
        f.setInt(null, 5 * MIN);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(NET, true);
    }

    /**
     * Timestamped now, so the position is fresh; noFixTimeoutBacksOffAfterFiveRetries ages one by
     * six minutes to make it count as none.
     */
    static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Idling the main looper lets the receiver handle the broadcast before the helper returns.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The completion broadcast of the poller, as it sends it. */
    void deliver(Location location, Location lastKnown) {
        // setPackage keeps the broadcast inside this app, and ERROR is filled only when the
        // location is missing, as for a timed-out poll.
        send(new Intent(LocationReceiver.ACTION_LOCATION_UPDATE).setPackage(app.getPackageName())
                .putExtra(LocationPollerResult.LOCATION, location).putExtra(LocationPollerResult.LAST_KNOWN_LOCATION, lastKnown)
                .putExtra(LocationPollerResult.ERROR, location == null ? "Timeout when polling for location" : null));
    }

    /** Delivers a fix and waits until the region-offers call has scheduled the next poll. */
    ScheduledAlarm pollAt(double lat, double lon) {
        // The previous poll alarm is kept, so the wait ends only when a different alarm entry
        // appears, once the next poll has been scheduled after this position.
        ScheduledAlarm old = alarm(POLLER);
        deliver(fix(NET, lat, lon), null);
        assertTrue(TestSupport.idleUntil(() -> alarm(POLLER) != null && alarm(POLLER) != old));
        return alarm(POLLER);
    }

    ScheduledAlarm alarm(String target) {
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // && binds tighter than ||, so the component is checked only when the action does not
            // match and a component is present; the first matching alarm is returned.
            if (target.equals(i.getAction()) || i.getComponent() != null && target.equals(i.getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    static void assertDue(ScheduledAlarm a, long after) {
        // left must lie in (after − 10000, after]. For after = 5 × MIN = 300,000, any value from
        // 290,001 to 300,000 ms passes, allowing for time spent since scheduling.
        long left = a.triggerAtTime - System.currentTimeMillis();
        assertTrue("due in " + left + ", expected " + after, left <= after && left > after - 10000);
    }

    static int providers(ScheduledAlarm poll) {
        // Reads the poll's LocationPollerParameter: 2 means GPS and network, 1 means network only.
        return new LocationPollerParameter(shadowOf(poll.operation).getSavedIntent().getExtras()).getProviders().length;
    }

    /** The alarm going off. */
    void fire(ScheduledAlarm a) throws Exception {
        // Sending the PendingIntent is what the alarm going off would do; idling then runs the
        // receiver.
        a.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }


    static List<String> since(List<String> records, int before) {
        // The backend list is copied first, so the returned view stays valid if the backend adds
        // records later.
        List<String> copy = new ArrayList<>(records);
        return copy.subList(before, copy.size());
    }

    boolean broadcast(String action) {
        // Checks every broadcast the app has sent during the test, not only the latest.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    void welcomedSecondsAgo(long seconds) {
        // Stored as a string of Unix seconds: seconds = 3600 means welcomed an hour ago.
        app.getSharedPreferences("WelcomeCityTimestamp", Context.MODE_PRIVATE).edit()
                .putString("timestamp", String.valueOf(System.currentTimeMillis() / 1000 - seconds)).commit();
    }

    static boolean beaconService(Intent i) {
        // Null-safe, since getNextStartedService returns null when no service was started.
        return i != null && BeaconNotificationService.class.getName().equals(i.getComponent().getClassName());
    }

    @Test
    public void pollAlarmFixInTheCityWelcomesAndNotifiesTheRegionOffer() throws Exception {
        TestSupport.appInForeground(false);
        // Starting tracking schedules a poll due within 3 s. Firing it and simulating a GPS
        // position in the city runs the whole chain, which ends with one ack and a new poll alarm.
        LocationTracker.startTracking(app);
        ScheduledAlarm poll = alarm(POLLER);
        assertDue(poll, 3000);
        shadowOf(alarms).fireAlarm(poll);
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.5371, 9.2831));
        assertTrue(TestSupport.idleUntil(() -> since(acks, acksBefore).size() == 1 && alarm(POLLER) != null));

        String udid = ApplicationData.getUdid();
        // Exactly one "enter" record, carrying the device's udid and en.
        assertEquals(Collections.singletonList("enter " + udid + " en"), since(city, cityBefore));
        assertEquals("1007 " + udid + " en", acks.get(acksBefore));
        // the region offer replaced the welcome notification (both use id 0) and opens its shop
        Notification n = TestSupport.notification();
        assertEquals("Free coffee", shadowOf(n).getContentTitle().toString());
        // The region offer's tap intent carries pushaddressId 302, and the offer is kept in the
        // database.
        assertEquals(302, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("pushaddressId", 0));
        assertTrue(DatabaseHandler.getInstance().offerExists(1007));
        // Entering the city starts the beacon service, logs the latitude to the GPS log and sends
        // the view update broadcast.
        assertTrue(beaconService(shadowOf(app).getNextStartedService()));
        assertTrue(ApplicationData.getInstance().getGpsLog(app).contains("Latitude: 48.5371"));
        assertTrue(broadcast("com.fenrefen.metzingen.metzingenoutlets.view.UPDATE"));
        // next poll in 5 minutes, GPS and network
        assertDue(alarm(POLLER), 5 * MIN);
        assertEquals(2, providers(alarm(POLLER)));
    }

    @Test
    public void welcomeInBackgroundIsANotificationOpeningTheWelcomeDialog() {
        TestSupport.appInForeground(false);
        // network down: no region offer replaces the welcome notification
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A city position while in the background: the welcome is a notification whose tap carries
        // pushaddressId -1.
        deliver(fix(NET, 48.5370, 9.2830), null);
        Notification n = TestSupport.notification();
        assertEquals("Welcome to the outlet city! Enjoy your shopping.", shadowOf(n).getContentText().toString());
        assertEquals(-1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("pushaddressId", 0));
        // Waits for the enter record and for the connection-timeout alarm to be scheduled.
        assertTrue(TestSupport.idleUntil(() -> since(city, cityBefore).size() == 1 && alarm(TIMEOUT) != null));

        // The current timeout alarm is kept, so the later wait can require a new one.
        ScheduledAlarm timeout = alarm(TIMEOUT);
        // A position outside the city brings the goodbye notification (pushaddressId -2), stops
        // the beacon service, and adds an exit record and a fresh timeout alarm.
        deliver(fix(NET, 48.70, 9.40), null);
        n = TestSupport.notification();
        assertEquals("Goodbye and thank you for your visit!", shadowOf(n).getContentText().toString());
        assertEquals(-2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("pushaddressId", 0));
        assertTrue(beaconService(shadowOf(app).getNextStoppedService()));
        assertTrue(TestSupport.idleUntil(() -> since(city, cityBefore).size() == 2 && alarm(TIMEOUT) != timeout));
    }

    @Test
    public void welcomeOnceADayGoodbyeOnLeavingInFront() {
        TestSupport.appInForeground(true);
        // welcomed an hour ago (the welcome dialog stores the time)
        welcomedSecondsAgo(3600);
        // In the foreground and welcomed an hour ago: no ACTION_IN_CITY broadcast, but the beacon
        // service still starts.
        pollAt(48.5370, 9.2830);
        assertFalse(broadcast(LocationReceiver.ACTION_IN_CITY));
        assertTrue(beaconService(shadowOf(app).getNextStartedService()));

        // leaving: goodbye broadcast, exit, beacon service stopped; the next poll uses the network only
        assertEquals(1, providers(pollAt(48.60, 9.40)));
        assertTrue(broadcast(LocationReceiver.ACTION_OUT_CITY));
        assertTrue(beaconService(shadowOf(app).getNextStoppedService()));

        // a day later: welcomed again
        welcomedSecondsAgo(86401);
        pollAt(48.5370, 9.2830);
        assertTrue(broadcast(LocationReceiver.ACTION_IN_CITY));
        assertTrue(TestSupport.idleUntil(() -> since(city, cityBefore).size() == 2));
        List<String> states = since(city, cityBefore);
        // The first entry, within the day, sent no "enter" record, so the only records are the
        // exit and the later entry.
        assertTrue(states.get(0).startsWith("exit ") && states.get(1).startsWith("enter "));
        // each stay in the city brought the next region offer, nothing else went to the backend
        assertTrue(TestSupport.idleUntil(() -> since(acks, acksBefore).size() == 2));
    }

    @Test
    public void timerIntervalFollowsTheDistance() {
        // 50 km north: 5 + 55 * 0.5 minutes; over 100 km: an hour
        ScheduledAlarm a = pollAt(48.5370 + 50.0 / 111.2, 9.283082);
        long left = a.triggerAtTime - System.currentTimeMillis();
        assertTrue("due in " + left, left > 32 * MIN && left < 33 * MIN);
        // A position well over 100 km away gets the one-hour maximum.
        assertDue(pollAt(52.52, 13.40), 60 * MIN);
    }

    @Test
    public void recentLastKnownFixFarAwayAfterATimeoutIsOutsideTheCity() {
        TestSupport.appInForeground(false);
        // A timed-out poll with a fresh last known position far away counts as outside the city.
        deliver(null, fix(NET, 52.52, 13.40));
        assertTrue(TestSupport.idleUntil(() -> alarm(POLLER) != null));
        // no beacon service, no welcome, no entry; the next poll in an hour on the network only
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(TestSupport.notification());
        assertEquals(cityBefore, city.size());
        assertDue(alarm(POLLER), 60 * MIN);
        assertEquals(1, providers(alarm(POLLER)));
    }

    @Test
    public void noFixTimeoutBacksOffAfterFiveRetries() throws Exception {
        // With no position and no last known one, a timeout alarm is set 5 minutes out (the value
        // setUp put into connectionTimeout) and no poll is scheduled.
        deliver(null, null);
        assertDue(alarm(TIMEOUT), 5 * MIN);
        assertNull(alarm(POLLER));
        // a last-known fix older than 5 minutes counts as none
        Location old = fix(NET, 48.5370, 9.2830);
        // Six minutes old, past the five-minute limit.
        old.setTime(System.currentTimeMillis() - 6 * MIN);
        deliver(null, old);
        assertNull(alarm(POLLER));

        // the timeout with network and provider up: a poll in 3 s, until the count is over five
        for (int i = 1; i <= 6; i++) {
            fire(alarm(TIMEOUT));
            assertDue(alarm(POLLER), 3000);
            assertEquals(i, ApplicationData.getInstance().getLocationUpdateRetry(app));
            deliver(null, null);
        }
        // On the seventh firing the count is over five, so the wait doubles from 5 to 10 minutes
        // instead of a quick poll.
        fire(alarm(TIMEOUT));
        // then the wait doubles (5 to 10 minutes), at most an hour
        assertDue(alarm(POLLER), 10 * MIN);
        // A timeout broadcast carrying 40 minutes would double to 80, which is capped at 60; the
        // count reaches 8.
        send(new Intent(TIMEOUT).putExtra("timeout", 40 * MIN));
        assertDue(alarm(POLLER), 60 * MIN);
        assertEquals(8, ApplicationData.getInstance().getLocationUpdateRetry(app));

        // a fix resets the count
        pollAt(48.60, 9.40);
        // A real position sets the retry count back to 0.
        assertEquals(0, ApplicationData.getInstance().getLocationUpdateRetry(app));
    }

    @Test
    public void timeoutWithoutNetworkWaitsAgainAndConnectivityOrBootRestartsPolling() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // connectivity change with no timeout pending: nothing
        send(new Intent(LocationReceiver.ACTION_NETWORK_CHANGED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        deliver(null, null);
        // With no network, the timeout firing schedules no poll but another timeout, now 10
        // minutes out.
        shadowOf(cm).setActiveNetworkInfo(null);
        fire(alarm(TIMEOUT));
        assertNull(alarm(POLLER));
        assertDue(alarm(TIMEOUT), 10 * MIN);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the change broadcast drops the pending timeout and polls in 3 s.
        send(new Intent(LocationReceiver.ACTION_NETWORK_CHANGED));
        assertNull(alarm(TIMEOUT));
        assertDue(alarm(POLLER), 3000);

        // The poll is cancelled so that the boot broadcast's own poll alarm can be seen.
        alarms.cancel(alarm(POLLER).operation);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertDue(alarm(POLLER), 3000);
    }

    @Test
    public void pushSwitchedOffIgnoresEverything() {
        TestSupport.appInForeground(false);
        // Push notifications are switched off in the default preferences. Positions, timeouts and
        // boot then leave no alarm, notification, GPS log entry or city record.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_push_notifcation), false).commit();
        deliver(fix(NET, 48.5370, 9.2830), null);
        deliver(null, null);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(TestSupport.notification());
        assertEquals("", ApplicationData.getInstance().getGpsLog(app));
        assertEquals(cityBefore, city.size());
    }
}
