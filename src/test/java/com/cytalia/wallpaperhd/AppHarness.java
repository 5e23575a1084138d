/*
 * Helpers shared by the tests. They build AdConfig values, write or delete them as a RemoteConfig
 * at one node of the Firebase Realtime Database, read that node back, launch the gentleman
 * activity and run the main looper. They also open the "explaining" preferences where the app
 * keeps its counters and cached config. Tests call clearServer or serverHas before launch, because
 * the launch reads this node when it syncs.
 */
package com.cytalia.wallpaperhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the host does, and reaches the remote database through its own calls. */
final class AppHarness {
    /** "mailing" + "bangkok" in res/raw/grateful. */
    static final String NODE = "configs/wallpaperhd";
    /** Passes every gate on the first request: shows 0 < 50, clicks 0 < 50, due at once, cap 100. */
    static final String PASSING = "50,0,50,0,1,100,admob,";

    /**
     * Builds a new AdConfig on every call, so a test may change its fields without affecting other
     * tests.
     */
    static AdConfig config() {
        AdConfig c = new AdConfig();
        c.anshuman = 10;
        c.retriever = 3;
        c.lighted = 4;
        c.processing = 2;
        c.cardiac = "compact";
        c.andre = "store";
        c.observers = "wallpapers";
        c.pedestrian = "release";
        return c;
    }

    /**
     * The version goes in exclusive and the config in caught, the two fields a RemoteConfig pairs.
     */
    static void serverHas(long version, AdConfig config) {
        RemoteConfig node = new RemoteConfig();
        node.exclusive = version;
        node.caught = config;
        FirebaseDatabase.getInstance().getReference(NODE).setValue(node);
    }

    static void clearServer() {
        // Writing null deletes the node, so the next launch finds no config.
        FirebaseDatabase.getInstance().getReference(NODE).setValue(null);
    }

    static RemoteConfig serverNode() {
        // A one-element array lets the anonymous listener hand its value out. Idling runs the
        // queued callback before the value is returned. read[0] stays null if the node is absent
        // or if onCancelled fires instead.
        final RemoteConfig[] read = new RemoteConfig[1];
        FirebaseDatabase.getInstance().getReference(NODE).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { read[0] = snapshot.getValue(RemoteConfig.class); }
            public void onCancelled(DatabaseError error) { }
        });
        idle();
        return read[0];
    }

    static ActivityController<gentleman> launch() {
        // Makes AsyncTask work run inline on the calling thread, so setup() returns only after the
        // app's background jobs have finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(gentleman.class).setup();
    }

    /** Sets the chosen wallpaper and opens the result screen that the gallery starts. */
    static ActivityController<MainActivity> setAndOpenResult(gentleman gallery) {
        // Clicking nist sets the selected wallpaper. The gallery then starts the result screen,
        // whose intent is fetched and built below.
        gallery.findViewById(R.id.nist).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same file the app reads by this name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("explaining", 0);
    }
}
