/*
 * Runs the launch screen. onCreate records the first run and calls checkStorage, which either
 * shows an error dialog that closes the activity or calls startLoading. startLoading creates the
 * storage folders, opens or installs the database when AppUtils.isInitRequired asks for it
 * (retrying once after clearing the custom path), and starts BookmarkImportTask. That task, on a
 * background thread, marks titles from bookmarks.txt as bookmarked in batches, deletes cached
 * image folders that the keep settings don't protect, and then opens main_overview after
 * splashDelay. The storage-permission path re-enters this chain through onActivityResult and
 * onRequestPermissionsResult.
 */
package com.velvoria.beautiful_art;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.cynoren.core.SettingsButtonListener;
import app.popup.SplashFinishListener;
import app.database.ArtworkDatabase;
import app.cynoren.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class splash extends AppCompatActivity {

    /**
     * Returns the static prefs set in onCreate; it is null before the first onCreate. The
     * background task reads preferences through this method.
     */
    public static SharedPreferences getPrefs() {
        return prefs;
    }
    /**
     * True only on the launch that first finds "firstRunCynoren" missing; onCreate immediately
     * stores false, so later launches read false.
     */
    public static boolean firstRun;
    /**
     * Replaced by each openDatabase call and again by the bookmark import, so it holds the most
     * recently opened connector.
     */
    public static ArtworkDatabase database;
    public static SharedPreferences prefs;

    /**
     * These three dialogs are created in onCreateDialog for ids 3, 4 and 2, and are stored
     * statically.
     */
    public static volatile ProgressDialog connectingDialog;
    public static volatile ProgressDialog spinnerDialog;
    public static volatile ProgressDialog progressDialog;


    public static ProgressBar getSpinProgressBar(splash splash) {
        return splash.spinProgressBar;
    }

    /**
     * Delegates to navigateToMain, which waits splashDelay before starting main_overview.
     */
    public static void openMain(splash splash){
        splash.navigateToMain();
    }

    /**
     * Returns its argument unchanged; the dialog cancel handlers ignore the result.
     */
    public static boolean acknowledge(boolean b) {
        return b;
    }

    /**
     * Delay in milliseconds between the end of loading and the start of main_overview.
     */
    public int splashDelay = 800;
    public ProgressBar loadProgressBar;
    public ProgressBar spinProgressBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the layout again for the new configuration.
        setContentView(R.layout.splash);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        loadProgressBar = (ProgressBar) this.findViewById(R.id.progressbarLoad);
        spinProgressBar = (ProgressBar) this.findViewById(R.id.progressBarSpin);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key means this is the first launch.
        firstRun = prefs.getBoolean("firstRunCynoren", true);

        if(firstRun) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("firstRunCynoren", false);
            // commit writes synchronously, so the false value is stored before loading starts.
            ed.commit();
        }

        // action bar setup
        ActionBar bar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, so the setup is
        // skipped.
        if(bar != null){
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(true);

            // If the drawable fails to load, the exception is ignored and the bar keeps its
            // default background.
            try{
                bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.dash_bg_actionbar)
                );
            }
            catch(Exception e) {

            }
        }
        // Starts the loading chain; everything after the layout and preferences depends on storage
        // being writable.
        checkStorage();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11 is handled. If storage permission is still missing, the user gets
        // an explanation or a new request; otherwise loading starts. Every code still reaches
        // super.
        if (requestCode == 11) {
            // ask for storage permission if it is still missing, otherwise proceed to load the app
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The explanation dialog's cancel button uses SplashFinishListener and its
                // settings button uses SettingsButtonListener. Without a rationale, the system
                // prompt is shown with request code 1, and its answer arrives in
                // onRequestPermissionsResult.
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(this.getString(R.string.permission_explanation_write_external_storage))
                            .setNegativeButton(R.string.cancel, new SplashFinishListener(this))
                            .setPositiveButton(R.string.settings, new SettingsButtonListener(this));

                    builder.create().show();
                } else {
                    //Request user for permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                // With permission granted, loading starts directly without going back through
                // checkStorage's writability check.
                startLoading(AppUtils.isInitRequired());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The "writeable" entry of AppUtils.getStorageState() is unboxed, so it must be present in the
     * map.
     */
    public final void checkStorage() {
        //Need to check if sd card available for that app
        boolean sdAvailable = AppUtils.getStorageState().get("writeable");

        if(!sdAvailable){//if SD card is not writeable

            // SD card is not available --> show error and exit!
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The only button finishes the activity, so no loading happens when storage isn't
            // writeable.
            builder.setMessage(Html.fromHtml(getString(R.string.sd_unavailable)));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    splash.this.finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else {
            startLoading(AppUtils.isInitRequired());
        }
    }

    /**
     * Always returns true. reinit comes from AppUtils.isInitRequired; only in that case is the
     * database opened and dbInstalled written.
     */
    public final boolean startLoading(boolean reinit) {
        //Create application folders
        AppUtils.createStorageDirs();

        //Init database for first run
        if (reinit) {

            // If opening fails, the custom path is cleared and the folders and database are set up
            // once more; dbInstalled records whether one of the two attempts succeeded.
            boolean installed = openDatabase();
            if (!installed) {
                SharedPreferences.Editor ed = prefs.edit() ;
                ed.putString("customPath", "");
                ed.commit();

                //Create application folders
                AppUtils.createStorageDirs();

                // The user is told the default path is back before the second database attempt.
                Toast.makeText(splash.this, getString(R.string.default_path_restored), Toast.LENGTH_LONG).show();

                //Setup database connector
                installed = openDatabase();
            }


            // -- settings -----------------------------------------
            SharedPreferences.Editor ed = prefs.edit() ;
            // Stores the result of the last attempt; it is false if both attempts failed, yet
            // loading still goes on to the import task.
            ed.putBoolean("dbInstalled", installed);
            ed.commit();
            // ----------------------------------------------------
        }

        BookmarkImportTask initAndNavigate;
        String action;

        // "launch_restart" asks the task to import bookmarks and "launch_intent" skips the import;
        // the task can still switch to restart mode through the "reinit" preference.
        action = reinit? "launch_restart" : "launch_intent";
        initAndNavigate = new BookmarkImportTask();
        // AsyncTask.execute must be called on the UI thread; onPreExecute runs at once, then
        // doInBackground runs on a worker thread.
        initAndNavigate.execute(action);

        return true;
    }

    /*opens the database*/
    public final boolean openDatabase()
    {
        //Create application folders
        AppUtils.createStorageDirs();

        // Stays false if the constructor or installDatabase throws, because the exception is
        // swallowed.
        boolean installed = false;

        try {

            //Setup database connector
            database = new ArtworkDatabase(splash.this);

            installed = database.installDatabase();

        } catch (Exception e) {
        }


        return installed;
    }

    /*Open the main screen after a delay*/
    public final void navigateToMain() {

        // The Handler binds to the looper of the calling thread; openMain is reached from
        // onPostExecute on the UI thread, so the activity starts on the main thread after
        // splashDelay.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent i = new Intent(splash.this, main_overview.class);
                // finish right after starting main_overview removes the splash from the back
                // stack, so Back does not return to it.
                startActivity(i);

                //close this activity
                finish();
            }
        }, splashDelay);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Unknown ids leave this null, and null is returned.
        Dialog dialog = null;

        switch (id) {
            case 4: // define the spinner dialog
                spinnerDialog = new ProgressDialog(this);
                spinnerDialog.setMessage(getString(R.string.processing_config));
                spinnerDialog.setCancelable(true);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Cancel calls acknowledge(true), whose result is discarded, and then cancels the
                // dialog.
                spinnerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                acknowledge(true);
                                dialog.cancel();
                            }

                        });

                dialog = spinnerDialog;
                break;
            case 3: // connecting dialog
                connectingDialog = new ProgressDialog(this);
                connectingDialog.setTitle(getString(R.string.connecting_server));
                // The message is the connecting_server string in italic orange, parsed from HTML.
                connectingDialog.setMessage(Html.fromHtml("<i><font color='#FE9A2E'>"+getString(R.string.connecting_server)+"...</font></i>"));
                connectingDialog.setCancelable(true);
                connectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                dialog = connectingDialog;
                break;

            case 2: // define the horizontal progress dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing_config));
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                // Same cancel behaviour as the spinner dialog; this one shows horizontal progress.
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                acknowledge(true);
                                dialog.cancel();
                            }

                        });
                dialog = progressDialog;

                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * To receive a new intent when the activity is already running in the foreground.
     *
     * @param intent This is the newly received intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1, the code passed to ActivityCompat.requestPermissions in
        // onActivityResult, is handled. A grant re-runs checkStorage; a denial or a cancelled
        // prompt with empty grantResults finishes the activity.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //If permission granted, proceed to build app
                    checkStorage();

                } else {
                    //If permission denied, quit app
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Imports bookmarked titles from the bookmarks file into the database
     * and removes cached folders that should not be kept.
     */
    public class BookmarkImportTask extends AsyncTask<String, Integer, Long> {

        /**
         * The mode is set from the execute argument and can be overridden by the "reinit"
         * preference in doInBackground.
         */
        public String launchMode = "";
        public boolean reinit = false;

        public BookmarkImportTask() {
        }

        /** Run on UI-Thread before task execution
         *   - Show progress bars
         * **/
        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so both bars are visible while the
            // import and cleanup run.
            loadProgressBar.setVisibility(ProgressBar.VISIBLE);
            spinProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        public Long doInBackground(String... params) {
            // Expects exactly one argument, the mode passed by startLoading.
            launchMode = params[0];
            // A stored "reinit" flag forces restart mode and is cleared right away, so it affects
            // only one launch.
            reinit = splash.getPrefs().getBoolean("reinit", false);

            if (reinit) {
                launchMode = "launch_restart";
                SharedPreferences.Editor ed = splash.getPrefs().edit();
                ed.putBoolean("reinit", false);
                ed.commit();
            }

            //On restart launches import the favorites file (bookmarks.txt) into the database
            if (!launchMode.equals("launch_intent")) {

                // Only "launch_restart" imports. Any other mode besides "launch_intent" passes the
                // outer check but does nothing here.
                if (launchMode.equals("launch_restart")) {
                    //importing artworks bookmarked
                    try {
                        // File(parent, child) resolves the leading slash relative to cynorenDir,
                        // giving cynorenDir/bookmarks.txt.
                        File dataFile = new File(AppUtils.cynorenDir, "/bookmarks.txt");

                        if (dataFile.exists()) {

                            FileInputStream fInput = new FileInputStream(dataFile.toString());

                            BufferedReader reader = new BufferedReader(new InputStreamReader(fInput));

                            StringBuilder sbLine = new StringBuilder();
                            String line = "";

                            while ((line = reader.readLine()) != null) {

                                // Joins lines with "#"; for example, the lines "A_1" and "B_2"
                                // become "A_1#B_2#".
                                sbLine.append(line).append("#"); // Append titles to a string

                            }
                            reader.close();

                            String strFavoritesFromFile = sbLine.toString();

                            // Nothing is imported unless at least one "_" appears somewhere in the
                            // joined text.
                            if (strFavoritesFromFile.contains("_")) {

                                //split the string on "#" and store all the seperated values in an array
                                final String[] arrFavorites = strFavoritesFromFile.split("#");
                                // String.split drops trailing empty strings, so "A_1#B_2#" gives
                                // two titles; an empty line in the middle still yields an empty
                                // title.
                                int length = arrFavorites.length;

                                if (length > 0) {
                                    database = new ArtworkDatabase(splash.this);

                                    database.openDb();

                                    ContentValues updValues = new ContentValues();
                                    // Every matched row gets bookmarked = 1; titles without a
                                    // matching row change nothing.
                                    updValues.put("bookmarked", 1);

                                    // counter counts processed titles for batching and progress; i
                                    // is nonzero while the clause holds titles not yet written.
                                    int counter = 0;
                                    int i = 0;
                                    String favWhereClause = "";

                                    for (String title : arrFavorites) {
                                        if (title != null) { //skip null entries

                                            // quote-escape the title for the SQL literal
                                            String escapedTitle = title.replace("'", "''");

                                            if (i == 0) {
                                                i++;
                                                // A title such as O'Neil becomes O''Neil, which
                                                // keeps the quoted SQL literal intact.
                                                favWhereClause = "title_var='" + escapedTitle + "'";
                                            } else {
                                                favWhereClause = favWhereClause + " OR title_var='" + escapedTitle + "'";
                                            }

                                            // The first write happens after title 1 because 0 % 5
                                            // == 0; after that, each write covers five titles.
                                            // With 8 titles, writes happen after title 1 and after
                                            // titles 2–6.
                                            if (counter % 5 == 0) {
                                                if (!database.isOpen()) {
                                                    database.openDb();
                                                }
                                                database.updateArtworks(favWhereClause, updValues);
                                                // Resetting i makes the next title start a fresh
                                                // clause instead of appending to the one just
                                                // written.
                                                i = 0;
                                            }
                                            counter++;
                                            // Percent of titles processed, truncated by the cast;
                                            // for example, 3 of 8 gives 37.
                                            publishProgress((int) ((counter / (float) length) * 100));
                                        }
                                    }
                                    // write the titles collected since the last update
                                    if (i != 0) {
                                        if (!database.isOpen()) {
                                            database.openDb();
                                        }
                                        // Writes the leftover batch; with 8 titles, this covers
                                        // titles 7 and 8.
                                        database.updateArtworks(favWhereClause, updValues);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in reading or updating ends the import, but cleanup below
                        // still runs and the app still opens.
                        Log.i("beart_splash", "##############Error bookmarks file:" + e.toString());
                    }
                }
            }

            //Delete the artwork folder if it exists and option "keep artwork" in preferences is disabled
            if (!AppUtils.getKeepPreferences().get("KEEP_ARTWORK")) {
                // The folders are created before the check and again after the deletion, so the
                // artwork folder exists but is empty when the task finishes.
                AppUtils.createStorageDirs();
                if (AppUtils.mdpiDir.exists()) {
                    AppUtils.deleteRecursively(AppUtils.mdpiDir);
                }
                AppUtils.createStorageDirs();
            }
            //Delete the thumbnail folder if it exists and option "keep thumbnails" in preferences is disabled
            if (!AppUtils.getKeepPreferences().get("KEEP_THUMBS")) {
                // Same pattern as the artwork folder: the thumbnail folder is deleted only if the
                // keep setting is off, then recreated empty.
                AppUtils.createStorageDirs();
                if (AppUtils.ldpiDir.exists()) {
                    AppUtils.deleteRecursively(AppUtils.ldpiDir);
                }
                AppUtils.createStorageDirs();
            }
            // Returns 0 on every path, so the result != -1 check in onPostExecute always passes
            // and main_overview opens.
            return 0L;
        }

        @Override
        public void onPostExecute(Long result) {

            try {
                // Failures while hiding the bars are ignored, so navigation to main_overview still
                // happens.
                loadProgressBar.setVisibility(ProgressBar.GONE);
                splash.getSpinProgressBar(splash.this).setVisibility(ProgressBar.GONE);
            } catch (Exception e) {
                //do nothing
            }

            //Only when not finished with exception
            if(result != -1)
                openMain(splash.this);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the percentage from publishProgress, from 0 to 100.
            loadProgressBar.setProgress(values[0]);
        }

    }
}
