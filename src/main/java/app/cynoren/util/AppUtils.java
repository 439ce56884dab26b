/*
 * Gathers static helpers that reach the app through MainApplication.instance: the external-storage
 * folder layout, the first-run database check, a network fetch and stats ping, app restart,
 * toasts, daily alarm scheduling and small conversions. The File fields are shared state.
 * getRootPath binds externalDir and velvoriaDir, and createStorageDirs derives the other folders
 * beneath them. isInitRequired and createNoMediaFiles therefore depend on createStorageDirs having
 * run first. isInitRequired decides, from a preference flag and the database version, whether
 * ensureFirstImport reinstalls the bundled database. scheduleDailyNotification pairs its repeating
 * alarm with enabling or disabling the AlarmReceiver component, through cancelAlarm and
 * enableAlarmReceiver.
 */
package app.cynoren.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.ArtworkDatabase;

import com.velvoria.beautiful_art.AlarmReceiver;
import com.velvoria.beautiful_art.MainApplication;
import com.velvoria.beautiful_art.R;

import f.e.b.b.a.e_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 
 * Various app utility functions
 */

public class AppUtils {
	
	/**
	 * Root under the app's external files folder; it is null until getRootPath first runs and is
	 * rebound on every later call.
	 */
	public static File velvoriaDir;
	/**
	 * These folder fields stay null until createStorageDirs runs, and it rebinds all of them on
	 * each call. cynorenDatabaseDir is computed there but not created, and isInitRequired treats
	 * its absence as needing setup.
	 */
	public static File cynorenDir;
	
	public static File ldpiDir;
	public static File mdpiDir;
	public static File hdpiDir;
	public static File externalDir;
	public static File artistsDir;
	public static File databasesDir;
	public static File collectionDir;
	public static File processingDir;
	public static File drawingsDir;
	public static File cynorenDatabaseDir;


