package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the real library is not served here); not
 * the real one. Nothing leaves the device: sessions are counted (one per onStartSession until its
 * onEndSession) and events are logged and kept in the process, where tests read them with
 * getLoggedEvents(); reset() starts clean.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /** An event as logged, and whether a session was active then. */
    public static final class LoggedEvent {
        public final String eventId;
        public final Map<String, String> parameters;
        public final boolean inSession;

        LoggedEvent(String eventId, Map<String, String> parameters, boolean inSession) {
            this.eventId = eventId;
            this.parameters = parameters;
            this.inSession = inSession;
        }

        @Override
        public String toString() {
            return eventId + " " + parameters + (inSession ? "" : " (no session)");
        }
    }

    private static final List<LoggedEvent> sEvents = new ArrayList<LoggedEvent>();
    private static int sSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context) {
        sSessions++;
        Log.d(TAG, "Session started by " + context.getClass().getSimpleName() + " (" + sSessions + " open)");
    }

    /** Ends a session started before; without one it does nothing. */
    public static synchronized void onEndSession(Context context) {
        if (sSessions > 0) {
            sSessions--;
        }
        Log.d(TAG, "Session ended by " + context.getClass().getSimpleName() + " (" + sSessions + " open)");
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        LoggedEvent event = new LoggedEvent(eventId,
                Collections.unmodifiableMap(new HashMap<String, String>(parameters)), sSessions > 0);
        sEvents.add(event);
        Log.d(TAG, "Event " + event);
    }

    /** Test hook: the events logged so far, oldest first. */
    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(sEvents);
    }

    /** Test hook: whether a session is open. */
    public static synchronized boolean isSessionActive() {
        return sSessions > 0;
    }

    /** Test hook: no events, no session. */
    public static synchronized void reset() {
        sEvents.clear();
        sSessions = 0;
    }
}
