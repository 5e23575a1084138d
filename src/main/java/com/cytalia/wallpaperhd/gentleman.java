/*
 * Shows a horizontal gallery of bundled images, previews the selected one full size, and lets the
 * user set it as the wallpaper, copy its raw bytes to Downloads, or share it. On creation it fills
 * the "explaining" preferences with settings decoded from a raw resource. It then checks the
 * stored ad configuration (JSON under "heels", version under "enter") against a Firebase Realtime
 * Database node, and fetches or seeds the remote copy when the versions differ or the node is
 * missing. The configuration gates interstitial ads through AdManager: applyWallpaperSettings
 * prepares two slots at startup, the gallery adapter calls maybeShowAds after enough views are
 * built, and onResume preloads slot two again. Nearly every key, path piece and file-name piece
 * comes from those preferences, so loadPreferencesFromRaw must run before anything reads them.
 */
package com.cytalia.wallpaperhd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own gallery selection listener and its own click listener for the three
 * action buttons, so onItemSelected and onClick run on the UI thread with direct access to the
 * fields below.
 */
public class gentleman extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Set by fetchRemoteConfig from the whole database node, and null when that node has no value.
     */
    RemoteConfig remoteConfig;
    RemoteConfig swept;
    /**
     * Built in onCreate from the locally stored config; its exclusive field keeps the stored
     * version, which is 0 when nothing was stored.
     */
    RemoteConfig sessionData;
    /**
     * config is parsed again from "heels" by each method that gates ads, so it reflects the latest
     * write; defaultConfig is rebuilt from preference values whenever defaults are saved locally
     * or remotely.
     */
    AdConfig config, defaultConfig, localConfig;
    private Bitmap currentBitmap;
    /**
     * Parsed from "indian" and used as the exclusive bound for Random.nextInt, so it must be
     * positive. It is also passed as the PNG quality when sharing.
     */
    int maxRandom;
    private Gallery gallery;
    private ImageView wallpaperView;

    /**
     * randomThreshold is drawn once per launch; resumeCount counts onResume calls; scrollCount
     * counts the ad checks made from the gallery adapter; defaultValue is the minimum local
     * version accepted without a server check.
     */
    long randomThreshold, resumeCount, scrollCount, slopeValue, defaultValue;
    /**
     * storedValue is the local config version and serverValue the version read from the database;
     * both are boxed, so comparisons with == against a number unbox them.
     */
    Long storedValue, serverValue;
    /**
     * At most one image decode is tracked here; it is cleared when a decode finishes and replaced
     * on each new selection.
     */
    private ImageLoaderTask loadTask;
    /**
     * Each of these is read from preferences in onCreate and becomes an empty string when its key
     * is missing. Most are pieces that get joined into keys, paths or column names.
     */
    String emptyString, resourceType, chooserTitle, selectedName, valueKey, slotTwoId, slotOneId, inkjetValue, itemKey,
            grangeKey, consumersKey, noraKey, prepValue, decimalKey, poorlyKey, clippersKey, combinesKey,
            databasePath, lesterKey, mariaKey, cacheDirName, nineKey, auditKey, instituteKey, certainKey, newmanKey, imageName, shotKey,
            floralKey, travelerKey, fifaKey, debugMarker, fateenKey, piratesKey, vehiclesKey, dessertsKey;
    FirebaseDatabase database;
    DatabaseReference configRef;
    /**
     * dataLoaded becomes true in both database callbacks. loadingDisabled is only read in
     * onItemSelected, where true stops a new decode from starting.
     */
    boolean dataLoaded, buying, loadingDisabled;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * imageResIds holds the full-size images and resourceIds the gallery thumbnails. A gallery
     * position indexes both lists.
     */
    private ArrayList<Integer> resourceIds, imageResIds;

    int storageRequestCode;
    /**
     * Records which storage action waits for a permission grant: 1 is copy to Downloads and 2 is
     * share.
     */
    int permissionType;

    public void onCreate(Bundle b) {
        super.onCreate(b);
        // These counters restart on each creation, so ad pacing starts over whenever the activity
        // is recreated.
        loadCount = 0;
        resumeCount = 0;
        scrollCount = 0;
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);

        editor = prefs.edit();

        // This must come before every read below. Without the decoded settings the numeric reads
        // further down get empty strings, and Long.parseLong throws.
        loadPreferencesFromRaw();

        emptyString = "";

        // inkjetValue is the fallback for the numeric keys read below, so a missing numeric key
        // falls back to this value.
        inkjetValue = prefs.getString("reasonably", emptyString);
        consumersKey = prefs.getString("backstreet", emptyString);
        itemKey = prefs.getString("infrared", emptyString);
        grangeKey = prefs.getString("advert", emptyString);
        noraKey = prefs.getString("mankind", emptyString);
        prepValue = prefs.getString("diggs", emptyString);
        slotOneId = prefs.getString("mitch", emptyString);
        slotTwoId = prefs.getString("param", emptyString);
        valueKey = prefs.getString("voter", emptyString);
        decimalKey = prefs.getString("decimal", emptyString);
        poorlyKey = prefs.getString("chinnadurai", emptyString);
        fifaKey = prefs.getString("optimized", emptyString);
        clippersKey = prefs.getString("clippers", emptyString);
        combinesKey = prefs.getString("productive", emptyString);
        databasePath = prefs.getString("mailing", emptyString);
        floralKey = prefs.getString("floral", emptyString);
        travelerKey = prefs.getString("abundant", emptyString);
        debugMarker = prefs.getString("artillery", emptyString);
        fateenKey = prefs.getString("optimum", emptyString);
        mariaKey = prefs.getString("blower", emptyString);
        imageName = prefs.getString("nandi", emptyString);
        cacheDirName = prefs.getString("covington", emptyString);
        piratesKey = prefs.getString("blaster", emptyString);
        dessertsKey = prefs.getString("tula", emptyString);
        vehiclesKey = prefs.getString("drip", emptyString);
        shotKey = prefs.getString("locate", emptyString);
        lesterKey = prefs.getString("arcadia", emptyString);
        certainKey = prefs.getString("indigo", emptyString);
        auditKey = prefs.getString("passages", emptyString);
        instituteKey = prefs.getString("fischer", emptyString);
        nineKey = prefs.getString("relaxed", emptyString);
        consumersKey = prefs.getString("backstreet", emptyString);
        newmanKey = prefs.getString("matched", emptyString);
        resourceType = prefs.getString("mayur", emptyString);
        chooserTitle = prefs.getString("children", emptyString);
        // "indian" feeds both defaultValue and maxRandom, so they are equal. A missing or
        // non-numeric value throws NumberFormatException and stops onCreate. For example, "5"
        // gives defaultValue 5 and maxRandom 5.
        defaultValue = Long.parseLong(prefs.getString("indian", inkjetValue));
        slopeValue = Long.parseLong(prefs.getString("painters", inkjetValue));
        maxRandom = Integer.parseInt(prefs.getString("indian", inkjetValue));

        int verCode = 0;
        try {
            PackageInfo pInfo = null;
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);

            verCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // AdManager is initialised before any slot is loaded, shown or counted.
        AdManager.init(this);


        // nextInt(maxRandom) returns 0 to maxRandom-1, so the threshold runs from 1 to maxRandom.
        // With maxRandom 5 it is one of 1 to 5.
        randomThreshold = new Random().nextInt(maxRandom) + 1;

        editor = prefs.edit();
        editor.putString("prep", prepValue);
        // "foley" counts launches. "guns", "tempted" and "rockwell" restart at zero each launch,
        // so they count events within one run.
        editor.putLong("foley", prefs.getLong("foley", 0) + 1);
        editor.putLong("guns", 0);
        editor.putLong("tempted", 0);
        editor.putLong("rockwell", 0);

        // Every slot key gets a fresh random value from 1 to maxRandom under the "japa" prefix on
        // each launch.
        editor.putLong("japa" + grangeKey, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + noraKey, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + slotOneId, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + slotTwoId, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + decimalKey, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + poorlyKey, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + clippersKey, new Random().nextInt(maxRandom) + 1);
        editor.putLong("japa" + combinesKey, new Random().nextInt(maxRandom) + 1);

        // "permanent" re-enables ads at the start of each launch, and applyWallpaperSettings may
        // clear it again. "vihaan" turns error toasts off until a config that matches debugMarker
        // turns them on.
        editor.putBoolean("permanent", true);
        editor.putBoolean("vihaan", false);
        editor.putString("krishnamurthy", prefs.getString("equipment", emptyString));
        editor.apply();
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);


        // The views and the adapter are created before any config exists. getView tolerates a null
        // config by skipping its ad check.
        initViews();


        String productItem;
        Gson gson = new Gson();
        // "heels" holds the AdConfig as JSON. Its version is stored separately under "enter".
        productItem = prefs.getString("heels", emptyString);

        sessionData = new RemoteConfig();
        storedValue = 0L;
        // With nothing stored, storedValue stays 0 and sessionData keeps no config.
        if (!productItem.equals(emptyString)) {
            sessionData.caught = gson.fromJson(productItem, AdConfig.class);

            storedValue = prefs.getLong("enter",0);
            sessionData.exclusive = storedValue;
        }


        // A version of 0 means nothing usable is stored. The defaults are written locally, and the
        // local version is then taken as defaultValue, so the offline checks below pass.
        if (storedValue == 0) {
            saveDefaultConfig();

            storedValue = defaultValue;
        }


        // Every path that does not reach the database applies the stored config only when
        // storedValue >= defaultValue.
        if (isNetworkConnected()) {
            try {


                if (isPlayServicesAvailable(this)) {

                    serverValue = null;
                    database = FirebaseDatabase.getInstance();
                    // The node path is databasePath followed by the "bangkok" value. The listener
                    // below reads only its "exclusive" child, the version number, before deciding
                    // whether the whole node must be fetched.
                    configRef = database.getReference(databasePath + prefs.getString("bangkok", emptyString)).child("exclusive");

                    dataLoaded = false;
                    // A single-value listener fires once and then detaches, so this check runs
                    // once per creation.
                    database.getReference(databasePath + prefs.getString("bangkok", emptyString)).child("exclusive").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            dataLoaded = true;
                            // Check if the key exists
                            serverValue = dataSnapshot.getValue(Long.class);

                            // A null version means the node is missing. The defaults are written
                            // to the server, and the server version is treated as defaultValue.
                            if (serverValue == null) {
                                createRemoteConfig();
                                serverValue = defaultValue;

                            }
                            // Equal versions mean the local copy is current. 999 is accepted as a
                            // match for any local version of at least defaultValue. Any other
                            // difference fetches the full node. For example, stored 3 against
                            // server 4 fetches, while stored 5 against server 999 with
                            // defaultValue 5 applies the local copy directly.
                            if (serverValue.equals(storedValue)) {
                                applyWallpaperSettings();
                            } else if (serverValue == 999 && storedValue >= defaultValue) {
                                applyWallpaperSettings();
                            } else {
                                fetchRemoteConfig();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read falls back to the offline rule: the local config is
                            // applied only if its version is at least defaultValue.
                            dataLoaded = true;
                            SharedPreferences prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
                            if (prefs.getBoolean("vihaan", false)) {
                                Toast.makeText(gentleman.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            if (storedValue >= defaultValue ) {
                                applyWallpaperSettings();
                            }


                        }
                    });
                } else {
                    SharedPreferences prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    if (prefs.getBoolean("vihaan", false)) {
                        Toast.makeText(this, "ivan", Toast.LENGTH_LONG).show();
                    }
                    if (storedValue >= defaultValue ) {
                        applyWallpaperSettings();
                    }
                }

            } catch (Exception e) {

                SharedPreferences prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
                if (prefs.getBoolean("vihaan", false)) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (storedValue >=  defaultValue ) {
                    applyWallpaperSettings();
                }


            }
        } else {

            if (storedValue >=  defaultValue) {
                applyWallpaperSettings();
            }

        }



    }


    /**
     * The request code is storageRequestCode, which is never assigned in this class and so stays
     * 0. permissionType, not the request code, records which action to resume.
     */
    private void requestStoragePermissions() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storageRequestCode);
    }

    /**
     * This builds the same default config as saveDefaultConfig, but writes it to the database node
     * as a RemoteConfig with version defaultValue, replacing that whole node. It throws
     * NumberFormatException if any of the numeric keys is missing or not numeric.
     */
    private void createRemoteConfig() {
        // These are the same defaults that saveDefaultConfig builds. Here they go to the server,
        // not to local preferences.
        defaultConfig = new AdConfig();
        defaultConfig.anshuman = Long.parseLong(prefs.getString("bookshelf", emptyString));
        defaultConfig.filed = 0L;
        defaultConfig.retriever = Long.parseLong(prefs.getString("lettering", emptyString));
        defaultConfig.lighted = Long.parseLong(prefs.getString("hunters", emptyString));
        defaultConfig.processing = Long.parseLong(prefs.getString("excuses", emptyString));
        defaultConfig.cardiac = prefs.getString("blacks", emptyString);
        defaultConfig.andre = prefs.getString("rathik", emptyString);
        defaultConfig.observers = prefs.getString("trek", emptyString);
        defaultConfig.pedestrian = fateenKey;
        defaultConfig.useful11 = emptyString;
        defaultConfig.useful12 = emptyString;
        defaultConfig.useful21 = emptyString;
        defaultConfig.useful22 = emptyString;
        defaultConfig.useful31 = emptyString;
        defaultConfig.useful32 = emptyString;
        defaultConfig.useful41 = emptyString;
        defaultConfig.useful42 = emptyString;


        // The version written is defaultValue, so a device that saved local defaults reads a
        // matching version on its next check.
        RemoteConfig configToSave = new RemoteConfig();
        configToSave.exclusive =  defaultValue;
        configToSave.caught = defaultConfig;

        database.getReference(databasePath + prefs.getString("bangkok", emptyString)).setValue(configToSave);
    }


    /**
     * Writes the default AdConfig as JSON to "heels" and defaultValue to "enter". The numeric
     * fields throw NumberFormatException when their keys are missing or not numeric. It reuses the
     * editor from onCreate, so the caller must have opened one.
     */
    private void saveDefaultConfig() {


        defaultConfig = new AdConfig();
        defaultConfig.anshuman = Long.parseLong(prefs.getString("bookshelf", emptyString));
        defaultConfig.filed = 0L;
        defaultConfig.retriever = Long.parseLong(prefs.getString("lettering", emptyString));
        defaultConfig.lighted = Long.parseLong(prefs.getString("hunters", emptyString));
        defaultConfig.processing = Long.parseLong(prefs.getString("excuses", emptyString));
        defaultConfig.cardiac = prefs.getString("blacks", emptyString);
        defaultConfig.andre = prefs.getString("rathik", emptyString);
        defaultConfig.observers = prefs.getString("trek", emptyString);
        defaultConfig.pedestrian = fateenKey;
        defaultConfig.useful11 = emptyString;
        defaultConfig.useful12 = emptyString;
        defaultConfig.useful21 = emptyString;
        defaultConfig.useful22 = emptyString;
        defaultConfig.useful31 = emptyString;
        defaultConfig.useful32 = emptyString;
        defaultConfig.useful41 = emptyString;
        defaultConfig.useful42 = emptyString;


        Gson gson = new Gson();
        String configJson = gson.toJson(defaultConfig);

        editor.putLong("enter",  defaultValue);
        editor.putString("heels", configJson);
        editor.apply();
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
    }


    /**
     * Reads the whole node, copies its config and version into preferences, and then applies them.
     * If the node holds no value, nothing is stored or applied. A cancelled read always shows a
     * toast, whatever "vihaan" holds.
     */
    private void fetchRemoteConfig() {
        database.getReference(databasePath + prefs.getString("bangkok", emptyString)).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                remoteConfig = null;
                remoteConfig = dataSnapshot.getValue(RemoteConfig.class);
                if (remoteConfig != null) {
                    editor = prefs.edit();
                    Gson gson = new Gson();
                    // Only the nested config is stored as JSON. Its version goes to "enter", so
                    // the next launch compares against it.
                    String configJson = gson.toJson(remoteConfig.caught);
                    editor.putString("heels", configJson);
                    editor.putLong("enter", remoteConfig.exclusive);
                    editor.apply();
                    prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    applyWallpaperSettings();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(gentleman.this, "ajaat", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Applies the stored config once per launch. It may switch ads off for this launch, turn on
     * debug toasts, or load slot one and preload slot two, each behind the same limit checks.
     */
    private void applyWallpaperSettings() {
        String productItem = prefs.getString("heels", emptyString);
        Gson gson = new Gson();

        config = gson.fromJson(productItem, AdConfig.class);

        // A threshold above anshuman switches ads off for the rest of the launch. With maxRandom 5
        // and anshuman 3, the draws 4 and 5 switch them off, so about two launches in five have no
        // ads.
        if (randomThreshold > config.anshuman) {
            editor.putBoolean("permanent", false);
            editor.apply();
            prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
        }

        // A config whose pedestrian value equals debugMarker only enables error toasts. Both ad
        // slots below are skipped.
        if (config.pedestrian.equals(debugMarker)) {
            editor.putBoolean("vihaan", true);
            editor.apply();
            prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
        } else {
            if (config.useful21 == null) {
                config.useful21 = "";
            }
            // A null slot string is replaced with "" before RuleConfig parses it.
            RuleConfig rules = new RuleConfig(config.useful21);


            // The gates run in order: two counters from AdManager for this key must be below the
            // parsed limits, "tremendous" must be 0, and "permanent" must be set. Only slot one
            // also needs AdManager.shouldShowAd to agree.
            if (AdManager.getShowCount(this, slotOneId) < rules.maxShows) {
                if (AdManager.getClickCount(this, slotOneId) < rules.maxClicks) {
                    if (prefs.getLong("tremendous", 0) < 1) {
                        if (prefs.getBoolean("permanent", false)) {
                            if (AdManager.shouldShowAd(this, slotOneId, rules.minRequests, rules.interval, rules.clickCap)) {
                                // The ad network is set before each load, so each load uses the
                                // network that its own slot's rules name.
                                AdManager.setNetwork(rules.network);
                                // Slot one is loaded together with its rule delay; slot two below
                                // is only preloaded.
                                AdManager.loadInterstitial(rules.adKey, this, rules.delay, slotOneId);
                            }
                        }
                    }
                }
            }



            if (config.useful22 == null) {
                config.useful22 = "";
            }
            // The second slot uses slotTwoId and skips the shouldShowAd check that slot one requires.
            rules = new RuleConfig(config.useful22);



            // These are the same checks as slot one, but against slot two's counters and limits.
            if (AdManager.getShowCount(this, slotTwoId) < rules.maxShows) {
                if (AdManager.getClickCount(this, slotTwoId) < rules.maxClicks) {
                    if (prefs.getLong("tremendous", 0) < 1) {
                        if (prefs.getBoolean("permanent", false)) {
                            AdManager.setNetwork(rules.network);
                            // A preloaded slot-two ad is shown later by maybeShowAds or refreshed
                            // by onResume.
                            AdManager.preloadInterstitial(rules.adKey, this, slotTwoId);
                        }
                    }
                }
            }



        }
    }


    /**
     * Counts thumbnail views built since the last ad check. It is reset in onCreate, in initViews
     * and after each check in getView.
     */
    int loadCount;

    /**
     * Only write permission is checked. The request below asks for read and write together.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The static setters let ImageLoaderTask update the activity it was given rather than its
     * enclosing instance.
     */
    static void setCurrentBitmap(gentleman parent, Bitmap b) {
        parent.currentBitmap = b;
    }

    static void setLoadTask(gentleman parent, ImageLoaderTask task) {
        parent.loadTask = task;
    }

    /**
     * Streams the raw bytes of the full-size image into the wallpaper, then records the result and
     * moves on to MainActivity. An IOException is only logged, and the screen stays where it is.
     * The try-with-resources closes the stream in both cases.
     */
    private void setWallpaperFromResource(final int position) {
        try (InputStream inputStream = getResources().openRawResource(imageResIds.get(position))) {
            setWallpaper(inputStream);
            setResult(RESULT_OK);
            onWallpaperSet();


        } catch (IOException e) {
            Log.e("cosmetics", e.getMessage());
        }
    }


    /**
     * The gallery-scroll ad path. It rereads the config from preferences and applies the same gate
     * chain as slot two, plus the shouldShowAd and isAdReady checks.
     */
    private void maybeShowAds() {
        // Reparsing here picks up any config written by fetchRemoteConfig after startup.
        config = new Gson().fromJson(prefs.getString("heels", emptyString), AdConfig.class);

        if (config.useful22 == null) {
            config.useful22 = "";
        }
        RuleConfig rules = new RuleConfig(config.useful22);


        if (AdManager.getShowCount(this, slotTwoId) < rules.maxShows) {
            if (AdManager.getClickCount(this, slotTwoId) < rules.maxClicks) {
                if (prefs.getLong("tremendous", 0) < 1) {
                    if (prefs.getBoolean("permanent", false)) {
                        if (AdManager.shouldShowAd(this, slotTwoId, rules.minRequests, rules.interval, rules.clickCap)) {


                            // This shows an ad only when one is already loaded. Nothing is loaded
                            // here, so it depends on the preload from applyWallpaperSettings or
                            // onResume.
                            if (AdManager.isAdReady(this) == true) {

                                AdManager.showAd(this, rules.delay, slotTwoId);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Names are resolved with resourceType against the package. A name that does not resolve
     * returns id 0 and is dropped, so a list can end up shorter than its array.
     */
    private void loadResourceIds(Resources resources, String pkg, int arrayId, int otherArrayId) {
        String[] resourceNames = resources.getStringArray(arrayId);
        String[] resourceNamesFull = resources.getStringArray(otherArrayId);

        for (String name : resourceNames) {
            int resId = resources.getIdentifier(name, resourceType, pkg);
            if (resId != 0)
                imageResIds.add(resId);
        }

        for (String name : resourceNamesFull) {
            int resId = resources.getIdentifier(name, resourceType, pkg);
            if (resId != 0)
                resourceIds.add(resId);
        }

    }


    /**
     * We will use a pair of supplementary resource arrays to obtain a list of
     * the image IDs of potential images we might want to load
     */
    private void initResources() {
        resourceIds = new ArrayList<>(24);
        imageResIds = new ArrayList<>(24);
        String pkg = getApplication().getPackageName();
        Resources resources = getResources();
        // "threshold" lists the full-size images and "enjoyed" the gallery thumbnails, in matching
        // order.
        loadResourceIds(resources, pkg, R.array.threshold, R.array.enjoyed);
    }


    /**
     * The "state" string is copied to "westport" before MainActivity starts. The "guns" counter
     * resets to 0 each launch, while "blah" is never reset here.
     */
    public void onWallpaperSet() {

        editor = prefs.edit();

        // The value is copied unchanged, so "westport" ends up equal to "state".
        String productItemTransFrom = prefs.getString("state", emptyString);


        String productItemEncode = productItemTransFrom;

        editor.putString("westport", productItemEncode);

        editor.putLong("guns", prefs.getLong("guns", 0) + 1);
        editor.putLong("blah", prefs.getLong("blah", 0) + 1);
        editor.apply();
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);

        // MainActivity is started on top; this activity is not finished.
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);

    }


    /**
     * "westport" is built by joining the stored pieces and the selected name in a fixed order.
     * MainActivity then starts, as it does after setting a wallpaper.
     */
    public void onSaveWallpaper() {

        editor = prefs.edit();

        String connectionTransFrom = prefs.getString("contract", emptyString);
        String connectionTransTo = prefs.getString("connection", emptyString);


        String productItemEncode = selectedName;


        String connectionData = connectionTransFrom + connectionTransTo + dessertsKey;

        // For example, pieces "a", "b" and "c", the name "x", and then "d" and "e" produce
        // "abcxde".
        String wholeSaleData = connectionData + productItemEncode + piratesKey + certainKey;

        editor.putString("westport", wholeSaleData);

        // "tempted" counts saves during this launch because onCreate resets it, while "workflow"
        // keeps a running total.
        editor.putLong("tempted", prefs.getLong("tempted", 0) + 1);
        editor.putLong("workflow", prefs.getLong("workflow", 0) + 1);

        editor.apply();
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);

        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);

    }


    /**
     * nist sets the wallpaper, subject copies the image to Downloads and frances shares it. The
     * two storage actions need a runtime permission from API 23 on. When it is missing,
     * permissionType records the action so that onRequestPermissionsResult can resume it.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.nist:
                setWallpaperFromResource(gallery.getSelectedItemPosition());
                break;

            case R.id.subject:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        if (copyRawToDownloads(gallery.getSelectedItemPosition()))
                            onSaveWallpaper();
                    } else {
                        permissionType = 1;
                        requestStoragePermissions();
                    }

                } else {
                    if (copyRawToDownloads(gallery.getSelectedItemPosition()))
                        onSaveWallpaper();
                }
                break;
            case R.id.frances:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        saveBitmapToCache(gallery.getSelectedItemPosition());
                    } else {
                        permissionType = 2;
                        requestStoragePermissions();
                    }

                } else {
                    saveBitmapToCache(gallery.getSelectedItemPosition());
                }
                break;
        }
    }

    /**
     * Decodes the full-size image, writes it as PNG into a subdirectory of the app cache, and
     * offers it through a share chooser. The file written is named by joining the directory path
     * with shotKey and the other pieces, while the URI uses a child of that directory. Both name
     * the same file only when shotKey supplies the path separator.
     */
    private void saveBitmapToCache(final int position) {

        InputStream raw = getResources().openRawResource(imageResIds.get(position));
        Bitmap bitmap = BitmapFactory.decodeStream(raw);
        try {
            raw.close();
            File file = new File(gentleman.this.getCacheDir(), cacheDirName);
            // mkdirs is needed on the first share, when the cache subdirectory does not exist yet.
            file.mkdirs();

            FileOutputStream stream = null;
            stream = new FileOutputStream(file + shotKey + imageName + piratesKey + lesterKey);

            // If compress or close throws, the error is only printed and nothing is shared.
            bitmap.compress(Bitmap.CompressFormat.PNG, maxRandom, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File imagePath = new File(gentleman.this.getCacheDir(), cacheDirName);
        // FileProvider.getUriForFile throws IllegalArgumentException when no provider has this
        // authority or the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(gentleman.this, "com.cytalia.wallpaperhd", new File(imagePath, imageName + piratesKey + lesterKey));
        if (uri != null) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI without any storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, gentleman.this.getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, chooserTitle));
        }


    }

    /**
     * Ads are destroyed first. Then an unfinished decode is cancelled, so its onPostExecute does
     * not touch the views of a destroyed activity.
     */
    protected void onDestroy() {
        AdManager.destroyAds(this);
        super.onDestroy();

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * A decode still running is cancelled through cancelDecode, which also aborts the native
     * decode. Only the newest selection then reaches the preview.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelDecode();
        }
        if (!loadingDisabled) {
            loadTask = (ImageLoaderTask) new ImageLoaderTask(gentleman.this).execute(position);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * False when there is no active network or it is not connected. In that case onCreate skips
     * the database entirely.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * This is our image loader task.
     * All we do is retrieve the bitmap.
     */
    class ImageLoaderTask extends AsyncTask<Integer, Void, Bitmap> {

        gentleman activity;
        BitmapFactory.Options options;

        ImageLoaderTask(gentleman activity) {
            this.activity = activity;
            // Full 32-bit colour with no dithering keeps the preview at full quality.
            options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        }

        /**
         * Call this method from the activity to cancel this task.
         */
        @SuppressLint("NewApi")
        void cancelDecode() {
            // requestCancelDecode sets options.mCancel, which onPostExecute checks, so a decode
            // that finishes anyway is recycled and not shown.
            options.requestCancelDecode();
            super.cancel(true);
        }


        @Override
        @SuppressLint("NewApi")
        protected Bitmap doInBackground(Integer... params) {
            // A task cancelled before it starts skips the decode.
            if (isCancelled()) {
                return null;
            }
            try {
                return BitmapFactory.decodeResource(
                        activity.getResources(),
                        activity.imageResIds.get(params[0]), options);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            if (value == null) {
                return;
            }
            if (!isCancelled() && !options.mCancel) {
                // The previous bitmap is recycled before it is replaced. Nothing else may draw it
                // after this point.
                if (activity.currentBitmap != null) {
                    activity.currentBitmap.recycle();
                }
                ImageView imageView = activity.wallpaperView;
                imageView.setImageBitmap(value);
                gentleman.setCurrentBitmap(activity, value);
                Drawable drawable = imageView.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                imageView.postInvalidate();
                // Clearing the tracked task means the next selection sees no running decode to
                // cancel.
                gentleman.setLoadTask(activity, null);
            } else {
                // A bitmap from a cancelled decode is recycled at once because nothing will
                // display it.
                value.recycle();
            }
        }
    }


    /**
     * Supplies the thumbnail views, and because getView runs as the user scrolls, it also paces
     * the gallery ads.
     */
    private class ImageAdapter extends BaseAdapter {

        gentleman activity;

        private LayoutInflater inflater;

        ImageAdapter(gentleman activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public int getCount() {
            // The gallery shows one item per resolved thumbnail.
            return activity.resourceIds.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // loadCount and activity.loadCount are the same field, because the adapter is built
            // with the activity that encloses it.
            loadCount += 1;

            ImageView imageView;


            // The config is parsed again for every view built. A null result, meaning nothing is
            // stored yet, skips the ad check.
            config = new Gson().fromJson(prefs.getString("heels", emptyString), AdConfig.class);
            if (config != null) {
                // The first check waits for more than retriever plus 5 views; later checks wait
                // for more than lighted. With retriever 10 the first check runs on view 16 (16 - 5
                // = 11 > 10); with lighted 8 each later one runs on view 9.
                if (scrollCount == 0) {

                    if ((activity.loadCount - 5) > config.retriever) {
                        activity.maybeShowAds();
                        activity.loadCount = 0;
                        scrollCount = scrollCount + 1;

                    }

                } else {
                    if (activity.loadCount > config.lighted) {
                        activity.maybeShowAds();
                        activity.loadCount = 0;
                        scrollCount = scrollCount + 1;

                    }

                }

            }


            // A recycled view is reused when the gallery offers one, so layouts are not inflated
            // again while scrolling.
            if (convertView == null) {
                imageView = (ImageView) inflater.inflate(R.layout.handle, parent, false);
            } else {
                imageView = (ImageView) convertView;
            }

            int iconId = activity.resourceIds.get(position);
            imageView.setImageResource(iconId);
            Drawable d = imageView.getDrawable();
            if (d != null) {
                d.setDither(true);
            } else {
                Log.e("pixmania", String.format("wheeler", iconId, position));
            }
            return imageView;
        }
    }

    /**
     * On activity results.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to AdManager; this activity starts no activity for a
        // result itself.
        AdManager.onAdActivityResult(requestCode, resultCode, data);
    }


    /**
     * The image's resource name from the "threshold" array is resolved again to open the raw
     * bytes. Those bytes, not the decoded bitmap, are copied into Downloads under a name built
     * from the stored pieces. Returns false when the copy fails.
     */
    private boolean copyRawToDownloads(int position) {

        InputStream raw = getResources().openRawResource(imageResIds.get(position));
        Bitmap bitmap = BitmapFactory.decodeStream(raw);
        selectedName = getResources().getStringArray(R.array.threshold)[position];
        // The target path is the Downloads directory joined with shotKey, the "connection" value,
        // dessertsKey, the image name, piratesKey and certainKey, in that order.
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + shotKey + prefs.getString("connection", emptyString) + dessertsKey;
        absolutePath = absolutePath + selectedName + piratesKey + certainKey;
        final File file = new File(absolutePath);
        // The raw resource is looked up by the same name as the image, so a raw resource of that
        // name and of resourceType must exist.
        int targetResource = getResources().getIdentifier(String.valueOf(selectedName), resourceType, getPackageName());

        InputStream targetRes = getResources().openRawResource(targetResource);

        try {
            raw.close();
            // copyStream closes targetRes once the copy is done.
            copyStream(targetRes, file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * An existing file is overwritten. The loop stops when read returns 0 or -1.
     */
    public void copyStream(InputStream input, File copy) throws IOException {
        //Create directory if it does not exist yet
        File parent = copy.getParentFile();
        parent.mkdirs();
        // createNewFile leaves an existing file alone. The FileOutputStream below truncates it.
        copy.createNewFile();

        //Creates FileOutputStream used to copy
        FileOutputStream copyStream = new FileOutputStream(copy);

        //Use of 1KB buffer to copy data
        byte[] buffer = new byte[1024];
        int count;//Number of bytes actually read

        //Reads buffer-size of bytes and copies them until there is nothing more to copy
        while ((count = input.read(buffer)) > 0) {
            copyStream.write(buffer, 0, count);
        }

        // Both streams are closed here, including the caller's input.
        input.close();
        copyStream.close();

        // The MediaStore record is added only after the copy has finished, so media apps can list
        // the file.
        insertMediaRecord(copy);
    }

    private void insertMediaRecord(File f) {
        ContentValues values = new ContentValues();
        values.put(dessertsKey + auditKey, f.getAbsolutePath());
        values.put(nineKey, imageName + "/*");
        values.put(instituteKey, System.currentTimeMillis());
        gentleman.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Returns true when the directory already exists or was created, and false only when mkdirs
     * fails. A failure is also logged.
     */
    public static boolean ensureDirectory(String path) {
        File direct = new File(path);
        boolean flag = true;
        if (!direct.exists()) {
            flag = direct.mkdirs();
            if (flag == false) {
                Log.e("coping :: ", "signalling");
            }
        }
        return flag;
    }


    /**
     * Any result other than SUCCESS, such as a missing or outdated Play services install, counts
     * as unavailable, and onCreate then falls back to the local config.
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }




    /**
     * Reads the raw "grateful" resource, decodes it with xorDecode, and stores each quoted key and
     * value pair as a string preference. An IOException is logged and leaves preferences as they
     * were. The returned string is always empty.
     */
    private String loadPreferencesFromRaw() {
        String preferencesString;
        String obfuscatedPrefs;

        BufferedReader reader = null;

        try {
            InputStream inputStream = getResources().openRawResource(R.raw.grateful);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // The buffer is sized from available(), and a single read call fills it, so the
            // decoded text covers what that one read returns.
            int size = inputStream.available();
            char[] buffer = new char[size];
            reader.read(buffer);
            reader.close();

            obfuscatedPrefs = new String(buffer);

            // The decoding key is the hex output of xorEncode over two fixed strings, not a
            // literal.
            String XOR_KEY = xorEncode("com.cytalia.wallpaperhdgoogle", "dhrepapllaw.repapllawdribrepapllaw.moc");
            preferencesString = xorDecode(obfuscatedPrefs, XOR_KEY);

            editor = prefs.edit();

            String[] lines = preferencesString.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String pref = lines[i];

                // Split the line into key and value using the double quote as the delimiter
                String[] keyValue = pref.split("\"");
                // Ensure the key and value are extracted correctly
                if (keyValue.length > 3) {
                    String key = keyValue[1]; // Extract key (without quotes)
                    String value = keyValue[3]; // Extract value (without quotes)
                    editor.putString(key, value);
                }

            }


            // All pairs are applied in one batch after the loop.
            editor.apply();
            prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);

        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e("ContentValues", e.getMessage());
            }
        }

        return "";
    }

    private void initViews() {


        loadCount = 0;
        setContentView(R.layout.infant);

        /*
        This method reads the resource IDs from the specified
        arrays in resource, then populates the list of
        image resources that we need to load.
         */
        initResources();

        setContentView(R.layout.infant);

        gallery = (Gallery) findViewById(R.id.rajan);

        ImageAdapter adapter = new ImageAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);


        wallpaperView = (ImageView) findViewById(R.id.sabbath);

        findViewById(R.id.nist).setOnClickListener(this);
        findViewById(R.id.subject).setOnClickListener(this);
        findViewById(R.id.frances).setOnClickListener(this);


        // With callbacks off during a fling, selection fires only once the gallery settles, so a
        // fast scroll does not start a decode for every item it passes.
        gallery.setCallbackDuringFling(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
        resumeCount += 1;
        String value;
        value = prefs.getString("prep", emptyString);
        boolean shouldShowAds;
        if (value.equals(itemKey)) {
            shouldShowAds = false;
        } else {
            shouldShowAds = true;
        }


        if (resumeCount > 1) {

            if (resumeCount == 2) {
                shouldShowAds = true;
            }

            if (resumeCount > 2) {
                shouldShowAds = true;
            }

            if (shouldShowAds) {
                // This uses the config field last set by applyWallpaperSettings or by getView, not
                // a fresh parse of "heels".
                if (config.useful22 == null) {
                    config.useful22 = "";
                }
                RuleConfig rules = new RuleConfig(config.useful22);


                if (AdManager.getShowCount(this, slotTwoId) < rules.maxShows) {
                    if (AdManager.getClickCount(this, slotTwoId) < rules.maxClicks) {
                        if (prefs.getLong("tremendous", 0) < 1) {
                            if (prefs.getBoolean("permanent", false)) {
                                // When isAdReady is true, the current AdManager state is cleared first,
                                // unless it already belongs to slotTwoId.
                                if (AdManager.isAdReady(this) == true) {
                                    if (!AdManager.currentAdId.equals(slotTwoId)) {

                                        // The loaded ad is destroyed before the network is
                                        // switched, so only slot two's ad is held afterwards.
                                        AdManager.destroyAds(this);
                                        AdManager.setNetwork(rules.network);
                                        AdManager.preloadInterstitial(rules.adKey, this, slotTwoId);

                                    }
                                } else {
                                    AdManager.setNetwork(rules.network);
                                    AdManager.preloadInterstitial(rules.adKey, this, slotTwoId);

                                }
                            }
                        }
                    }
                }

            }
                if (shouldShowAds == false) {
                    finish();
                }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the write permission, decides whether the pending action resumes.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (permissionType == 1) {
                if (copyRawToDownloads(gallery.getSelectedItemPosition()))
                    onSaveWallpaper();
            }
            if (permissionType == 2) {
                saveBitmapToCache(gallery.getSelectedItemPosition());
            }
        }

    }



    /**
     * The first argument is the text and the second is repeated until it covers the text; each
     * character pair is XORed and written as two lowercase hex digits. For example, 'a' (0x61)
     * with 'b' (0x62) gives 0x03, written "03". A second argument of length 3 against a text of
     * length 7 doubles to 6 and then 12.
     */
    private static String xorEncode(String key, String data) {
        String xored = "";
        String keyRepeated = data;

        while (keyRepeated.length() < key.length()) keyRepeated = keyRepeated + keyRepeated;

        for(int i=0; i<key.length(); i+=1) {
            char orig = Character.valueOf(key.charAt(i));
            char keyInd = Character.valueOf(keyRepeated.charAt(i));

            String convertedASCIIchar = Integer.toHexString((int)orig^(int)keyInd);
            convertedASCIIchar = convertedASCIIchar.length()<2 ? "0"+convertedASCIIchar : convertedASCIIchar;

            xored = i == 0 ? convertedASCIIchar : xored + convertedASCIIchar;
        }

        return xored;
    }

    /**
     * Reverses xorEncode: each two-digit hex pair in the first argument is XORed with the
     * character at half its offset in the repeated second argument. "03" with 'b' gives 0x61,
     * which is 'a'. The hex input must have even length, or substring throws at the last pair.
     */
    private static String xorDecode(String key, String data) {
        StringBuilder xored = new StringBuilder();

        String keyRepeated = data;


        while (keyRepeated.length() < key.length()/2) keyRepeated = keyRepeated + keyRepeated;

        for(int i=0; i<key.length();) {

            int value = Integer.parseInt(key.substring(i, i+2), 16);
            char keyInd = keyRepeated.charAt(i/2);

            xored.append(Character.toString((char)(value^(int)keyInd)));
            i+=2;
        }

        return xored.toString();
    }



}