	/**
	 * Returns the response body only for HTTP 200, and the caller owns and must close that stream.
	 * It returns null when offline, on any other status (after disconnecting), or when connecting
	 * throws. A malformed URL throws MalformedURLException before the try, and a non-HTTP URL
	 * throws IOException.
	 */
	public static InputStream getUrlStream(String urlStr) throws IOException {
		boolean online = isOnline();
		InputStream stream = null;
		if (online) {
			URLConnection conn = new URL(urlStr).openConnection();
			conn.setConnectTimeout(30000);
			if (!(conn instanceof HttpURLConnection)) {
				throw new IOException("Not an HTTP connection");
			}
			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setConnectTimeout(30000);
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestProperty("Accept-Encoding", "gzip");
				httpConn.setRequestProperty("User-Agent",
						MainApplication.getUserAgent() + " - From Art Studio/Android API Commons-HttpClient/3.1");
				httpConn.setRequestProperty("Accept", "image/jpeg, image/png, text/html");
				httpConn.setRequestProperty("Content-Type", "image/jpeg");
				httpConn.setRequestProperty("Expect", "100-continue");
				httpConn.connect();
				// Only 200 counts, so a 204 or 206 response also yields null.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConn.getInputStream();
				} else {
					httpConn.disconnect();
				}
			} catch (Exception e) {
				// connection failed; a null stream is returned
			}
		}
		return stream;
	}

	public static String getAgentName() {
		return "b";
	}

	/**
	 * MEDIA_MOUNTED gives both flags true and MEDIA_MOUNTED_READ_ONLY gives readable only. Any
	 * other state, such as removed or unmounted, leaves both false. Callers read the keys
	 * "readable" and "writeable".
	 */
	public static HashMap<String, Boolean> getStorageState() {
		boolean write = false;
		boolean read = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			read = true;
			write = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			read = true;
			write = false;
		}
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		map.put("readable", read);
		map.put("writeable", write);
		return map;
	}
	
	/**
	 * True when setup must run: the database folder is missing, the "reconfig" preference is set,
	 * the database reports any version other than 9, or opening it throws. A set reconfig flag is
	 * cleared here, so it triggers only once: the next call falls through to the version check. It
	 * calls createStorageDirs first so that the folder fields are bound.
	 */
	public static boolean isInitRequired(){
		boolean flag=false;
		createStorageDirs();
		if (cynorenDatabaseDir!=null && cynorenDatabaseDir.exists()){
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
			boolean reconfig = prefs.getBoolean("reconfig", false);
			if (reconfig){
				SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("reconfig", false);
			    editor.commit();
			    flag=true;
			}else{
				try{
					ArtworkDatabase art = ArtworkDatabase.getInstance(MainApplication.instance);
					if (!art.isOpen()) art.openDb();
					int ver = art.getVersion();
					if (ver==-1 || ver!=9){
						flag=true;
					}
				}catch(Exception e){
					flag=true;
				}
			}
		}else{
			flag=true;
		}
		return flag;
	}

	/**
	 * Installs the bundled database again when isInitRequired says so.
	 */
	public static void ensureFirstImport() {
		if (isInitRequired()) {
			ArtworkDatabase.getInstance(MainApplication.instance).installDatabase();
		}
	}

	/**
	 * Returns true only when the root folder already existed or was created on the first attempt.
	 */
	public static boolean createStorageDirs() {
		boolean create = true;
		boolean success = false;
		HashMap<String, Boolean> map = AppUtils.getStorageState();
		// When storage is not writable, the paths are still bound, but nothing is created and the
		// result stays false.
		boolean write = map.get("writeable");
		getRootPath();
		cynorenDir = new File(velvoriaDir, "cynoren");
		processingDir = new File(cynorenDir, "processing");
		collectionDir = new File(cynorenDir, "collection");
		hdpiDir = new File(cynorenDir, "hdpi");
		mdpiDir = new File(cynorenDir, "mdpi");
		drawingsDir = new File(cynorenDir, "drawings");
		artistsDir = new File(cynorenDir, "artists");
		ldpiDir = new File(cynorenDir, "ldpi");
		databasesDir = new File(cynorenDir, "databases");
		cynorenDatabaseDir = new File(databasesDir, "cynoren");
		if (write) {
			try {
				if (!velvoriaDir.exists()) {
					create = velvoriaDir.mkdirs();
					// On a failed mkdirs, the locateRootFolder preference is cleared and then set
					// to the freshly computed root path, and mkdirs is tried again. The retry's
					// result is ignored, so success stays false even if the retry works.
					if (!create) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
						SharedPreferences.Editor editor =
								prefs.edit();
						editor.putString("locateRootFolder", "");
						editor.commit();
						editor.putString("locateRootFolder", getRootPath());
						editor.commit();
						velvoriaDir.mkdirs();
					}
				}
				// Each subfolder is made only if it is missing, and mkdirs also creates any absent
				// parents. A failure here, or in createNoMediaFiles, does not change the returned
				// value.
				if (!cynorenDir.exists()) cynorenDir.mkdirs();
				if (!processingDir.exists()) processingDir.mkdirs();
				if (!collectionDir.exists()) collectionDir.mkdirs();
				if (!hdpiDir.exists()) hdpiDir.mkdirs();
				if (!mdpiDir.exists()) mdpiDir.mkdirs();
				if (!artistsDir.exists()) artistsDir.mkdirs();
				if (!drawingsDir.exists()) drawingsDir.mkdirs();
				if (!ldpiDir.exists()) ldpiDir.mkdirs();
				if (!databasesDir.exists()) databasesDir.mkdirs();
				createNoMediaFiles();
				success = create;
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	

	/**
	 * Rebinds externalDir and velvoriaDir on each call. If getExternalFilesDir returns null, the
	 * File falls back to the relative path "velvoria".
	 */
	public static String getRootPath() {
		externalDir = MainApplication.instance.getExternalFilesDir(null);
		velvoriaDir = new File(externalDir, "velvoria");
		return velvoriaDir.getAbsolutePath();
	}

	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for an unknown package;
	 * GET_META_DATA only widens what gets loaded.
	 */
	public static boolean isPackageInstalled(final String packagename) {
		try {
			final PackageManager pm = MainApplication.instance.getPackageManager();
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Throttles per data value: the last send time is kept in preferences with the data string
	 * itself as the key. A ping goes out only after more than 180000 ms. Example: last at 1000000
	 * and now 1150000 gives a gap of 150000, so it is skipped; at 1200001 the gap of 200001
	 * passes. The time is saved before the request, so a failed request still blocks that window.
	 */
	public static void sendStats(String data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
		long currTime = System.currentTimeMillis();
		long timeLimit=(180*1000);
		long lastRan = prefs.getLong(data, 0);
		if (currTime - lastRan > timeLimit) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(data, currTime);
			editor.commit();	
			// The request runs on a new thread because Android throws NetworkOnMainThreadException
			// for network use on the main thread. Opening and closing the stream sends the GET
			// without reading the body, and any failure is swallowed.
			Thread thread=new Thread(){
				public void run(){
					try{
						String path="http://artgallery.artstudio.example/stats/artgallery.php?CynoRen_feature="+"promoted_by_user"+"&CynoRen_data_var="+data;
						URL url=new URL(path);
						url.openStream().close();
					}catch(Exception e){
						AppUtils.getAgentName();
					}
				}
			};
			thread.start();
		}
	}
	
	
	/**
	 * listFiles returns null on an I/O error or an unreadable folder, which is why it is checked.
	 * Results of delete are ignored.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null)
		        for (File child : children)
		            deleteRecursively(child);
		} else {
		    fileOrDirectory.delete();
		}
	}
	
	/**
	 * Schedules the app's launch intent 500 ms ahead with AlarmManager, then ends the process with
	 * System.exit so the app starts fresh. FLAG_CANCEL_CURRENT replaces any earlier pending intent
	 * with request code 1234567. A null context, package manager or launch intent does nothing. An
	 * exception before exit is swallowed and the process keeps running.
	 */
	public static void restartApp(Context ctx){
		if (ctx==null) return;
		try{
			PackageManager pm = ctx.getPackageManager();
			if (pm!=null){
				Intent intentStart = pm.getLaunchIntentForPackage(ctx.getPackageName());
				if (intentStart!=null){
				    intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 1234567, intentStart,PendingIntent.FLAG_CANCEL_CURRENT);
				    AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, pendingIntent);
				    System.exit(0);
				}
			}
		}catch(Exception e){
			// restart is best effort
		}
	}

	public static void trackScreen(String name) {
	}

	public static void onAppStart() {
	}

	public static void trackEvent(String string) {
	}

	/**
	 * Builds a bottom-placed custom toast from layout_toast with the icon_tiny image and the
	 * message, and falls back to a plain text toast if inflation yields null. duration goes
	 * straight to Toast, so LENGTH_SHORT or LENGTH_LONG is expected. Toasts need a Looper, so call
	 * this from the UI thread.
	 */
	public static void showToast(String message, int duration, Activity act) {
		View view = act.getLayoutInflater().inflate(
				R.layout.layout_toast, (ViewGroup)act.findViewById(R.id.toast_layout_root));
		Toast toast=null;
		if (view!=null){
			ImageView image = (ImageView) view.findViewById(R.id.imgToast);
			image.setImageResource(R.drawable.icon_tiny);
			TextView text = (TextView) view.findViewById(R.id.txtToast);
			text.setText(message);
			toast = new Toast(act);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(duration);
			toast.setView(view);
		}else{
			toast = Toast.makeText(act, message, duration);
		}
		toast.show();
	}

	/**
	 * Multiplies by the display density and truncates: at density 2.625, 10 dp gives 26.25 and
	 * returns 26.
	 */
	public static int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = MainApplication.instance.getResources().getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public static boolean isFinalKeySet() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
		prefs.getBoolean("cynoren_key_final", false);
		return false;
	}
	
	/**
	 * Needs ldpiDir and cynorenDir set by createStorageDirs first. Existing markers are left
	 * alone, and false means creating one threw.
	 */
	public static boolean createNoMediaFiles(){
		// A .nomedia file makes the Android media scanner skip the folder, keeping these images
		// out of gallery apps. File joins the leading slash onto the parent instead of treating
		// the path as absolute.
		File fNoMediaLdpi=new File(ldpiDir,"/.nomedia");
		File fNoMediaApp=new File(cynorenDir,"/.nomedia");
		boolean create=true;
		if (!fNoMediaLdpi.exists()){
			try{
				fNoMediaLdpi.createNewFile();
				AppUtils.writeFile(fNoMediaLdpi.toString(),"");
			}catch(Exception e){
				create=false;
			}
		}
		if (!fNoMediaApp.exists()){
			try{
				fNoMediaApp.createNewFile();
				AppUtils.writeFile(fNoMediaApp.toString(),"");
			}catch(Exception e){
				create=false;
			}
		}
		return create;
	}

	public static e_2 buildAdRequest() {
		return new e_2.a().a();
	}

	/**
	 * Creates or truncates the file (append is false) and writes with the platform default
	 * charset, which on Android is UTF-8. It returns false on any exception, including a missing
	 * parent folder. Closing the writer also closes the stream, so the close in finally is a no-op
	 * after success.
	 */
	public static boolean writeFile(String fileName, String fileContent) {
		boolean write=true;
		FileOutputStream outputStream=null;
		try {
			File f = new File(fileName);
			outputStream = new FileOutputStream(f,false);
			OutputStreamWriter writer;
			writer=new OutputStreamWriter(outputStream);
			writer.write(fileContent);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			write=false;
		}finally{
			if (outputStream!=null) {
				try {
					outputStream.close();
				}catch(Exception e){
					// already closed by the writer
				}
			}
		}
		return write;
	}
	
	/**
	 * Cancels any alarm whose pending intent matches, by action, data, component and request code
	 * but not extras. It then disables AlarmReceiver with DONT_KILL_APP, so broadcasts to it stop
	 * until enableAlarmReceiver turns it back on.
	 */
	public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
		AlarmManager alarm = (AlarmManager)MainApplication.instance.getSystemService(Context.ALARM_SERVICE);
		if (alarm!=null) alarm.cancel(pendingIntent);
		ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	
	public static void enableAlarmReceiver(Context context) {
		ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
		        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		        PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Inverts the doNotKeep preferences. With both unset, KEEP_ARTWORK and KEEP_THUMBS are true;
	 * doNotKeepThumbs set to true makes KEEP_THUMBS false.
	 */
	public static HashMap<String,Boolean> getKeepPreferences(){
		HashMap<String,Boolean> flags=new HashMap<String, Boolean>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
		boolean keepArtwork = prefs.getBoolean("doNotKeepArtwork", false);
		boolean keepThumbs = prefs.getBoolean("doNotKeepThumbs", false);
		flags.put("KEEP_ARTWORK",!keepArtwork);
		flags.put("KEEP_THUMBS",!keepThumbs);
		return flags;
	}
	
	/**
	 * Reads the hour as a string preference defaulting to "18"; a non-number or a value outside 0
	 * to 23 falls back to 18. The first trigger is today at that hour on the minute, or tomorrow
	 * if that moment has passed. Example: at 19:30 with hour 18, today's 18:00 is already past, so
	 * INTERVAL_DAY is added and the alarm fires at 18:00 tomorrow and then daily.
	 */
	public static void scheduleDailyNotification(
			boolean enabled,
			Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int hour = 18;
		try{
			hour = Integer.parseInt(prefs.getString("customNotificationDailyHour", "18").trim());
			if (hour<0 || hour>=24){
				hour=18;
			}
		}catch(Exception e){
			hour=18;//else set to default
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long currTime = Calendar.getInstance().getTime().getTime();
		long theTime = calendar.getTime().getTime();
		if (currTime>theTime) theTime+=AlarmManager.INTERVAL_DAY;
		// alarmAt is an offset from now, and adding currTime back below gives theTime again.
		long alarmAt=theTime-currTime;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) MainApplication.instance.getSystemService(Context.ALARM_SERVICE);

		if (enabled) {
			if (alarm!=null){
				// Cancelling first clears an earlier repeating alarm for the same intent, but it
				// also disables the receiver, which is why enableAlarmReceiver must come after
				// setRepeating. Since API 19, setRepeating is inexact, so delivery may drift from
				// the set hour.
				cancelAlarm(MainApplication.instance,pendingIntent);
				alarm.setRepeating(AlarmManager.RTC_WAKEUP, currTime + alarmAt,
						AlarmManager.INTERVAL_DAY, pendingIntent);
				enableAlarmReceiver(MainApplication.instance);
				NotificationManager nm = (NotificationManager)MainApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
				// Also removes any posted notification with id 17.
				nm.cancel(17);
			}
		}else {
			if (alarm !=null) {
				cancelAlarm(MainApplication.instance,pendingIntent);
			}
		}
	}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active; the resulting
	 * NullPointerException is caught and read as offline. A connected network counts even if it
	 * has no working internet.
	 */
	public static boolean isOnline(){
		boolean isOnline=false;
		ConnectivityManager conMgr = (ConnectivityManager) MainApplication.instance.getSystemService (Context.CONNECTIVITY_SERVICE);
		try{
			if (conMgr.getActiveNetworkInfo().isConnected()){
				isOnline=true;
			}else{
				isOnline=false;
			}
		}catch(Exception e){
			isOnline=false;
		}
		return isOnline;
	}
	
	/**
	 * Strips every '#' and then reads RRGGBB, or AARRGGBB with the alpha pair ignored. Example:
	 * "#80FF8000" drops 80 and gives r=255, g=128, b=0. Any other length returns {0,0,0}, not
	 * null, while null input or non-hex digits return null.
	 */
	public static int[] parseHexColor(String colr){
		int[] rgb = null;
		try{
			colr=colr.replace("#", "");
			rgb=new int[3];
			Arrays.fill(rgb, 0);
			if (colr.length()==8){
				int r=Integer.parseInt(colr.substring(2,4),16);
				int g=Integer.parseInt(colr.substring(4,6),16);
				int b=Integer.parseInt(colr.substring(6,8),16);
				rgb[0]=r;rgb[1]=g;rgb[2]=b;
			}else if (colr.length()==6){
				int r=Integer.parseInt(colr.substring(0,2),16);
				int g=Integer.parseInt(colr.substring(2,4),16);
				int b=Integer.parseInt(colr.substring(4,6),16);
				rgb[0]=r;rgb[1]=g;rgb[2]=b;
			}
		}catch(Exception e){
			rgb=null;
		}
		return rgb;
	}
}
