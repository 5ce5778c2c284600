/*
 * Keeps a long-lived HTTPS stream to a message relay open for one gateway key and hands each
 * decoded event to registered listeners. start runs run on a new reader thread and also starts a
 * CheckEservice watchdog; run connects, reads lines until the stream ends or its thread is no
 * longer eServiceClientThread, and turns each line into a map for fireEvent. Connect failures,
 * read errors, watchdog stalls and GcWatcher checks all go through stop and attemptToReconnect,
 * which takes delays from EServiceRecovery and schedules start on a Timer, or tells listeners the
 * service dropped. The threads share isRunning, mLastEventTime, eServiceClientThread and
 * mConnection without other locking.
 */
package com.att.app2.core.api.rest.service.eservice;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.TLSSocketFactory;
import com.att.app2.core.util.LLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EServiceClient implements Runnable {

    private Future<Void> future;

    private static final String EERROR = "<p class=\"signupLnk\"><a href=\"http://www.portal.example/signup\" id=\"regurl\" class=\"colLink\">";
    private static final String UUIDSTRING = "&uuid=";
    private static final String APP2 = "&app2=\"\"\"";
    private static final String PROB = "reconnect";
    private static final String HTTPS = "https://";
    private static final String RELAY = "/messageRelay/pConnection?key=";

    private ApiCore core;
    private String key;
    private String sessionID;

    private volatile Thread eServiceClientThread;
    /**
     * Kept so stop, called from another thread, can disconnect the reader's connection and unblock
     * its pending read.
     */
    private volatile HttpsURLConnection mConnection;
    private boolean isRunning;
    private String HOST;
    /**
     * Uptime in milliseconds of the last read attempt; the watchdog and GcWatcher treat 12000 ms
     * without a refresh as a stalled stream.
     */
    Long mLastEventTime = 0L;

    private Thread eCheck;

    WeakReference<GcWatcher> mGcWatcher;

    private EServiceRecovery eserviceBackoff;

    private Timer autorecoveryTimer;

    /**
     * Checks the stream each time the garbage collector finalizes an instance that is held only
     * weakly through mGcWatcher.
     */
    class GcWatcher {

        @Override
        protected void finalize() throws Throwable {
            handleGc();
        }

        /**
         * On a stall it restarts through stop and attemptToReconnect; otherwise it makes a new
         * weakly held watcher, so a later collection runs this check again.
         */
        private void handleGc() {
            if (isRunning) {
                if ((mLastEventTime + 12000L) < SystemClock.uptimeMillis()) {
                    mLastEventTime = SystemClock.uptimeMillis();
                    stop();
                    // stop cancels the old timer and a cancelled Timer accepts no tasks, so a new
                    // one is needed before a retry is scheduled.
                    autorecoveryTimer = new Timer();
                    attemptToReconnect(null);
                } else {
                    mGcWatcher = new WeakReference<GcWatcher>(new GcWatcher());
                }
            }
        }
    }


    private EServiceClient(ApiCore core, String guid, String sessionID, String host) {
        this.core = core;
        this.key = guid;
        this.sessionID = sessionID;
        this.HOST = host;
        listeners = new ArrayList<EServiceListener>();
    }

    private EServiceClient(ApiCore core, String guid, String sessionID, String host, EServiceRecovery backoffUnit) {
        this(core, guid, sessionID, host);
        this.eserviceBackoff = backoffUnit;
        // attemptToReconnect schedules restarts on this timer, so it must exist whenever a backoff
        // unit is present.
        this.autorecoveryTimer = new Timer();
    }

    public static EServiceClient getForGatewayOnHost(ApiCore core, String guid, String sessionID, String host) {
        LLog.d("Create eService Client for gateway:  " + guid + " on host:  " + host + ", session: " + (sessionID != null ? "***" : "null"));
        validateSetupParams(guid, sessionID, host);
        return new EServiceClient(core, guid, sessionID, host);
    }

    public static EServiceClient getForGatewayOnHost(ApiCore core, String guid, String sessionID, String host, EServiceRecovery backoffUnit) {
        LLog.d("Create eService Client for gateway:  " + guid + " on host:  " + host + ", session: " + (sessionID != null ? "***" : "null") + ", backoff: " + backoffUnit);
        validateSetupParams(guid, sessionID, host);
        return new EServiceClient(core, guid, sessionID, host, backoffUnit);
    }

    /**
     * Each of guid, sessionID and host must be non-null; the first null found throws before any
     * client is built.
     */
    private static void validateSetupParams(String guid, String sessionID, String host) {
        if (guid == null) {
            throw new InvalidParameterException("EServiceClient can not start with GUID = " + guid);
        }
        if (sessionID == null) {
            throw new InvalidParameterException("EServiceClient can not start with sessionID = " + sessionID);
        }
        if (host == null) {
            throw new InvalidParameterException("EServiceClient can not start with HOST = " + host);
        }
    }

    /**
     * mLastEventTime is refreshed so the new watchdog gets a full 12 seconds, and any earlier
     * watchdog is interrupted so only one polls at a time.
     */
    public void start() {
        isRunning = true;
        eServiceClientThread = new Thread(this);
        eServiceClientThread.start();
        //Check watchdog
        mLastEventTime = SystemClock.uptimeMillis();
        if (eCheck != null) {
            eCheck.interrupt();
        }
        eCheck = new Thread(new CheckEservice());
        eCheck.start();
    }

    /**
     * Clearing eServiceClientThread first makes the old reader's identity check fail, and
     * disconnecting unblocks its readLine. isRunning is left true, so a reconnect can still
     * follow; cancelling the timer drops restarts already scheduled.
     */
    private void stop() {
        LLog.d("Shutting down EServiceClient");
        Thread moribund = eServiceClientThread;
        eServiceClientThread = null;
        // Interrupt the thread to unblock long-running blocking calls.
        if (null != moribund) {
            moribund.interrupt();
        }
        HttpsURLConnection stale = mConnection;
        if (null != stale) {
            stale.disconnect();
        }
        if (null != autorecoveryTimer) {
            autorecoveryTimer.cancel();
        }
    }

    /**
     * isRunning false makes attemptToReconnect, scheduled restarts and the watchdog do nothing,
     * and the new empty list stops all further callbacks.
     */
    public void shutdown() {
        listeners = new ArrayList<EServiceListener>();
        isRunning = false;
        stop();
    }


    @Override
    public void run() {
        BufferedReader rd = null;
        HttpsURLConnection connection = null;
        try {
            String relayUrl = HTTPS + HOST + RELAY + key.trim();
            // The uuid parameter takes the current time in milliseconds, so each connect uses a
            // different query string.
            URL url = new URL(relayUrl + UUIDSTRING + Calendar.getInstance().getTime().getTime() + APP2);
            LLog.d("EServiceClient connecting to URL " + url.toString());
            try {
                String connectUrl = url.toString();
                ArrayList param = new ArrayList<>();
                connection = (HttpsURLConnection) core.buildGetUrlConnection(connectUrl, param);
                mConnection = connection;
                connection.setDoInput(true);
                try {
                    // TLS context with the default key and trust managers; on KitKat and older its
                    // factory is wrapped in TLSSocketFactory.
                    SSLContext sslContext =  SSLContext.getInstance( ApiCore.TLS );
                    sslContext.init(null, null, null);

                    connection.setSSLSocketFactory(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? new TLSSocketFactory(sslContext.getSocketFactory()) : sslContext.getSocketFactory());
                } catch (Exception ignored) {
                    // Keep the connection's default socket factory when TLS setup fails
                }

                // A readTimeout of 0 or more is applied; 0 means reads block with no limit, so
                // stalls are left to the watchdog. With no backoff unit, one with unlimited
                // attempts and no initial delay is made, along with its timer.
                if(eserviceBackoff!=null && eserviceBackoff.getReadTimeout()>=0) {
                    Log.d("DLEServiceRecovery", "Current Connection Read timeout: "+connection.getReadTimeout());
                    connection.setReadTimeout(eserviceBackoff.getReadTimeout());
                    Log.d("DLEServiceRecovery", "New Connection Read timeout: "+connection.getReadTimeout());
                }else if(eserviceBackoff ==null) {
                    eserviceBackoff = new EServiceRecovery(Integer.MAX_VALUE, 0);
                    autorecoveryTimer = new Timer();
                }
                rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            } catch (Exception x) {
                Log.e("eServiceClient", "Failed to connect to eService", x);
                if(connection != null) {
                    connection.disconnect();
                }

                // Only the current reader reconnects; a thread whose connection stop has closed
                // fails here too and must not start a second reconnect.
                if (Thread.currentThread() == eServiceClientThread) {
                    attemptToReconnect(x.getMessage());
                }
                return;
            }

            // Reaching this point means the connection opened, so earlier failures, base delay and
            // total delay are cleared and listeners hear reConnected.
            if((eserviceBackoff!=null && eserviceBackoff.getFailouts()>0) || eserviceBackoff.getInitialDelayInSeconds()>0){
                Log.d("DLEServiceRecovery", "Failout reset");
                eserviceBackoff.resetFailout();
                eserviceBackoff.setInitialDelay(0L);
                eserviceBackoff.resetDelay();
                notifyReconnected();
            }

            boolean started = false;
            Map<String, String> eventMap;
            Thread th = Thread.currentThread();
            String line;
            while (th == eServiceClientThread) {
                // Refreshed before every blocking read, so the watchdog sees a stall only when a
                // read blocks past its limit or the stream has ended.
                synchronized (mLastEventTime) {
                    mLastEventTime = SystemClock.uptimeMillis();
                }
                // A null line means the server ended the stream; the loop exits with no reconnect
                // here, and the watchdog restarts once the timestamp is 12 seconds old.
                line = rd.readLine();
                if (null == line) break;
                // connected fires on the first line received, not when the connection opens.
                if (!started) {
                    notifyConnected();
                    started = true;
                }
                // Lines starting with "*" still count as traffic for the watchdog but are neither
                // decoded nor passed on.
                if (line.startsWith("*")) continue;
                LLog.d("EService Thread Event:  " + line);
                String res = null;
                try{
                    // The one-argument decode uses the platform default charset; a malformed
                    // percent escape throws and the line is skipped.
                    res = URLDecoder.decode(line);
                }catch(IllegalArgumentException e){
                    LLog.d("IGNORING EVENT:  " +  e.getMessage() + "  "+  line);
                    continue;
                }

                // The last three characters are dropped before parsing, e.g. a decoded line of 40
                // characters is parsed as its first 37.
                if (res.length() < 3) continue;
                try {
                    String resTest = res.substring(0, res.length() - 3);
                    JSONObject  eventObj = new JSONObject(resTest);
                    // With showAllEvents on, or for rule-row changes, every property is kept under
                    // a lowercased key, except a cqid whose value contains ":".
                    if(showAllEvents || resTest.contains("change-rules-set-row")){
                        Iterator<String>  keys = eventObj.keys();
                        Map<String,String>  rawEvent = new HashMap<String, String>();
                        String key;
                        while(keys.hasNext()){
                            key = keys.next();
                            // Skip cqid properties whose value contains ":"
                            if(key.toLowerCase().equals("cqid") && eventObj.getString(key)!=null){
                                if(eventObj.getString(key).contains(":"))   continue;
                            }
                            rawEvent.put(key.toLowerCase(), eventObj.getString(key));
                        }

                        eventMap = rawEvent;
                    }else{
                        eventMap = buildEventMapFromJsonAndFireEvent(eventObj);
                    }

                    fireEvent(eventMap);
                    LLog.d("Message Processed");
                } catch (JSONException e){
                    LLog.e("Exception processing JSON data:" + line, e);
                    // The service answered with its error page instead of event data
                    if(line.contains(EERROR)){
                        // Ends reading without any reconnect, and notifyConnectionDropped also
                        // interrupts the watchdog, so the client stays down until start is called
                        // again.
                        notifyConnectionDropped("");
                        break;
                    }
                }

            }
        }catch(Throwable t){
            LLog.e("EService Exception occured", t);
            Logger.getLogger(EServiceClient.class.getName()).log(Level.SEVERE, null, t);
            IOUtils.closeQuietly(rd);
            if(connection != null) {
                connection.disconnect();
            }
            rd = null;
            connection = null;
            if (Thread.currentThread() == eServiceClientThread) {
                attemptToReconnect("");
            }
        }finally{
            if(connection != null) {
                connection.disconnect();
            }
        }

        LLog.d("EService ended");
    }
    /**
     * Each call to getNextBackoffDelay counts a failout and adds its delay to the running total;
     * the total, not the single delay, decides between a quiet retry, a retry that shows a
     * problem, and giving up. A delay of 0 or less, e.g. -1 once maxAttempts is used up, means no
     * retry.
     */
    private void attemptToReconnect(String message) {
        if(isRunning) {
            if (null != eserviceBackoff) {
                final int failouts = eserviceBackoff.getFailouts();
                final long delay = eserviceBackoff.getNextBackoffDelay();
                if (delay > 0) {
                    Log.d("DLEServiceRecovery", PROB);
                    // Timer delays are milliseconds. Leaving out jitter and starting from a base
                    // of 0, totals run 50, 102, 158, ... 1454 over the first nine calls, which
                    // retry quietly; calls ten and eleven (totals 2526 and 4622) show the problem;
                    // call twelve adds 12000 and drops.
                    if (eserviceBackoff.getTotalDelay() < 1500L) {
                        Log.d("DLEServiceRecovery", message + delay);
                        if (message != null) {
                            // The watchdog and GcWatcher pass a null message, so their first quiet
                            // retries do not call showProblem.
                            showProblem(null);
                        }
                        autorecoveryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    start();
                                }
                            }
                        }, delay);

                    } else if (eserviceBackoff.getTotalDelay() >= 1500L && eserviceBackoff.getTotalDelay() <= 5500L) {
                        Log.d("DLEServiceRecovery", "" + delay);
                        showProblem(PROB);
                        autorecoveryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    start();
                                }
                            }
                        }, delay);
                    } else if (eserviceBackoff.getTotalDelay() > 5500L) {
                        Log.d("DLEServiceRecovery", "dropped");
                        notifyConnectionDropped(message);
                    }

                } else {
                    notifyConnectionDropped(message);
                }
            } else {
                notifyConnectionDropped(message);
            }
        }
    }

    private void notifyConnected() {
        for(EServiceListener el : listeners){
            el.connected();
        }
    }

    /**
     * Interrupting the watchdog ends its sleep, so it stops polling once listeners have been told
     * the service dropped.
     */
    private void notifyConnectionDropped(String message) {
        if(eCheck!=null){
            eCheck.interrupt();
        }
        for (EServiceListener el : listeners) {
            el.eserviceDropped(message);
        }
    }

    private void notifyReconnected() {
        for (EServiceListener el : listeners) {
            el.reConnected();
        }
    }

    private void showProblem(String message) {
        for (EServiceListener el : listeners) {
            el.showProblem(message);
        }
    }

    /**
     * Builds a reduced event from lowercased keys. With "dev" it keeps dev, value, oid (moid
     * first, else eid) and a cqid without ":"; e.g. {"Dev":"7","EID":"3","Value":"on"} gives
     * dev=7, oid=3, value=on. Otherwise a servicecommand is returned under "serviceCommand"; with
     * neither key the map is empty and is still fired.
     */
    private Map<String, String> buildEventMapFromJsonAndFireEvent(JSONObject json) throws JSONException {
        Map<String, String> rawEvent = new HashMap<String, String>();
        Map<String, String> scrubbedEvent = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        String key;
        String value;
        while(keys.hasNext()){
            key =  keys.next();
            value = json.getString(key);
            rawEvent.put(key.toLowerCase(), value);
        }

        if(rawEvent.containsKey("dev")){
            scrubbedEvent.put("dev", rawEvent.get("dev"));
            if(rawEvent.containsKey("moid")){
                scrubbedEvent.put("oid", rawEvent.get("moid"));
            }else if(rawEvent.containsKey("eid")){
                scrubbedEvent.put("oid", rawEvent.get("eid"));
            }
            scrubbedEvent.put("value", rawEvent.get("value"));
            if(rawEvent.containsKey("cqid") && rawEvent.get("cqid")!=null && !rawEvent.get("cqid").contains(":"))
            {
                scrubbedEvent.put("cqid", rawEvent.get("cqid"));
            }

        }else if(rawEvent.containsKey("servicecommand")){
            scrubbedEvent.put("serviceCommand", rawEvent.get("servicecommand"));
        }
        return scrubbedEvent;
    }

    /**
     * Iterated on the reader thread for every callback; shutdown swaps in a new list instead of
     * clearing this one.
     */
    private   ArrayList<EServiceListener>  listeners;

    public void addListener(EServiceListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(EServiceListener listener) { listeners.remove(listener);}

    private void fireEvent(Map<String, String> eventMap) {
        for (EServiceListener el : listeners) {
            el.eventRecieved(eventMap);
        }
    }

    private boolean showAllEvents;

    public boolean isShowAllEvents() {
        return showAllEvents;
    }

    public void setShowAllEvents(boolean showAllEvents) {
        this.showAllEvents = showAllEvents;
    }

    /**
     * Polls every 5 seconds, so a stall past 12 seconds is found within about 12 to 17 seconds. It
     * ends after its first restart, when isRunning is false, or on interrupt; start makes the next
     * one.
     */
    private class CheckEservice implements Runnable {

        @Override
        public void run() {
            boolean watching = true;
            while (watching && isRunning) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    break;
                }
                synchronized (mLastEventTime) {
                    if (isRunning) {
                        if ((mLastEventTime + 12000L) < SystemClock.uptimeMillis()) {
                            watching = false;
                            mLastEventTime = SystemClock.uptimeMillis();
                            stop();
                            autorecoveryTimer = new Timer();
                            attemptToReconnect(null);
                        }
                    } else {
                        watching = false;
                    }
                }
            }

        }

    }
}
