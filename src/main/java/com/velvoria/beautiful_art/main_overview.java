/*
 * Runs the main gallery screen: it shows a grid of artworks read from the local SQLite catalogue,
 * fills it from text, voice, artist, colour or server-ranked queries, and downloads missing
 * thumbnails in the background. Most loads go through loadArtworks, which starts ArtworkLoadTask;
 * server-backed features first run FeatureQueryTask or OfflineScanTask, which turn a ranked list
 * or the files on disk into a where clause and a CASE sort order and then hand off to it.
 * ArtworkLoadTask replaces or extends the parallel artwork arrays that ArtworkGridAdapter reads by
 * position, then starts GridImageDownloadTask and ThumbnailPrefetchTask to fill the ldpi files the
 * grid displays. Static fields and the feature_refresh, patternSearch and last_activity
 * preferences carry state between tasks and sessions, so pull-to-refresh and load-more repeat
 * whichever feature or search ran last. The side menu, options menu and popup menus route to these
 * entry points and to sharing, wallpaper and dialog helpers.
 */
package com.velvoria.beautiful_art;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import uk.co.senab.photoview.PhotoViewAttacher;

import app.popup.ActionItem;
import app.popup.ActionPopup;
import app.popup.ArtworkLoadListener;
import app.popup.BitmapLoadListener;
import app.popup.ColorTagClickListener;
import app.popup.EmptyDialogListener;
import app.popup.ImageFileFilter;
import app.popup.ImageViewLoadListener;
import app.popup.ResetDatabaseListener;
import app.popup.RestartAppListener;
import app.popup.ShareLoadListener;
import app.database.ArtworkDatabase;
import app.network.ArtworkWebApi;
import app.cynoren.util.AppUtils;
import app.cynoren.util.ColorPalette;

import f.e.b.b.b.j;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both the UI and the loading logic. Its inner tasks read and write its fields
 * directly: the background loops read artworkIds while ArtworkLoadTask.onPostExecute swaps the
 * artwork arrays on the UI thread.
 */
public class main_overview extends AppCompatActivity {

	/**
	 * HTTP agent string of the runtime, read from the http.agent system property once the database
	 * has opened; it is prefixed to the User-Agent header of the stats and list requests.
	 */
	public static String userAgent = "";
	public static SlidingMenu slidingMenu;
	/**
	 * Number of downloadImageToFile threads in flight. It is changed only inside synchronized
	 * blocks on main_overview.class, the same monitor that the static synchronized
	 * getActiveDownloads takes, so reads and updates do not interleave. GridImageDownloadTask
	 * stops starting new threads once it exceeds 40.
	 */
	public static int activeDownloads;
	/**
	 * Stop flag polled on each pass of the two download loops. It is set by onDestroy and when
	 * ArtworkLoadTask delivers a result, and cleared by onResume and by each download task's
	 * onPreExecute and onPostExecute.
	 */
	public static boolean stopRequested;
	/**
	 * Display options built in initImageLoader and passed to every imageLoader call in this class;
	 * null until the database has opened and initImageLoader has run.
	 */
	public static DisplayImageOptions displayOptions;
	/**
	 * Raised just before a load that belongs to a feature (realtime, popular, promoted,
	 * offline...), so that ArtworkLoadTask keeps the feature_refresh preference instead of
	 * clearing it; the task sets it back to false once it has read it.
	 */
	public static boolean featureRefreshRequested;
	/**
	 * True once a text search has run; while it is true, ArtworkLoadTask does not add the filter
	 * that hides titles containing detail.
	 */
	public static boolean searchActive;
	/**
	 * True for a load started from FeatureQueryTask. loadArtworks derives it from
	 * featureQueryPending for that one load, and it makes the grid show the per-artwork counts
	 * held in artworkInfoList instead of creation years.
	 */
	public static boolean featureQueryMode;
	public static boolean featureQueryPending;
	/**
	 * Server entries of the last feature query, joined with ~: the first entry alone, then ~entry~
	 * for each later one. Example: entries a#12 and b#7 give a#12~b#7~.
	 */
	public static String artworkInfoList = "";
	/**
	 * Requested thumbnail size in dp. getColumnWidth converts it to pixels and widens it so the
	 * columns fill the row; it is saved under imgWidth, or imgWidthBookmarks in bookmarks mode.
	 */
	public static int gridImageSize = 90;
	public static int defaultImageSize = 90;
	/**
	 * Screen width in pixels, refreshed in onCreate, onStart, onConfigurationChanged and by the
	 * grid size reset; every column width calculation divides it.
	 */
	public static int screenWidth = 400;
	public static int defaultBookmarkImageSize = 90;
	/**
	 * Row limit for a load_offline result; OfflineScanTask sets it to the number of files it was
	 * allowed to scan.
	 */
	public static int offlineCount = 250;
	/**
	 * Row limit of a normal query, read from the customNbPaintings preference; a load-more adds
	 * getFetchPageSize() to it.
	 */
	public static int artworkCount = 250;
	/**
	 * The where clause of the last ArtworkLoadTask, not the typed text; null means all artworks.
	 * refreshFeature and loadMoreArtworks run it again, and a clause containing bookmarked
	 * switches the grid to bookmark sizing.
	 */
	public static String lastSearchPattern = "";
	public static BitmapFactory.Options decodeOptions;
	public static SharedPreferences preferences;
	/**
	 * Copied from GridImageDownloadTask when its loop completes. While it is true, each background
	 * download thread that finishes asks the adapter to redraw, so files that land after the task
	 * has ended still appear. loadArtworks clears it at the start of every load.
	 */
	public static boolean allImagesDownloaded;
	/**
	 * Ids of thumbnails requested since the last load, each preceded by #, for example #a#b after
	 * two downloads; loadArtworks resets it to empty.
	 */
	public static String currentArtworkKey = "";
	/**
	 * Current column width in pixels, recomputed by the adapter on every getView from
	 * gridImageSize.
	 */
	public static int gridColumnWidth = main_overview.defaultImageSize;

	/**
	 * Snapshot of artworkIds taken in ArtworkLoadTask.onPreExecute whenever the grid was not
	 * empty.
	 */
	public String[] previousArtworkIds;
	/**
	 * Pager and adapter of the featured-frequency dialog. They are replaced each time
	 * showFeaturedFrequencyDialog runs, so FeaturedFrequencyTask fills the pager of the dialog
	 * opened last.
	 */
	public ViewPager featuredPager;
	public ViewPager.OnPageChangeListener featuredPageListener;
	public FeaturedPagerAdapter featuredAdapter;
	public View frequencyDialogView;
	public View artworkDialogView;
	public LinearLayout artworkInfoLayout;
	public GestureImageView featuredImageView;
	public Button cancelButton;
	public PhotoViewAttacher featuredAttacher;
	public ImageLoader imageLoader;
	public GridView artworkGrid;
	public PullToRefreshGridView pullToRefreshGrid;
	/**
	 * Artist picker data, filled by the background thread started in onCreate. Index 0 is the
	 * all-artists entry and index i > 0 is one row of the artists table in artist order;
	 * artistSelection holds the ticks of the multi-choice dialog.
	 */
	public boolean[] artistSelection;
	public String[] artistNames;
	public ImageButton dashboardButton;
	public String[] artistVars;
	public ImageButton shareAppButton;
	public ImageButton statsRealTimeButton;
	public ImageButton statsFeaturedButton;
	public ImageButton statsPopularButton;
	public ImageButton featuredFrequencyButton;
	public ProgressBar menuProgress;
	public TableRow artistRow;
	public ProgressBar dataProgress;
	public TableRow shareAppRow;
	public ArtworkGridAdapter artworkAdapter;
	public TableRow dashboardRow;
	public TableRow statsRealTimeRow;
	public TableRow statsPopularRow;
	public TableRow statsFeaturedRow;
	public TableRow featuredFrequencyRow;
	public TableRow gridRow;
	public TableRow settingsRow;
	public ImageButton loadMoreButton;
	public ImageButton speechButton;
	public ImageButton artistButton;
	public ImageButton gridButton;
	public ImageButton hidePanelButton;
	public View adContainer;
	public View frequencyAdContainer;
	public ImageButton settingsButton;
	public Button gridStepPlusButton;
	public Button gridStepMinusButton;
	public LinearLayout topProgressLayout;
	/**
	 * Parallel per-page lists of the featured pager, copied from FeaturedFrequencyTask; page i
	 * uses entry i of each list.
	 */
	public ArrayList<String> featuredTitles;
	public RelativeLayout searchPanel;
	public EditText searchEditText;
	public ArrayList<String> featuredExtras;
	public ImageButton instantButton;
	public ImageButton submitSearchButton;
	public FirebaseAnalytics analytics;
	public ArrayList<String> featuredTitleVars = null;
	public ArrayList<String> featuredArtists = null;
	public ArrayList<String> featuredInfos = null;
	public ArrayList<String> featuredLabels = null;
	/**
	 * Tracker from MainApplication while sendStats is on, otherwise null; logEvent skips it when
	 * null.
	 */
	public j analyticsTracker = null;
	/**
	 * Registered in onStart.
	 */
	public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferencesListener(this);
	public AdView bannerAdView = null;
	public AdView frequencyAdView = null;
	/**
	 * Computed in onCreate from whether any activity answers the RECOGNIZE_SPEECH intent; the
	 * speech button shows a message instead of starting recognition when false.
	 */
	public boolean speechAvailable = true;
	public ArtworkDatabase database = null;
	public SeekBar gridSizeSeekBar = null;
	public MoPubView mopubView = null;

	/**
	 * setAdsVisible removes any pending post of this runnable from bannerAdView. When it runs, it
	 * disables the MoPub view and shows and enables the banner, which receives a request built by
	 * AppUtils.buildAdRequest.
	 */
	public final Runnable showAdRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mopubView != null)
			{
				mopubView.setEnabled(false);
			}
			if (bannerAdView != null)
			{
				adContainer.setVisibility(View.VISIBLE);
				bannerAdView.setVisibility(View.VISIBLE);
				bannerAdView.setEnabled(true);
				bannerAdView.a(AppUtils.buildAdRequest());
			}
		}
	};

	/**
	 * Second #-separated field of each FeatureQueryTask entry, indexed like the server ranking;
	 * fetchArtworkStats fills that field with stats_number.
	 */
	public String[] featureArtists = null;
	public String[] artworkTitles = null;
	/**
	 * Parallel arrays describing the grid, indexed by grid position. artworkIds holds title_var
	 * values and drives the adapter count and every click handler; the others hold the title, the
	 * "title, artist_var, data_creation" label, the creation year, artist_var, the bookmarked flag
	 * and the selection. ArtworkLoadTask.onPostExecute replaces them together so they keep the
	 * same length.
	 */
	public String[] artworkIds = null;
	public String[] artworkLabels = null;
	public String[] artworkYears = null;
	public String[] artworkArtistVars = null;
	public int[] artworkBookmarkFlags = null;
	public boolean[] artworkSelected = null;
	/**
	 * Scratch lists, used only while ArtworkLoadTask.onPostExecute merges a load-more page into
	 * the arrays above.
	 */
	public ArrayList<String> artworkTitleList = null;
	public ArrayList<String> artworkIdList = null;
	public ArrayList<String> artworkLabelList = null;
	public ArrayList<String> artworkYearList = null;
	public ArrayList<String> artworkArtistVarList = null;
	public ArrayList<Integer> bookmarkFlagList = null;
	public ArrayList<Boolean> selectedList = null;
	/**
	 * Progress of the artist thread in percent, shown in the message when the artist dialog is not
	 * ready.
	 */
	public int artistLoadPercent = 0;
	/**
	 * Set when the artist thread ends, even if its query failed, so showOptionsDialog(2) also
	 * checks the arrays for null.
	 */
	public boolean artistsLoaded = false;
	/**
	 * Read by showOptionsDialog cases 3 and 4, which show nothing_to_show while these arrays are
	 * null or empty.
	 */
	public String[] movementNames = null;
	public String[] movementVars = null;
	public String[] periodNames = null;
	public String[] periodValues = null;
	/**
	 * Set by ArtworkLoadTask when the last clause mentions bookmarked; it selects which size
	 * preference the grid dialog reads and writes.
	 */
	public boolean bookmarksMode = false;

	/**
	 * Listener for the ad view of the featured-frequency dialog; b logs the int it receives as the
	 * error code of a failed load.
	 */
	public f.e.b.b.a.c frequencyAdListener = new f.e.b.b.a.c()
	{
		@Override
		public void J()
		{
			if (frequencyAdView != null)
			{
				AppUtils.isFinalKeySet();
			}
		}

		@Override
		public void b(int i)
		{
			if (frequencyAdView != null)
			{
				AppUtils.isFinalKeySet();
			}
			AppUtils.trackScreen("DEBUG:adListener gallery:" + String.format(
					"Ad failed to load with error code %d.", Integer.valueOf(i)));
		}

		@Override
		public void G() {}

		@Override
		public void I() {}

		@Override
		public void K() {}
	};

	/**
	 * Listener for the MoPub banner of the main screen; it logs clicks to both the ads_mopub and
	 * the combined ads event names.
	 */
	public MoPubView.BannerAdListener mopubListener = new MoPubView.BannerAdListener()
	{
		@Override
		public void onBannerFailed(MoPubView mvi, MoPubErrorCode code)
		{
			AppUtils.trackScreen("Error loading 236273:" + code.toString());
			// Hides the shared ad container only when the other banner is missing, gone or
			// disabled, so a failure here never hides a banner that is still showing.
			if (bannerAdView == null
					|| bannerAdView.getVisibility() == View.GONE
					|| !bannerAdView.isEnabled())
			{
				adContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onBannerClicked(MoPubView mvi)
		{
			AppUtils.trackEvent("mpvListenerMainDash onBannerClicked");
			logEvent("ads_mopub", "clicked", "moPubViewMainDash", 1);
			logEvent("ads", "clicked", "moPubViewMainDash", 1);
		}

		@Override
		public void onBannerCollapsed(MoPubView arg0) {}

		@Override
		public void onBannerExpanded(MoPubView arg0)
		{
			AppUtils.trackEvent("mpvListenerMainDash onBannerExpanded");
		}

		@Override
		public void onBannerLoaded(MoPubView mvi)
		{
			AppUtils.trackEvent("mpvListenerMainDash onBannerLoaded");
		}
	};

	/**
	 * Listener for the main banner; the callbacks mostly log, and onAdClicked records the click
	 * under both ads_admob and the combined ads name.
	 */
	public f.e.b.b.a.c bannerAdListener = new f.e.b.b.a.c()
	{
		@Override
		public void J()
		{
			AppUtils.trackScreen("DEBUG:adListener:Ad loaded.");
			if (bannerAdView != null)
			{
				AppUtils.isFinalKeySet();
			}
			if (bannerAdView == null)
			{
				AppUtils.isFinalKeySet();
			}
		}

		@Override
		public void G()
		{
			AppUtils.trackScreen("DEBUG:adListener:Ad closed.");
		}

		@Override
		public void I()
		{
			AppUtils.trackScreen("DEBUG:adListener:Ad left application.");
		}

		@Override
		public void K()
		{
			AppUtils.trackScreen("DEBUG:adListener:Ad opened.");
		}

		@Override
		public void b(int i)
		{
			AppUtils.isFinalKeySet();
		}

		@Override
		public void onAdClicked()
		{
			super.onAdClicked();
			logEvent("ads_admob", "clicked", "adViewMainDash", 1);
			logEvent("ads", "clicked", "adViewMainDash", 1);
		}
	};

	/**
	 * Static bridge for listeners outside the class: runs the where clause without a sort order
	 * and always returns true.
	 */
	public static boolean showArtworksFor(main_overview activity, String where)
	{
		activity.loadArtworksFor(where, null);
		return true;
	}

	public static void showShortMessage(main_overview activity, String message)
	{
		activity.showMessage(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Builds a plain-text share intent whose message is the share string plus the app's store
	 * listing address; sms_body covers messaging apps that read that extra instead of EXTRA_TEXT.
	 */
	public static void shareApp(main_overview activity)
	{
		String message = activity.getString(R.string.msg_share_app)
				+ " - https://play.google.com/store/apps/details?id=com.velvoria.beautiful_art";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra("sms_body", message);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.subject_share_app));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
	}

	/**
	 * Picks one distinct artist_var from the artists table in random order (ORDER BY random(),
	 * LIMIT 1) and loads that artist's artworks. A closed database, a query exception or an empty
	 * table all end in a data_error toast.
	 */
	public final void queryRandomArtist()
	{
		String[] columns = {"artist_var"};
		openDatabase();
		boolean isOpen = database.isOpen();
		boolean success = true;
		Cursor cursor;
		if (isOpen)
		{
			try
			{
				// Queries through the static ArtworkDatabase.database handle, which openDatabase
				// has just tried to open.
				cursor = ArtworkDatabase.database.query(true, "artists", columns, null, null, null, null, "random()", String.valueOf(1));
			}
			catch (Exception e)
			{
				AppUtils.trackScreen("Query error 567890:" + e.toString());
				cursor = null;
			}
		}
		else
		{
			cursor = null;
		}
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				// The value goes straight into a quoted SQL literal, as in artist_var='x'.
				loadArtworksFor("artist_var='" + cursor.getString(cursor.getColumnIndex("artist_var")) + "'", null);
			}
			else
			{
				success = false;
			}
			cursor.close();
		}
		else
		{
			success = false;
		}
		if (!success)
		{
			AppUtils.showToast(getString(R.string.data_error), Toast.LENGTH_SHORT, this);
		}
	}

	/**
	 * Handles the speech result started by startSpeechRecognition with request code 999. The first
	 * hint is checked in order: refresh, again or update re-runs the current feature; more or
	 * continue loads more; slideshow, gallery, swipe or slide words do nothing beyond the toast;
	 * anything else is put in the search box and is searched only when it has at least 3
	 * characters. Example: "blue sea" runs a search, while "go" only fills the box.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// speech recognition result
		if (requestCode == 999 && resultCode == Activity.RESULT_OK)
		{
			ArrayList<String> wordList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (wordList != null)
			{
				int size = wordList.size();
				if (size > 0)
				{
					String best = wordList.get(0);

					showMessage(best, Toast.LENGTH_SHORT);

					if (best.contains("refresh") || best.contains("again") || best.contains("update"))
					{
						refreshFeature("");
					}
					else if (best.contains("more") || best.contains("continue"))
					{
						loadMoreArtworks();
					}
					else if (!best.contains("slideshow") && !best.contains("gallery") && !best.contains("swipe")
							&& !best.contains("swype") && !best.contains("slide"))
					{
						if (best.length() >= 3)
						{
							applySearchTerms(best, true);
						}
						searchEditText.setText(best);
						searchPanel.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Called for every request code, after the speech handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the screen once: preferences and window mode, side menu and views, ads hidden, grid
	 * size and row limit from preferences, then the database. Only when the database opens does it
	 * start the image loader, the first load and the colour palette; the artist thread and the
	 * daily notification schedule run in either case.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		analytics = FirebaseAnalytics.getInstance(this);

		// With readAgain false, the XML defaults are applied only when they have never been
		// applied, so existing user values are kept.
		PreferenceManager.setDefaultValues(this, R.xml.prefs_screen, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// mainFullscreen picks one of the two window flags and clears the other, so a change of
		// the setting takes effect on the next creation.
		if (preferences.getBoolean("mainFullscreen", true))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The menu must exist before the lookups below, which search slidingMenu.getMenu() for the
		// side menu views.
		slidingMenu = new SlidingMenu(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		// The menu behind the content is 120 dp wide; onConfigurationChanged sets it again after
		// rotation.
		int width = dpToPx(120);
		slidingMenu.setBehindWidth(width);

		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.a(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.sliding_menu);

		pullToRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gridViewMain);
		// The pull-to-refresh wrapper holds the real GridView, which carries the adapter, the
		// listeners and the column width.
		artworkGrid = (GridView) pullToRefreshGrid.getRefreshableView();

		LayoutInflater inflater = getLayoutInflater();
		// The artwork viewer layout is inflated once here; its views are kept in fields for later
		// use.
		artworkDialogView = inflater.inflate(R.layout.layout_image_dialog, (ViewGroup) findViewById(R.id.layoutRootFeaturedArtworLiving));
		cancelButton = (Button) artworkDialogView.findViewById(R.id.btnCancel);
		featuredImageView = (GestureImageView) artworkDialogView.findViewById(R.id.imgFeatured);

		artworkInfoLayout = (LinearLayout) artworkDialogView.findViewById(R.id.llViewArtwork);

		/** getting the sliding menu's element */
		dashboardButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnDashboard);
		shareAppButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnShareApp);
		artistButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnArtist);
		statsRealTimeButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnStatsRealTime);
		statsPopularButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnStatsPopular);
		featuredFrequencyButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnStatsFeaturedFrequency);
		statsFeaturedButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnStatsFeatured);
		gridButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnGrid);
		menuProgress = (ProgressBar) slidingMenu.getMenu().findViewById(R.id.progressBarDataSlidingMenu);

		settingsButton = (ImageButton) slidingMenu.getMenu().findViewById(R.id.btnSettings);

		shareAppRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trShareApp);
		dashboardRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trDashboard);
		artistRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trArtist);
		gridRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trGrid);
		settingsRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trSettings);

		statsRealTimeRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trStatsRealTime);
		statsPopularRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trStatsPopular);
		statsFeaturedRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trStatsFeatured);
		featuredFrequencyRow = (TableRow) slidingMenu.getMenu().findViewById(R.id.trStatsFeaturedFrequency);

		hidePanelButton = (ImageButton) findViewById(R.id.btnHideMainPanel);

		loadMoreButton = (ImageButton) findViewById(R.id.btnLoadMore);
		speechButton = (ImageButton) findViewById(R.id.btnSpeech);
		// Speech support is detected once, by asking the package manager whether any activity
		// handles RECOGNIZE_SPEECH.
		speechAvailable = !getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
		instantButton = (ImageButton) findViewById(R.id.btnInstant);

		submitSearchButton = (ImageButton) findViewById(R.id.btnSubmitSearch);

		dataProgress = (ProgressBar) findViewById(R.id.progressBarData);

		searchPanel = (RelativeLayout) findViewById(R.id.relativeLayoutHandleSearch);
		topProgressLayout = (LinearLayout) findViewById(R.id.llProgressTop);

		adContainer = findViewById(R.id.rLayoutAdview);

		searchEditText = (EditText) findViewById(R.id.editTextDataSearch);

		// Creates the folders behind AppUtils.mdpiDir and ldpiDir before any download or file
		// lookup uses them.
		AppUtils.createStorageDirs();

		// animate hidePanelButton
		Animation hidePanelAnimation = new AlphaAnimation(1.0f, 0.5f);
		// Pulses the button between full and half opacity every 800 ms, reversing forever.
		hidePanelAnimation.setDuration(800);
		hidePanelAnimation.setInterpolator(new LinearInterpolator());
		hidePanelAnimation.setRepeatCount(Animation.INFINITE);
		hidePanelAnimation.setRepeatMode(Animation.REVERSE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		hidePanelButton.startAnimation(hidePanelAnimation);
		RotateAnimation rotate = new RotateAnimation(-10, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setFillAfter(false);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.REVERSE);
		bannerAdView = (AdView) findViewById(R.id.adView);
		mopubView = (MoPubView) findViewById(R.id.moPubViewMainDash);

		AppUtils.isFinalKeySet();
		// Starts with the ad container hidden and both ad views disabled.
		setAdsVisible(false);

		logEvent("session_start", "session_type", "premium", 1);

		// The adapter's constructor sizes its shared layout params from the current gridImageSize;
		// getView recomputes the width on every call, so the saved size applied below still takes
		// effect.
		artworkAdapter = new ArtworkGridAdapter(this.getApplicationContext());

		artworkGrid.setAdapter(artworkAdapter);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		// -1 marks that no size was ever saved; the default of 90 dp is then used.
		int savedWidth = preferences.getInt("imgWidth", -1);

		// When seeLastQuery is on, the stored where clause is restored so refreshFeature below can
		// run it again.
		final boolean seeLastQuery = preferences.getBoolean("seeLastQuery", false);
		if (seeLastQuery)
		{
			lastSearchPattern = preferences.getString("patternSearch", "");
		}
		if (savedWidth != -1)
		{
			gridImageSize = savedWidth;
			artworkGrid.setColumnWidth(getColumnWidth(gridImageSize));
		}
		else
		{
			gridImageSize = defaultImageSize;
			artworkGrid.setColumnWidth(getColumnWidth(gridImageSize));
		}

		// Digits are kept after removing spaces, commas, semicolons and minus signs: "1,000" gives
		// 1000 and "-300" gives 300. A value that still fails to parse, such as "12a", shows an
		// error toast and falls back to 250; an empty value keeps the current artworkCount.
		final boolean customNbEnabled = preferences.getBoolean("customNbPaintingsEnabled", false);
		String lastLength = preferences.getString("customNbPaintings", String.valueOf(250));

		if (customNbEnabled)
		{
			lastLength = lastLength.replaceAll("\\ ", "");
			lastLength = lastLength.replaceAll(",", "");
			lastLength = lastLength.replaceAll(";", "");
			lastLength = lastLength.replaceAll("-", "");

			if (!lastLength.equals(""))
			{
				try
				{
					artworkCount = Integer.parseInt(lastLength);
				}
				catch (Exception e)
				{
					Log.i("beart_main", "####Debug: error loading nb artworks preferences 546");
					Toast.makeText(this, getString(R.string.error_nb_artworks), Toast.LENGTH_SHORT).show();
					artworkCount = 250;
				}
			}
		}

		// Last session's feature is copied into feature_refresh, so refreshFeature resumes it; the
		// artwork_view and artwork_poke entries are cleared at every start.
		final String lastActivity = preferences.getString("last_activity", "");

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("artwork_view", "");
		editor.putString("artwork_poke", "");
		editor.putString("feature_refresh", lastActivity);
		editor.commit();

		// On failure, a dialog offers restart, database recreation or back, and the rest of the
		// data setup below is skipped.
		boolean databaseOpened;
		try
		{
			database = new ArtworkDatabase(this);
			database.openDb();
			databaseOpened = true;
		}
		catch (Exception e)
		{
			AppUtils.trackEvent("Error database open:" + e.toString());
			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
			alert_box.setMessage(getString(R.string.an_error_occurred_restart));
			alert_box.setPositiveButton(R.string.restart, new RestartAppListener(this));
			alert_box.setNeutralButton(R.string.recreate_db, new ResetDatabaseListener(this));
			alert_box.setNegativeButton(R.string.back, new EmptyDialogListener(this));
			alert_box.create().show();
			databaseOpened = false;
		}

		if (databaseOpened)
		{
			try
			{
				userAgent = System.getProperty("http.agent");
			}
			catch (Exception e) {}

			// Must run before any load, since the adapter and all tasks use imageLoader and
			// displayOptions.
			initImageLoader(getApplicationContext());

			AppUtils.trackEvent("############# onCReateView query:" + seeLastQuery);

			// With seeLastQuery, refreshFeature runs the stored feature, or the stored clause when
			// none is stored; otherwise the screen opens on the realtime feature.
			if (seeLastQuery)
			{
				refreshFeature("");
			}
			else
			{
				showRealTimeArtworks();
			}

			final LinearLayout colorList = (LinearLayout) findViewById(R.id.layoutColorPaletteSearchGallery);
			if (colorList != null) colorList.removeAllViews();

			// One 40 dp button per palette colour; each click goes to ColorTagClickListener with
			// that colour.
			for (Integer col : ColorPalette.colors)
			{
				final int color = col.intValue();

				final Button colorButton = new Button(this);
				colorButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(40), AppUtils.dpToPx(40), 1));
				colorButton.setWidth(AppUtils.dpToPx(40));
				// MULTIPLY tints the default button background with the colour while keeping its
				// shape and shading.
				colorButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

				colorButton.setOnClickListener(new ColorTagClickListener(this, color));

				if (colorList != null) colorList.addView(colorButton);
			}

			if (colorList != null)
			{
				final int count = colorList.getChildCount();
				// Random index in [0, count), used to give focus to one palette button.
				final int value = new Random().nextInt(count);

				try
				{
					colorList.getChildAt(value).getParent().requestChildFocus(colorList.getChildAt(value), colorList.getChildAt(value));
				}
				catch (Exception e)
				{
					AppUtils.trackScreen("Error:unable to select random item in LL 98797:" + e.toString());
				}
			}
		}

		// populate artist list
		new Thread()
		{
			@Override
			public void run()
			{
				artistLoadPercent = 0;
				openDatabase();

				String[] columns = new String[] {"artist", "artist_var", "movement", "movement_var"};

				Cursor artistsCursor = database.queryArtists(columns, null, "artist");

				if (artistsCursor != null)
				{
					final int nb = artistsCursor.getCount();

					try
					{
						if (artistsCursor.moveToFirst())
						{
							artistNames = new String[nb + 1];
							artistVars = new String[nb + 1];
							artistSelection = new boolean[nb + 1];

							// add "all" entry
							artistNames[0] = getString(R.string.all_artists);
							artistVars[0] = getString(R.string.all_artists);

							final int artistIndex = artistsCursor.getColumnIndex("artist");
							final int artistVarIndex = artistsCursor.getColumnIndex("artist_var");

							int nbItems = 1;
							do
							{
								String vars = artistsCursor.getString(artistVarIndex);
								String artist = artistsCursor.getString(artistIndex);

								artistNames[nbItems] = artist;
								artistVars[nbItems] = vars;

								nbItems++;
								double value = (double) nbItems / (double) nb * 100.0;
								artistLoadPercent = (int) value;
							}
							while (artistsCursor.moveToNext());
							artistsCursor.close();
						}
					}
					catch (Exception e)
					{
						Log.i("beart_main", "###### error for artists");
					}
					artistsCursor.close();
				}
				artistsLoaded = true;
			}
		}.start();

		// A launch from the daily notification carries notification_alarm=daily_art and opens the
		// featured-frequency dialog straight away.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			final String alarm = bundle.getString("notification_alarm");
			if (!TextUtils.isEmpty(alarm) && "daily_art".equals(alarm))
			{
				showFeaturedFrequencyDialog();
				logEvent("feat_notification", "notification", "data_received", 1);
			}
		}

		// The daily notification is scheduled or cancelled on every creation, following
		// notificationDaily.
		if (preferences.getBoolean("notificationDaily", true))
		{
			AppUtils.scheduleDailyNotification(true, this);
		}
		else
		{
			AppUtils.scheduleDailyNotification(false, this);
		}
	}

	/**
	 * Runs each time the screen becomes visible: analytics setup when sendStats is on, then the
	 * preference listener and every click, long-click and refresh listener of the grid, search box
	 * and side menu.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (preferences.getBoolean("sendStats", true))
		{
			f.e.b.b.b.c googleAnalytics = f.e.b.b.b.c.a((Context) this);
			if (!googleAnalytics.h)
			{
				googleAnalytics.b(this);
			}
			analyticsTracker = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerType.APP_TRACKER);
			analyticsTracker.d = true;
		}
		else
		{
			analyticsTracker = null;
		}

		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		// Pulling the grid re-runs the stored feature, or the last clause when no feature is
		// stored.
		pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView)
			{
				refreshFeature("");
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		artworkGrid.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
		});

		/** when long clicking on any grid item */
		artworkGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showMessageWithDuration(main_overview.this, artworkLabels[position], Toast.LENGTH_LONG);

				logEvent("feat_gridview", "long_click", "gridView", 1);
				showArtworkPopupMenu(view, position);
				return true;
			}
		});

		/** when clicking on any grid item */
		artworkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Guards against a click on a position that the current arrays do not hold.
				if (artworkIds != null && position < artworkIds.length)
				{
					showMessageWithDuration(main_overview.this, artworkLabels[position], Toast.LENGTH_LONG);

					String displayedId = artworkIds[position];

					// hdResolution picks the hdpi image variant, otherwise mdpi.
					String detailsUrl = ArtworkWebApi.buildArtworkUrl(preferences.getBoolean("hdResolution", false) ? "hdpi" : "mdpi",
							artworkArtistVars[position], displayedId);

					logEvent("feat_gridview", "click", "gridView", 1);

					imageLoader.loadImage(detailsUrl, displayOptions, new ArtworkLoadListener(main_overview.this));

					// recordView contacts the stats server only while contributeViews is on.
					recordView(displayedId);
				}
			}
		});

		// No-op page listener; FeaturedFrequencyTask attaches it to the pager.
		featuredPageListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int count) {}
		};

		speechButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!speechAvailable)
				{
					showMessage(getString(R.string.recognition_not_supported), Toast.LENGTH_SHORT);
					logEvent("search", "speech", "btn_speech_unavailable", 1);
				}
				else
				{
					startSpeechRecognition();
					logEvent("search", "speech", "btn_speech", 1);
				}
			}
		});

		loadMoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				triggerLoadMore(main_overview.this);
			}
		});

		// Tapping the top progress area asks for confirmation before stopping offline fetching;
		// the stop button logs the choice and shows a message.
		topProgressLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder clearDataDialog = new AlertDialog.Builder(main_overview.this);
				clearDataDialog.setMessage(getString(R.string.stop_fetching_offline_dialog));

				clearDataDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				clearDataDialog.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						logEvent("fetchoffline", "stop", "onclick_stop_fetching_offline", 1);

						showMessage(getString(R.string.stop_fetching_offline), Toast.LENGTH_SHORT);
					}
				});
				clearDataDialog.create().show();
			}
		});

		// Launches a companion app by package name when it is installed, otherwise opens its store
		// page; an exception from the launch is swallowed.
		dashboardRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.c();

				logEvent("App_ArtStudio", "slidingMenu", "sliding_menu_btn_dash", 1);

				if (AppUtils.isPackageInstalled("com.velvoria.cynoren"))
				{
					PackageManager pm = getPackageManager();
					try
					{
						Intent launchIntent = pm.getLaunchIntentForPackage("com.velvoria.cynoren");
						startActivity(launchIntent);
					}
					catch (Exception e1) {}
				}
				else
				{
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.cynoren"));
					startActivity(storeIntent);
				}
			}
		});

		// Same action as the dashboard row.
		dashboardButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.c();

				logEvent("App_ArtStudio", "slidingMenu", "sliding_menu_btn_dash", 1);

				if (AppUtils.isPackageInstalled("com.velvoria.cynoren"))
				{
					PackageManager pm = getPackageManager();
					try
					{
						Intent launchIntent = pm.getLaunchIntentForPackage("com.velvoria.cynoren");
						startActivity(launchIntent);
					}
					catch (Exception e1) {}
				}
				else
				{
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.cynoren"));
					startActivity(storeIntent);
				}
			}
		});

		/** long press on edittext */
		searchEditText.setOnLongClickListener(new View.OnLongClickListener()
		{
			// Clears the box, and returns false so the platform's own long-press handling still
			// runs.
			@Override
			public boolean onLongClick(View v)
			{
				searchEditText.setText("");
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				isTextChangeIgnored();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		/** search when editing edittext is finished */
		searchEditText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER))
				{
					String currentText = "";
					currentText += searchEditText.getText();

					applySearchTerms(currentText, true);
					return true;
				}
				return false;
			}
		});

		/** search when submit button is pressed */
		submitSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("search", "slidingMenu", "btn_submit_search", 1);

				boolean success = true;

				// Set even when the box is empty, in which case only the nothing_to_show toast
				// follows.
				searchActive = true;
				String searchTerm = searchEditText.getText().toString();

				if (!TextUtils.isEmpty(searchTerm))
				{
					applySearchTerms(searchTerm, true);
				}
				else
				{
					success = false;
				}

				if (!success)
				{
					Toast.makeText(main_overview.this, getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
				}
			}
		});

		/** random search when submit button is long pressed */
		submitSearchButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				logEvent("search", "slidingMenu", "btn_submit_search_long_click_rand", 1);

				// A half turn of the button in 200 ms gives feedback for the random search.
				RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setDuration(200);
				v.startAnimation(rotate);
				String randomSearch = getRandomSearchTerm();

				if (randomSearch != null && !randomSearch.equals(""))
				{
					String[] terms = randomSearch.split("#");
					int nb = terms.length;
					if (nb > 0)
					{
						// Example: getRandomSearchTerm gives "blue#boat#paris" (3 terms); a draw
						// of 45 picks index 0.
						int index = new Random().nextInt(100000) % nb;

						String selectedString = terms[index];

						if (!selectedString.equals(""))
						{
							int length = selectedString.length();

							// sometimes cut one char on both ends
							if (length > 4 && index % 5 == 0)
							{
								// Applies when the term is over 4 characters and the index is a
								// multiple of 5; cut is 0 for even indexes and 1 for odd ones, so
								// index 5 drops the first and last character while index 0 or 10
								// leaves the term whole.
								int cut = index % 2;
								selectedString = selectedString.substring(cut, length - cut);
							}

							searchEditText.setText(selectedString);
							searchTextOnly(selectedString);
						}
					}
				}
				return true;
			}
		});

		instantButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("search", "slidingMenu", "sliding_menu_btn_instant", 1);

				searchPanel.setVisibility(View.GONE);
			}
		});

		// Long press on the artist entry loads a random artist; a short press opens the artist
		// picker (dialog 2).
		artistRow.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				logEvent("artist", "slidingMenu", "sliding_menu_btn_artist_long_click", 1);

				queryRandomArtist();

				return true;
			}
		});

		artistButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				logEvent("artist", "slidingMenu", "sliding_menu_btn_artist_long_click", 1);

				queryRandomArtist();

				return true;
			}
		});

		artistRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("artist", "slidingMenu", "sliding_menu_btn_artist", 1);

				showOptionsDialog(2);
			}
		});

		artistButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("artist", "slidingMenu", "sliding_menu_btn_artist", 1);

				showOptionsDialog(2);
			}
		});

		// Shows the realtime feature; it is stored as the feature to refresh.
		statsRealTimeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_realtime", "slidingMenu", "sliding_menu_btnStatsRealTime", 1);

				slidingMenu.c();

				showRealTimeArtworks();
			}
		});

		statsRealTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_realtime", "slidingMenu", "sliding_menu_btnStatsRealTime", 1);

				slidingMenu.c();

				showRealTimeArtworks();
			}
		});

		statsPopularRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_popular", "slidingMenu", "sliding_menu_btnStatsPopular", 1);

				slidingMenu.c();

				showPopularArtworks();
			}
		});

		statsPopularButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_popular", "slidingMenu", "sliding_menu_btnStatsPopular", 1);

				slidingMenu.c();

				showPopularArtworks();
			}
		});

		statsFeaturedRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_featured", "slidingMenu", "sliding_menu_btnStatsFeatured", 1);

				slidingMenu.c();

				showPromotedArtworks();
			}
		});

		statsFeaturedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("click", "input", "sliding_menu_btnStatsFeatured", 1);

				slidingMenu.c();

				showPromotedArtworks();
			}
		});

		featuredFrequencyRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_daily_art", "slidingMenu", "sliding_menu_btnStatsFeaturedFrequency", 1);

				slidingMenu.c();

				showFeaturedFrequencyDialog();
			}
		});

		featuredFrequencyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_daily_art", "slidingMenu", "sliding_menu_btnStatsFeaturedFrequency", 1);

				slidingMenu.c();

				showFeaturedFrequencyDialog();
			}
		});

		// Opens the grid size dialog (case 5).
		gridRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.c();

				logEvent("feat_grid", "slidingMenu", "sliding_menu_btn_grid", 1);
				showOptionsDialog(5);
			}
		});

		gridButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.c();

				logEvent("feat_grid", "slidingMenu", "sliding_menu_btn_grid", 1);
				showOptionsDialog(5);
			}
		});

		shareAppRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_share_app", "slidingMenu", "sliding_menu_shareapp", 1);

				shareApp(main_overview.this);
			}
		});

		shareAppButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_share_app", "slidingMenu", "sliding_menu_shareapp", 1);

				shareApp(main_overview.this);
			}
		});

		settingsRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_settings", "slidingMenu", "sliding_menu_btn_settings", 1);

				// preferences.class names the settings activity class, not the static
				// SharedPreferences field of the same name.
				Intent intent = new Intent(main_overview.this, preferences.class);
				startActivityForResult(intent, 0);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logEvent("feat_settings", "slidingMenu", "sliding_menu_btn_settings", 1);

				Intent intent = new Intent(main_overview.this, preferences.class);
				startActivityForResult(intent, 0);
			}
		});

		hidePanelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingMenu.c();

				logEvent("togglePanel", "panel", "btn_toggle_menu", 1);
			}
		});
	}

	/**
	 * Repeats onStart's tracker lookup regardless of sendStats, and swallows any exception it
	 * raises.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		try
		{
			f.e.b.b.b.c googleAnalytics = f.e.b.b.b.c.a((Context) this);
			if (!googleAnalytics.h)
			{
				googleAnalytics.b(this);
			}
			analyticsTracker = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerType.APP_TRACKER);
			analyticsTracker.d = true;
		}
		catch (Exception e) {}
	}

	/**
	 * Inflates a fresh dialog layout on each call, starts FeaturedFrequencyTask for it, and shows
	 * the layout in a FullscreenDialogFragment. The task runs in parallel and, once done, puts its
	 * adapter on featuredPager, the field this call has just replaced.
	 */
	public final void showFeaturedFrequencyDialog()
	{
		LayoutInflater inflater = getLayoutInflater();
		frequencyDialogView = inflater.inflate(R.layout.layout_artworks_frequency, (ViewGroup) findViewById(R.id.layoutRootArtworksFrequency));
		featuredPager = (ViewPager) frequencyDialogView.findViewById(R.id.vpFeaturedFrequency);
		LinearLayout featuredFreqInfoLayout = (LinearLayout) frequencyDialogView.findViewById(R.id.llFeaturedFrequency);

		PagerTabStrip pagerStrip = (PagerTabStrip) frequencyDialogView.findViewById(R.id.pager_title_strip_frequency);

		frequencyAdContainer = frequencyDialogView.findViewById(R.id.rLayoutAdviewFreq);
		frequencyAdView = (AdView) frequencyDialogView.findViewById(R.id.adViewFreq);

		// The dialog's ad view reports to frequencyAdListener.
		frequencyAdView.setAdListener(frequencyAdListener);

		Button infoContactButton = (Button) frequencyDialogView.findViewById(R.id.btnInfoContact);
		Button cancelButton = (Button) frequencyDialogView.findViewById(R.id.btnCancel);
		// The contact button is hidden and its click handler below does nothing.
		infoContactButton.setVisibility(View.GONE);

		FeaturedFrequencyTask featuredTask = new FeaturedFrequencyTask();
		executeTask(featuredTask, "dashboard_featured_frequency");

		final FullscreenDialogFragment d = new FullscreenDialogFragment();
		d.setCancelable(true);

		d.setDialogView(frequencyDialogView);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});

		infoContactButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// The fragment is shown under the tag BeautifulArt through the support fragment manager.
		d.show(getSupportFragmentManager(), "BeautifulArt");
	}

	/**
	 * Loads the mdpi image of the artwork at position from the remote artworks path and passes it,
	 * with position, message and id, to ShareLoadListener; position must index artworkIds and
	 * artworkArtistVars.
	 */
	public static boolean shareArtworkStream(main_overview activity, int position, String message)
	{
		activity.logEvent("feat_share_artwork", "function", "launchShareArtworkStream", 1);
		String artworkId = activity.artworkIds[position];
		String imageUrl = "http://data.artworks.example/data/artworks/mdpi/" + activity.artworkArtistVars[position] + "/" + artworkId + ".jpg";
		activity.imageLoader.loadImage(imageUrl, displayOptions, new ShareLoadListener(activity, position, message, artworkId));
		return true;
	}

	/**
	 * Shares the artwork at position: the message goes to the clipboard and into the intent text,
	 * and the local image is attached when one exists. The chooser always opens, with or without
	 * an attachment.
	 */
	public static boolean shareArtwork(main_overview activity, int position, String message)
	{
		activity.logEvent("feat_share_artwork", "function", "launchShareArtwork", 1);
		String artworkId = activity.artworkIds[position];
		String artistVar = activity.artworkArtistVars[position];
		if (preferences.getBoolean("contributeViews", true))
		{
			activity.recordView(artworkId);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		String shareText = "" + message;
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(shareText);
		Toast.makeText(activity, activity.getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
		activity.showMessage(activity.getString(R.string.copied_text), Toast.LENGTH_SHORT);
		String externalStorageState = Environment.getExternalStorageState();
		// A read-only mount is accepted, since the file is only read.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(externalStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
		File file = null;
		boolean attachmentAvailable;
		if (mounted)
		{
			// The mdpi file under the artist folder is preferred; the ldpi thumbnail is the
			// fallback, and with neither present the share carries text only.
			File mdpiFile = new File(AppUtils.mdpiDir, "/" + artistVar + "/" + artworkId + ".jpg");
			file = !mdpiFile.exists() ? new File(AppUtils.ldpiDir, "/" + artworkId + ".jpg") : mdpiFile;
			if (file.exists())
			{
				attachmentAvailable = true;
			}
			else
			{
				attachmentAvailable = false;
			}
		}
		else
		{
			attachmentAvailable = false;
		}
		if (attachmentAvailable)
		{
			if (file != null)
			{
				if (Build.VERSION.SDK_INT < 24)
				{
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
				else
				{
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainApplication.instance,
							MainApplication.instance.getPackageName() + ".provider", file));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
			else
			{
				Log.i("beart_main", "############################### Error Uri null 9887");
			}
		}
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("sms_body", shareText);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_painting_subject));
		try
		{
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.mail_sharing_title)));
		}
		catch (Exception e)
		{
			Log.i("beart_main", "########### Error - sharing:" + e.toString());
			Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Loads the mdpi image of the artwork at position from the remote artworks path and hands the
	 * result to BitmapLoadListener.
	 */
	public static boolean setArtworkAsWallpaper(main_overview activity, int position)
	{
		activity.logEvent("feat_wallpaper", "function", "launchSetWallpaper", 1);
		String artworkId = activity.artworkIds[position];
		String imgRef = "http://data.artworks.example/data/artworks/mdpi/" + activity.artworkArtistVars[position] + "/" + artworkId + ".jpg";
		activity.imageLoader.loadImage(imgRef, displayOptions, new BitmapLoadListener(activity));
		return true;
	}

	public static boolean startArtworkLoad(main_overview activity, String where, String sortOrder, String tag)
	{
		activity.loadArtworks(where, sortOrder, tag, "");
		return true;
	}

	public final boolean loadArtworksFor(String where, String sortOrder)
	{
		loadArtworks(where, sortOrder, "", "");
		return true;
	}

	/**
	 * Builds the shared image options and the loader configuration. Images are cached in memory
	 * and on disk, decoded as RGB_565 (2 bytes per pixel) and subsampled by powers of 2 to fit
	 * their views.
	 */
	public void initImageLoader(Context context)
	{
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_refresh)
				.showImageOnFail(R.drawable.icon_unavailable)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Five loader threads; LIFO serves the latest requests first, so the cells just scrolled
		// into view load before older ones; only one decoded size per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2097152))
				.memoryCacheSize(2097152) // 2 MB
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Static bridge to fetchArtworkStats; nb of -1 means the customNbPaintingsStats preference
	 * decides the count.
	 */
	public static ArrayList loadArtworkStats(main_overview activity, String feature, int nb)
	{
		return activity.fetchArtworkStats(feature, nb);
	}

	/**
	 * Builds and shows the action popup of a grid cell. The subtitle is the artist's name looked
	 * up by artist_var, falling back to artist_var itself. The popup sits beside the anchor cell,
	 * above it when there is more room above, and its content scrolls when it does not fit.
	 */
	public void showArtworkPopupMenu(View v, final int position)
	{
		String shortTitle = artworkLabels[position];

		// Titles over 20 characters are cut to 20 and followed by "...", so a 25-character label
		// shows its first 20 characters.
		if (shortTitle.length() > 20)
			shortTitle = shortTitle.substring(0, 20) + "...";

		final String[] columns = new String[] {"artist", "artist_var", "movement", "movement_var"};

		final String artworkId = artworkIds[position];
		final String artistVarFilter = artworkArtistVars[position];

		String subtitle = artworkArtistVars[position];
		String where = "artist_var='" + artistVarFilter + "'";
		Cursor cursor = database.queryArtists(columns, where, null);

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				final int artistIndex = cursor.getColumnIndex("artist");
				subtitle = cursor.getString(artistIndex);
			}
			cursor.close();
		}

		String[] itemTitles = {shortTitle, subtitle, getString(R.string.share_artwork), getString(R.string.put_wallpaper),
				getString(R.string.thumbnail), getString(R.string.report)};

		// label with artist name and link, used as share text
		final String shareText = artworkLabels[position].replace(artistVarFilter, subtitle)
				+ " ( http://www.gallery.example/artworks/" + artworkId + " )";

		// Share text example: label "Boats, abc_def, 1890" with artist name "Abc Def" becomes
		// "Boats, Abc Def, 1890" followed by the artwork's gallery page address in parentheses.
		// Items 0 to 5 follow itemTitles, and the listener switches on pos, the index in the
		// popup.
		final ActionItem item0 = new ActionItem(0, itemTitles[0], getResources().getDrawable(R.drawable.icon_view));
		final ActionItem item1 = new ActionItem(1, itemTitles[1], getResources().getDrawable(R.drawable.icon_artist_menu_tiny));
		final ActionItem item2 = new ActionItem(2, itemTitles[2], getResources().getDrawable(android.R.drawable.ic_menu_share));
		final ActionItem item3 = new ActionItem(3, itemTitles[3], getResources().getDrawable(android.R.drawable.ic_menu_set_as));
		final ActionItem item4 = new ActionItem(4, itemTitles[4], getResources().getDrawable(android.R.drawable.stat_sys_download));
		final ActionItem item5 = new ActionItem(5, itemTitles[5], getResources().getDrawable(android.R.drawable.ic_menu_report_image));

		final ActionPopup quickAction = new ActionPopup(this);
		quickAction.addAction(item0);
		quickAction.addAction(item1);
		quickAction.addAction(item2);
		quickAction.addAction(item3);
		quickAction.addAction(item4);
		quickAction.addAction(item5);

		quickAction.listener = new ActionPopup.ActionListener()
		{
			@Override
			public void onTrackClick(View source, int pos, int actionId)
			{
				// 0 views the hdpi image and counts a view, 1 loads the artist's artworks, 2
				// shares, 3 loads the image for the wallpaper listener.
				switch (pos)
				{
				case 0:
				{
					String detailsUrl = ArtworkWebApi.buildArtworkUrl("hdpi", artistVarFilter, artworkId);
					imageLoader.loadImage(detailsUrl, displayOptions, new ArtworkLoadListener(main_overview.this));
					recordView(artworkId);
					break;
				}
				case 1:
				{
					showArtworksFor(main_overview.this, "artist_var='" + artistVarFilter + "'");
					break;
				}
				case 2:
				{
					shareArtwork(main_overview.this, position, shareText);
					break;
				}
				case 3:
				{
					setArtworkAsWallpaper(main_overview.this, position);
					break;
				}
				default:
					break;
				}
			}
		};

		if (quickAction.contentView == null)
		{
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}

		// PopupWindow needs a non-null background for outside touches to dismiss it on older
		// platform releases, hence the empty BitmapDrawable fallback.
		Drawable background = quickAction.background;
		if (background == null)
			quickAction.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else quickAction.popupWindow.setBackgroundDrawable(background);

		quickAction.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		quickAction.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		quickAction.popupWindow.setTouchable(true);
		quickAction.popupWindow.setFocusable(true);
		quickAction.popupWindow.setOutsideTouchable(true);
		quickAction.popupWindow.setContentView(quickAction.contentView);
		quickAction.dismissed = false;

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int offsetX;
		int offsetY;
		Rect anchorRect =
				new Rect(location[0], location[1], location[0] + v.getWidth(), location[1]
						+ v.getHeight());

		// Measure the content size so we can determine if we need to scroll the content
		quickAction.rootLayout.measure(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = quickAction.rootLayout.getMeasuredHeight();

		// The content width is measured once and cached in rootWidth for the horizontal placement
		// below.
		if (quickAction.rootWidth == 0)
		{
			quickAction.rootWidth = quickAction.rootLayout.getMeasuredWidth();
		}

		int screenWidth = quickAction.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = quickAction.windowManager.getDefaultDisplay().getHeight();

		// Horizontal placement example: anchor at left 900, 200 px wide, content 300 px wide on a
		// 1080 px screen: 900 + 300 > 1080, so offsetX = 900 - (300 - 200) = 800 and the popup
		// ends at the anchor's right edge; a negative result is clamped to 0.
		if ((anchorRect.left + quickAction.rootWidth) > screenWidth)
		{
			offsetX = anchorRect.left - (quickAction.rootWidth - v.getWidth());
			offsetX = (offsetX < 0) ? 0 : offsetX;
		}
		else
		{
			if (v.getWidth() > quickAction.rootWidth)
			{
				offsetX = anchorRect.centerX() - (quickAction.rootWidth / 2);
			}
			else
			{
				offsetX = anchorRect.left;
			}
		}

		// Arrow position relative to the popup; in the example above it is centerX 1000 - 800 =
		// 200.
		final int arrowPos = anchorRect.centerX() - offsetX;

		int spaceBelow = screenHeight - anchorRect.bottom;
		// The popup goes above the anchor when there is more room above than below.
		boolean onTop = anchorRect.top > spaceBelow;

		if (onTop)
		{
			// Above the anchor: if the content is taller than the space above, the popup is placed
			// 15 px from the top and its scroller shrinks to the anchor top minus the anchor
			// height; otherwise it ends exactly at the anchor top.
			if (rootHeight > anchorRect.top)
			{
				offsetY = 15;
				quickAction.scroller.getLayoutParams().height = anchorRect.top - v.getHeight();
			}
			else
			{
				offsetY = anchorRect.top - rootHeight;
			}
		}
		else
		{
			// Below the anchor: the popup starts at the anchor bottom and its scroller is capped
			// to the remaining space.
			offsetY = anchorRect.bottom;

			if (rootHeight > spaceBelow)
			{
				quickAction.scroller.getLayoutParams().height = spaceBelow;
			}
		}

		// A popup above the anchor points down at it with the down arrow; one below uses the up
		// arrow; the other arrow is hidden.
		int arrowId = (onTop) ? R.id.arrow_down : R.id.arrow_up;
		View showArrow = (arrowId == R.id.arrow_up) ? quickAction.arrowUp : quickAction.arrowDown;

		final View hideArrow = (arrowId == R.id.arrow_up) ? quickAction.arrowDown : quickAction.arrowUp;

		final int arrowWidth = quickAction.arrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

		// Centres the arrow on arrowPos; with a 30 px arrow and arrowPos 200 the left margin is
		// 185.
		param.leftMargin = arrowPos - arrowWidth / 2;

		hideArrow.setVisibility(View.INVISIBLE);

		int arrowPos2 = anchorRect.centerX() - quickAction.arrowUp.getMeasuredWidth() / 2;

		// choose the popup animation
		int animStyle = quickAction.animStyle;
		// animStyle 1 to 4 pick left, right, centre or reflect animations; 5 chooses by where the
		// anchor sits on screen.
		if (animStyle == 1)
		{
			quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
		}
		else if (animStyle == 2)
		{
			quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
		}
		else if (animStyle == 3)
		{
			quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		}
		else if (animStyle == 4)
		{
			quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
		}
		else if (animStyle == 5)
		{
			// Quarter split example: on a 1080 px screen quarter is 270, so an arrow start at or
			// below 270 animates from the left, at or above 810 from the right, and anything
			// between from the centre.
			int quarter = screenWidth / 4;
			if (arrowPos2 <= quarter)
			{
				quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			}
			else if (arrowPos2 >= quarter * 3)
			{
				quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			else
			{
				quickAction.popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			}
		}

		quickAction.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY);
		quickAction.animStyle = 4;
	}

	/**
	 * Sends one event when sendStats is on. Example: logEvent("search", "speech", "btn_speech", 1)
	 * fills a Bundle with ITEM_ID main_overview_search, ITEM_NAME speech and CONTENT_TYPE
	 * btn_speech for SELECT_CONTENT; the tracker, when set, receives the same values prefixed with
	 * beart_. Tracker failures are swallowed.
	 */
	public void logEvent(String eventName, String eventCategory, String eventValue, long eventValue2)
	{
		if (preferences.getBoolean("sendStats", true))
		{
			String content = "main_overview" + "_" + eventName;
			if (preferences.getBoolean("sendStats", true))
			{
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_ID, content);
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventCategory);
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventValue);
				if (analytics != null) analytics.a(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				final Map<String, String> answers = new HashMap<String, String>();
				answers.put("name", eventCategory);
				answers.put("content", eventValue);
				f.d.a.b.a(content, answers);
			}

			try
			{
				if (analyticsTracker != null)
				{
					analyticsTracker.c("&cd", "main_overview");
					analyticsTracker.a(new f.e.b.b.b.d_2().a());

					j tracker = analyticsTracker;
					f.e.b.b.b.g_2 builder = new f.e.b.b.b.e_2();
					builder.a("&ec", "beart_" + eventName);
					builder.a("&ea", "beart_main_overview_" + eventCategory);
					builder.a("&el", "beart_" + eventValue);
					builder.a("&ev", Long.toString(eventValue2));
					tracker.a(builder.a());
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public static DisplayImageOptions getImageOptions()
	{
		return displayOptions;
	}

	public static boolean isTextChangeIgnored()
	{
		return false;
	}

	/**
	 * static synchronized locks main_overview.class, the monitor the download threads use when
	 * they change activeDownloads.
	 */
	public static synchronized int getActiveDownloads()
	{
		return activeDownloads;
	}

	/** number of additional artworks fetched when loading more */
	public static int getFetchPageSize()
	{
		return 50;
	}

	public static boolean isStopRequested()
	{
		return stopRequested;
	}

	public static String getImageKey()
	{
		return currentArtworkKey;
	}

	public static ImageLoader getImageLoader(main_overview activity)
	{
		return activity.imageLoader;
	}

	public static ArrayList fetchRemoteListFor(main_overview activity, String url, String category)
	{
		return activity.fetchRemoteList(url);
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR rather than the serial default executor, so a feature query, a
	 * database load and the two download tasks can run at the same time; onPreExecute still runs
	 * on the calling thread before this returns.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void showMessageWithDuration(main_overview activity, String message, int length)
	{
		activity.showMessage(message, length);
	}

	public static boolean setBookmarksMode(main_overview activity, boolean mode)
	{
		activity.bookmarksMode = mode;
		return mode;
	}

	public static void triggerLoadMore(main_overview activity)
	{
		activity.loadMoreArtworks();
	}

	/**
	 * The loading argument is not used; the call goes to clearLoadingState.
	 */
	public static void resetLoadingState(main_overview activity, boolean loading)
	{
		activity.clearLoadingState();
	}

	public static boolean setSearchActive(boolean active)
	{
		searchActive = active;
		return active;
	}

	public static boolean setFeatureRefreshRequested(boolean requested)
	{
		featureRefreshRequested = requested;
		return requested;
	}

	public static String[] getFeatureArtists(main_overview activity)
	{
		return activity.featureArtists;
	}

	public static FeaturedPagerAdapter getFeaturedAdapter(main_overview activity)
	{
		return activity.featuredAdapter;
	}

	public static ArrayList getArtworkTitleList(main_overview activity)
	{
		return activity.artworkTitleList;
	}

	public static ArrayList getArtworkLabelList(main_overview activity)
	{
		return activity.artworkLabelList;
	}

	public static String setArtworkInfoList(String info)
	{
		artworkInfoList = info;
		return info;
	}

	public static ArrayList getArtworkYearList(main_overview activity)
	{
		return activity.artworkYearList;
	}

	public static String setCurrentArtworkKey(String key)
	{
		currentArtworkKey = key;
		return key;
	}

	public static ArrayList getArtworkArtistVarList(main_overview activity)
	{
		return activity.artworkArtistVarList;
	}

	/**
	 * Starts the realtime query, then stores realtime as the feature to refresh. The flag and
	 * preference are in place before the database load, because that load only starts from
	 * FeatureQueryTask.onPostExecute on the UI thread.
	 */
	public void showRealTimeArtworks()
	{
		SharedPreferences.Editor editor = preferences.edit();

		executeTask(new FeatureQueryTask(), "realtime", "");
		featureRefreshRequested = true;

		editor.putString("feature_refresh", "realtime");
		editor.commit();
		logEvent("feat_realtime", "launchRealTime", "helper_realtime", 1);
	}

	/**
	 * Request code 999 is matched in onActivityResult; up to 10 free-form hints are requested.
	 */
	public final void startSpeechRecognition()
	{
		Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		intent.putExtra("calling_package", "com.velvoria.beautiful_art");
		intent.putExtra("android.speech.extra.PROMPT", "Ask for artworks !");
		intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
		intent.putExtra("android.speech.extra.MAX_RESULTS", 10);
		startActivityForResult(intent, 999);
	}

	public void closeMenu()
	{
		slidingMenu.c();
	}

	/** column width filling the screen width for the given image size */
	public int computeColumnWidth(int size, boolean inPixels)
	{
		if (!inPixels)
		{
			size = dpToPx(size);
		}
		// Example: screenWidth 1000 px and size 90 dp at density 3 (270 px) give floor(1000 / 270)
		// = 3 columns; the 190 px left over is shared, so each column is 190 / 3 + 270 = 333 px.
		int nbColumns = (int) Math.floor((double) screenWidth / (double) size);
		return (int) ((float) (screenWidth - nbColumns * size) / nbColumns + size);
	}

	/**
	 * Opens an image URL for reading. It returns null when offline, when the URL contains "null"
	 * (as when a null id was concatenated into it, which Java renders as null), on a non-200
	 * answer or on a connection error; a non-HTTP URL throws IOException.
	 */
	public final InputStream openImageStream(String source) throws IOException
	{
		boolean online = isNetworkAvailable();
		if (!online)
		{
			return null;
		}
		if (source.contains("null"))
		{
			return null;
		}
		URLConnection connection = new URL(source).openConnection();
		connection.setConnectTimeout(30000);
		if (!(connection instanceof HttpURLConnection))
		{
			throw new IOException("Not an HTTP connection");
		}
		try
		{
			HttpURLConnection con = (HttpURLConnection) connection;
			con.setConnectTimeout(30000);
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setRequestProperty("Accept", "text/html, image/png, image/jpeg");
			con.setRequestProperty("Content-Type", "image/jpeg");
			con.setRequestProperty("Expect", "100-continue");
			con.connect();
			return con.getResponseCode() == 200 ? con.getInputStream() : null;
		}
		catch (Exception e)
		{
			Log.i("beart_main", "Error connecting...");
			return null;
		}
	}

	/**
	 * Fetches a server ranking for a feature name and returns entries "title_var#stats_number" in
	 * server order, or null when offline or on any network, read or JSON error.
	 */
	public final ArrayList fetchArtworkStats(String what, int nb)
	{
		if (!isNetworkAvailable())
		{
			Log.i("beart_main", "####connexion error 764...");
			return null;
		}

		int i;
		InputStream is;
		try
		{
			String int_detail = preferences.getString("customNbPaintingsStats", "200");

			// An explicit nb from 0 to 2499 overrides the preference: 300 sends 300, while -1 or
			// 3000 send the stored customNbPaintingsStats value.
			if (nb != -1 && nb < 2500)
			{
				int_detail = String.valueOf(nb);
			}

			if (!int_detail.equals(""))
			{
				try
				{
					// A stored value that does not parse, such as "abc", is replaced by 200 both
					// in preferences and in this request; an empty one becomes 200 without being
					// stored.
					Integer.parseInt(int_detail);
				}
				catch (Exception e)
				{
					Log.i("beart_main", "##########prefs API parse error");
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putString("customNbPaintingsStats", "200");
					editor.commit();
					int_detail = "200";
				}
			}
			else int_detail = "200";

			String address = "http://data.artworks.example/api/data_artworks_stats.php?CynoRen=VelvoRia&CynoRen_feature=" + what
					+ "&CynoRen_nb=" + int_detail;

			URL url = new URL(address);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setConnectTimeout(30000);
			i = 0;
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setRequestProperty("User-Agent", userAgent + " - From api-beautiful_art/Android API Commons-HttpClient/3.1");
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			con.setRequestProperty("Expect", "100-continue");
			con.setDoOutput(true);
			con.connect();

			is = new BufferedInputStream(url.openStream(), 16384);

			AppUtils.trackEvent("data=>" + "(" + address + ")");
		}
		catch (Exception e)
		{
			AppUtils.trackEvent("###########Error getAPI 877:" + e.toString());
			return null;
		}

		String result;
		try
		{
			// The body is read as ISO-8859-1 line by line, lines rejoined with \n and the whole
			// trimmed before JSON parsing.
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 16384);

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();

			result = sb.toString().trim();
		}
		catch (Exception e)
		{
			return null;
		}

		try
		{
			// Each object becomes one string, for example title_var abc and stats_number 42 give
			// "abc#42"; a missing key fails the whole list.
			JSONArray json = new JSONArray(result);
			int nbItems = json.length();
			ArrayList<String> coords = new ArrayList<String>();

			for (; i < nbItems; i++)
			{
				JSONObject object = json.getJSONObject(i);
				coords.add(object.getString("title_var") + "#" + String.valueOf(object.getInt("stats_number")));
			}
			return coords;
		}
		catch (JSONException e)
		{
			return null;
		}
		catch (Exception e)
		{
			AppUtils.trackEvent("###########Error getAPI 877:" + e.toString());
			return null;
		}
	}

	/**
	 * Downloads one file on a new thread and counts itself in activeDownloads while running. A
	 * null stream, from being offline or a non-200 answer, leaves no file; on a mid-copy error the
	 * partial file is deleted.
	 */
	public final void downloadImageToFile(final File file, final String source)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (main_overview.class)
				{
					activeDownloads++;
				}
				InputStream input = null;
				FileOutputStream fos = null;

				try
				{
					input = openImageStream(source);

					if (input != null)
					{
						fos = new FileOutputStream(file);

						byte[] buffer = new byte[16384];
						while (true)
						{
							int nbRead = input.read(buffer);
							if (nbRead <= 0) break;
							fos.write(buffer, 0, nbRead);
						}

						input.close();

						fos.flush();
						fos.close();
						// Once GridImageDownloadTask has finished, it no longer refreshes the
						// grid, so this late arrival triggers the redraw itself on the UI thread.
						if (allImagesDownloaded) runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								artworkAdapter.notifyDataSetChanged();
							}
						});
					}
					else // remote server may not be reachable
					{
						Log.i("beart_main", "#########connexion problem 765");
					}
				}
				catch (Exception e)
				{
					// a partial file would never be downloaded again
					Log.i("beart_main", "#########download problem 766: " + e.toString());
					try
					{
						if (input != null) input.close();
						if (fos != null) fos.close();
					}
					catch (IOException e2)
					{
					}
					if (fos != null) file.delete();
				}
				synchronized (main_overview.class)
				{
					// The count is kept at 0 or above.
					activeDownloads--;
					if (activeDownloads < 0) activeDownloads = 0;
				}
			}
		}).start();
	}

	/**
	 * Turns typed text into a where clause matching title, title_var, data_creation, location,
	 * media and movement_var, then loads it when load is true. Spaces, commas, dots, semicolons
	 * and minus signs split the text into words: each word must match one of the six columns, and
	 * all words must match. Example: "blue sky" gives ((title LIKE '%blue%') OR ... OR
	 * (movement_var LIKE '%blue%')) AND ((title LIKE '%sky%') OR ...). Empty text does nothing.
	 */
	public void applySearchTerms(String searchTerm, boolean load)
	{
		String where = "";
		if (!searchTerm.equals(""))
		{
			// quotes would break the SQL literal
			searchTerm = searchTerm.replace("'", "''");

			String multi = "#";
			searchTerm = searchTerm.replaceAll("\\ ", multi);
			searchTerm = searchTerm.replaceAll(",", multi);
			searchTerm = searchTerm.replaceAll("\\.", multi);
			searchTerm = searchTerm.replaceAll(";", multi);
			searchTerm = searchTerm.replaceAll("-", multi);

			// Trailing separators vanish in split, while an empty piece from a leading or doubled
			// separator becomes LIKE '%%' and so matches any non-null value.
			if (searchTerm.contains(multi))
			{
				boolean notFirst = false;

				final String[] singleWords = searchTerm.split(multi);
				for (String word : singleWords)
				{
					if (!notFirst)
					{
						where = "(title LIKE '%" + word + "%') OR (";
						where += "title_var" + " LIKE '%" + word + "%') OR (";
						where += "data_creation" + " LIKE '%" + word + "%') OR (";
						where += "location" + " LIKE '%" + word + "%') OR (";
						where += "media" + " LIKE '%" + word + "%') OR (";
						where += "movement_var" + " LIKE '%" + word + "%')";

						notFirst = true;
					}
					else
					{
						where = "(" + where + ") AND ((";
						where += "title" + " LIKE '%" + word + "%') OR (";
						where += "title_var" + " LIKE '%" + word + "%') OR (";
						where += "data_creation" + " LIKE '%" + word + "%') OR (";
						where += "location" + " LIKE '%" + word + "%') OR (";
						where += "media" + " LIKE '%" + word + "%') OR (";
						where += "movement_var" + " LIKE '%" + word + "%'))";
					}
				}
			}
			else // only one word to search
			{
				where = "(title LIKE '%" + searchTerm + "%') OR (";
				where += "title_var" + " LIKE '%" + searchTerm + "%') OR (";
				where += "data_creation" + " LIKE '%" + searchTerm + "%') OR (";
				where += "location" + " LIKE '%" + searchTerm + "%') OR (";
				where += "media" + " LIKE '%" + searchTerm + "%') OR (";
				where += "movement_var" + " LIKE '%" + searchTerm + "%')";
			}

			// Marks the load as a user search, so ArtworkLoadTask keeps titles containing detail.
			searchActive = true;

			if (load) searchByText(where);
		}
	}

	/**
	 * Resets the per-load download state and starts ArtworkLoadTask. mode "more" appends to the
	 * grid and any other value replaces it; a pending feature query turns featureQueryMode on for
	 * this load only, and every other load turns it off.
	 */
	public final boolean loadArtworks(String where, String sortOrder, String tag, String mode)
	{
		currentArtworkKey = "";
		allImagesDownloaded = false;
		AppUtils.createStorageDirs();

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inDither = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		decodeOptions.inSampleSize = 1;
		decodeOptions.inTempStorage = new byte[4096];

		if (featureQueryPending)
		{
			featureQueryPending = false;
			featureQueryMode = true;
		}
		else featureQueryMode = false;

		ArtworkLoadTask task = new ArtworkLoadTask();
		executeTask(task, where, sortOrder, tag, mode);
		return true;
	}

	/**
	 * Whatever the flag, the ad container ends hidden, both ad views disabled and any pending
	 * showAdRunnable removed; offline the flag is forced to false first. Always returns true.
	 */
	public final boolean setAdsVisible(boolean flag)
	{
		if (!AppUtils.isOnline()) flag = false;
		if (flag)
		{
			AppUtils.isFinalKeySet();
		}
		adContainer.setVisibility(View.GONE);

		if (mopubView != null)
		{
			mopubView.setEnabled(false);
		}

		if (bannerAdView != null)
		{
			bannerAdView.removeCallbacks(showAdRunnable);
			bannerAdView.setEnabled(false);
		}

		return true;
	}

	/** raw fetch of a remote list, each entry holding type, title_var and value */
	public final ArrayList fetchRemoteList(String address)
	{
		// Fetches a JSON array and returns one three-string list per object holding type,
		// title_var and value, in that order; any exception, including a missing key, returns
		// null.
		try
		{
			URL url = new URL(address);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setConnectTimeout(30000);
			int i = 0;
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setRequestProperty("User-Agent", userAgent + " - From Art Studio/Android API Commons-HttpClient/3.1");
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			con.setRequestProperty("Expect", "100-continue");
			con.setDoOutput(true);
			con.connect();

			con.getResponseCode();

			InputStream is = new BufferedInputStream(url.openStream(), 16389);

			BufferedReader in = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 16384);

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			in.close();

			String result = sb.toString().trim();

			AppUtils.trackEvent("data dash 32=>(" + address + ")" + result);

			JSONArray json = new JSONArray(result);

			int nbItems = json.length();

			ArrayList<ArrayList<String>> answer = new ArrayList<ArrayList<String>>();

			for (; i < nbItems; i++)
			{
				JSONObject object = json.getJSONObject(i);

				ArrayList<String> entry = new ArrayList<String>();
				entry.add(object.getString("type"));
				entry.add(object.getString("title_var"));
				entry.add(object.getString("value"));
				answer.add(entry);
			}
			return answer;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public final void showMessage(final String message, final int length)
	{
		AppUtils.showToast(message, length, this);
	}

	/**
	 * Converts dp to pixels by screen density, truncating: 5 dp at density 2.75 is 13.75, so 13
	 * px.
	 */
	public final int dpToPx(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public final boolean searchByText(String pattern)
	{
		loadArtworksFor(pattern, null);
		return true;
	}

	public int getColumnWidth(int size)
	{
		return computeColumnWidth(size, false);
	}

	/**
	 * Counts a view on the stats server with a fire-and-forget request on its own thread, only
	 * while contributeViews is on; failures are only logged.
	 */
	public final void recordView(final String artworkId)
	{
		if (preferences.getBoolean("contributeViews", true))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						String statsUrl = "http://data.artworks.example/stats/cynoren.php?CynoRen_feature=view&sc=beautiful_art&CynoRen_data_var="
								+ artworkId;
						new URL(statsUrl).openStream().close();
					}
					catch (Exception e)
					{
						Log.i("beart_main", "DEBUG:cynoren stats views");
					}
				}
			}.start();
		}
	}

	/**
	 * Builds and shows one of the dialogs by id: 0 about, 2 artist picker, 3 movements, 4 periods,
	 * 5 grid size, 6 quit. Any other id, or a case without data, shows nothing.
	 */
	public final void showOptionsDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;

		switch (id)
		{
		case 0:
		{
			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
			aboutBuilder.setTitle(R.string.about);
			aboutBuilder.setMessage(Html.fromHtml("<br>" + getString(R.string.msg_about) + "<br><br>"));
			aboutBuilder.setPositiveButton(R.string.share_app, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					logEvent("feat_share_app", "dialog", "about_share_app", 1);
					shareApp(main_overview.this);
				}
			});
			aboutBuilder.setNeutralButton(R.string.rate_app, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					logEvent("feat_rate_app", "dialog", "about_rate_app", 1);
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.beautiful_art")));
				}
			});
			aboutBuilder.setNegativeButton(R.string.feedback, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					logEvent("feat_feedback", "dialog", "about_contact", 1);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_email_contact));
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback) + ":");
					startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
				}
			});
			dialog = aboutBuilder.create();
			break;
		}
		case 2:
		{
			// The picker opens only when the thread has finished and both arrays exist; otherwise
			// a toast reports the progress.
			boolean ready = artistsLoaded;
			if (artistVars == null) ready = false;
			if (artistSelection == null) ready = false;
			if (ready)
			{
				Arrays.fill(artistSelection, false);
				String checked = preferences.getString("list_checked", "");
				if (!checked.equals(""))
				{
					try
					{
						int length = artistSelection.length;
						for (int i = 0; i < length; i++)
						{
							// Restores ticks from list_checked; wrapping both sides in # gives
							// whole-name matches: "abc#def#" becomes "#abc#def#", which contains
							// "#def#" but not "#de#".
							if (("#" + checked).contains("#" + artistVars[i] + "#"))
							{
								artistSelection[i] = true;
							}
						}
					}
					catch (Exception e)
					{
						ready = false;
					}
				}
			}
			if (!ready)
			{
				String message = getString(R.string.artist_list_not_ready) + " - " + String.valueOf(artistLoadPercent) + "%";
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				dialog = null;
			}
			else
			{
				AlertDialog.Builder artistBuilder = new AlertDialog.Builder(this)
						.setMultiChoiceItems(artistNames, artistSelection, new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which, boolean isChecked)
							{
								artistSelection[which] = isChecked;
							}
						}).setPositiveButton(R.string.see, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which)
							{
								// Builds an OR clause of the ticked artists and stores the ticks.
								// Example: vars [all, a, b, c] with ticks [false, true, false,
								// true] give artist_var='a' OR artist_var='c' and list_checked
								// "a#c#". A tick on entry 0 leaves the clause empty, which loads
								// all artworks.
								boolean[] selection = artistSelection;
								int length = selection.length;
								String checkedList = "";
								String where = "";
								// first entry stands for all artists
								if (!selection[0])
								{
									boolean started = false;
									for (int i = 1; i < length; i++)
									{
										if (artistSelection[i])
										{
											if (!started)
											{
												where = "artist_var='" + artistVars[i] + "'";
												started = true;
											}
											else
											{
												where = where + " OR " + "artist_var" + "='" + artistVars[i] + "'";
											}
										}
									}
								}
								for (int i = 0; i < artistSelection.length; i++)
								{
									if (artistSelection[i])
									{
										checkedList = checkedList + artistVars[i] + "#";
									}
								}
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("list_checked", checkedList);
								editor.commit();
								showArtworksFor(main_overview.this, where);
							}
						}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which)
							{
								di.cancel();
							}
						}).setNeutralButton(R.string.clear, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which)
							{
								// Clears the stored ticks only; the ticks of the open dialog stay
								// as they are.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("list_checked", "");
								if (editor.commit())
								{
									AppUtils.showToast(getString(R.string.done), Toast.LENGTH_SHORT, main_overview.this);
								}
							}
						});
				dialog = artistBuilder.create();
				dialog.getListView().setFastScrollEnabled(true);
			}
			break;
		}
		case 3:
		{
			if (movementNames == null || movementNames.length <= 0)
			{
				Toast.makeText(this, getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
				dialog = null;
			}
			else
			{
				AlertDialog.Builder movementBuilder = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.movements_list))
						.setItems(movementNames, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which)
							{
								// Substring match, so a movement_var listing several movements
								// also matches.
								showArtworksFor(main_overview.this, "movement_var LIKE '%" + movementVars[which] + "%'");
							}
						});
				movementBuilder = movementBuilder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface di, int which)
					{
						di.cancel();
					}
				});
				dialog = movementBuilder.create();
				dialog.getListView().setFastScrollEnabled(true);
			}
			break;
		}
		case 4:
		{
			if (periodNames == null || periodNames.length <= 0)
			{
				Toast.makeText(this, getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
				dialog = null;
			}
			else
			{
				AlertDialog.Builder periodBuilder = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.periods_list))
						.setItems(periodNames, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface di, int which)
							{
								// Prefix match on the year: a period value of 18 matches 1800 to
								// 1899.
								showArtworksFor(main_overview.this, "data_creation_year LIKE '" + periodValues[which] + "%'");
							}
						});
				periodBuilder = periodBuilder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface di, int which)
					{
						di.cancel();
					}
				});
				dialog = periodBuilder.create();
				dialog.getListView().setFastScrollEnabled(true);
			}
			break;
		}
		case 5:
		{
			// Grid size dialog: the seek bar resizes the grid live, save stores the size for the
			// current mode, and reset restores a default derived from the screen width.
			View view = getLayoutInflater().inflate(R.layout.layout_grid_dialog, (ViewGroup) findViewById(R.id.dgGridOptions));
			gridSizeSeekBar = (SeekBar) view.findViewById(R.id.sbIconSize);
			final TextView sizeText = (TextView) view.findViewById(R.id.txtIconSize);
			gridStepPlusButton = (Button) view.findViewById(R.id.btnStepGridPlus);
			gridStepMinusButton = (Button) view.findViewById(R.id.btnStepGridMinus);
			gridStepPlusButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Steps of one dp; the seek bar listener applies the 10 to 250 bounds.
					gridSizeSeekBar.setProgress(gridSizeSeekBar.getProgress() + 1);
				}
			});
			gridStepMinusButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					gridSizeSeekBar.setProgress(gridSizeSeekBar.getProgress() - 1);
				}
			});
			// Bookmarks mode reads its own saved size; -1 means none was saved.
			int savedWidth = preferences.getInt("imgWidth", -1);
			if (bookmarksMode)
			{
				savedWidth = preferences.getInt("imgWidthBookmarks", -1);
			}
			if (savedWidth != -1)
			{
				gridSizeSeekBar.setProgress(savedWidth);
				sizeText.setText(String.valueOf(savedWidth) + " px");
			}
			else
			{
				sizeText.setText(String.valueOf(defaultImageSize) + " px");
				gridSizeSeekBar.setProgress(gridImageSize);
			}
			gridSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
				{
					// Out-of-range values are pushed back to 10 or 250, which calls this listener
					// again with the clamped value, so only values in range are applied.
					if (progress < 10)
					{
						gridSizeSeekBar.setProgress(10);
						return;
					}
					if (progress > 250)
					{
						gridSizeSeekBar.setProgress(250);
						return;
					}
					sizeText.setText(String.valueOf(progress) + " px");
					gridImageSize = progress;
					// Same formula as computeColumnWidth: 100 dp at density 2 on a 1080 px screen
					// gives 5 columns of 216 px.
					int size = AppUtils.dpToPx(gridImageSize);
					double ratio = (double) screenWidth / (double) size;
					int nbColumns = (int) Math.floor(ratio);
					artworkGrid.setColumnWidth((int) ((float) (screenWidth - nbColumns * size) / nbColumns + size));
					artworkAdapter.notifyDataSetInvalidated();
					artworkAdapter.notifyDataSetChanged();
					artworkGrid.invalidateViews();
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {}
			});
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setView(view);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					SharedPreferences.Editor editor = preferences.edit();
					// Saves under imgWidthBookmarks or imgWidth, matching the key ArtworkLoadTask
					// reads after a load.
					editor.putInt(bookmarksMode ? "imgWidthBookmarks" : "imgWidth", gridImageSize);
					if (editor.commit())
					{
						if (bookmarksMode)
						{
							Toast.makeText(main_overview.this, getString(R.string.prefs_bookmarks_saved), Toast.LENGTH_LONG).show();
							artworkGrid.setNumColumns(GridView.AUTO_FIT);
							artworkGrid.setVerticalSpacing(0);
							artworkGrid.setHorizontalSpacing(0);
							artworkGrid.setColumnWidth(getColumnWidth(gridImageSize));
							artworkGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							artworkGrid.setGravity(Gravity.CENTER);
							artworkAdapter.notifyDataSetInvalidated();
							artworkAdapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(main_overview.this, getString(R.string.prefs_saved), Toast.LENGTH_LONG).show();
							artworkAdapter.notifyDataSetInvalidated();
							artworkAdapter.notifyDataSetChanged();
						}
						artworkGrid.invalidateViews();
					}
				}
			});
			builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					// Stores the current default for the mode, then recomputes the default as
					// screenWidth / dpToPx(5) and applies it: a 1080 px screen at density 3 gives
					// 1080 / 15 = 72.
					SharedPreferences.Editor editor = preferences.edit();
					if (bookmarksMode)
					{
						editor.putInt("imgWidthBookmarks", defaultBookmarkImageSize);
					}
					else
					{
						editor.putInt("imgWidth", defaultImageSize);
					}
					if (editor.commit())
					{
						Toast.makeText(main_overview.this, getString(R.string.prefs_default_saved), Toast.LENGTH_LONG).show();
						DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
						screenWidth = displayMetrics.widthPixels;
						int newSize;
						if (bookmarksMode)
						{
							gridImageSize = defaultBookmarkImageSize;
							defaultBookmarkImageSize = (int) ((float) screenWidth / dpToPx(5));
							newSize = defaultBookmarkImageSize;
						}
						else
						{
							gridImageSize = defaultImageSize;
							defaultImageSize = (int) ((float) screenWidth / dpToPx(5));
							newSize = defaultImageSize;
						}
						gridImageSize = newSize;
						artworkGrid.setColumnWidth(getColumnWidth(gridImageSize));
						artworkAdapter.notifyDataSetInvalidated();
						artworkAdapter.notifyDataSetChanged();
						artworkGrid.invalidateViews();
					}
				}
			});
			builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					di.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		case 6:
		{
			// Shown for the back key; only the quit button finishes the activity.
			builder.setMessage(Html.fromHtml("<font color='#A4A4A4'>" + getString(R.string.msg_quit)));
			builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					finish();
				}
			});
			builder.setNeutralButton(R.string.other_apps, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=VelvoRia+Vision")));
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					di.cancel();
				}
			});
			dialog = builder.create();
			break;
		}
		default:
			dialog = null;
			break;
		}
		if (dialog != null)
		{
			dialog.show();
		}
	}

	/**
	 * Reports a user promotion to the stats server with a fire-and-forget request on its own
	 * thread; failures are only logged.
	 */
	public final void recordPromotion(final String artworkId)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					String statsUrl = "http://data.artworks.example/stats/cynoren.php?CynoRen_feature=promoted_by_user&CynoRen_data_var="
							+ artworkId;
					new URL(statsUrl).openStream().close();
				}
				catch (Exception e)
				{
					Log.i("beart_main", "DEBUG:cynoren stats promoted by users 9876");
				}
			}
		}.start();
	}

	/**
	 * Re-runs the stored feature: load_offline rescans the offline files, popular_artworks,
	 * most_downloaded, realtime and promoted_by_user re-query the server with the given suffix,
	 * recent_artworks does nothing, and any other stored name is cleared. With no stored feature
	 * the last clause runs again.
	 */
	public final void refreshFeature(String suffix)
	{
		String feature = preferences.getString("feature_refresh", "");
		AppUtils.trackEvent("feature ==>" + feature);

		if (!feature.equals(""))
		{
			// Keeps feature_refresh alive through the database load that the feature triggers.
			featureRefreshRequested = true;

			if (feature.equals("load_offline"))
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("feature_refresh", "");
				editor.commit();

				// OfflineScanTask stores load_offline again when it succeeds.
				executeTask(new OfflineScanTask(), "more");
			}
			else if (feature.equals("popular_artworks"))
			{
				executeTask(new FeatureQueryTask(), "popular", suffix);
			}
			else if (feature.equals("most_downloaded"))
			{
				executeTask(new FeatureQueryTask(), "downloads", suffix);
			}
			else if (!feature.equals("recent_artworks"))
			{
				if (feature.equals("realtime"))
				{
					executeTask(new FeatureQueryTask(), "realtime", suffix);
				}
				else if (feature.equals("promoted_by_user"))
				{
					executeTask(new FeatureQueryTask(), "promoted_by_user", suffix);
				}
				else
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("feature_refresh", "");
					editor.commit();
				}
			}
		}
		else
		{
			// A null or empty clause loads all artworks.
			searchByText(lastSearchPattern);
		}
	}

	public void searchTextOnly(String searchTerm)
	{
		applySearchTerms(searchTerm, true);
	}

	/**
	 * After a rotation or resize, the menu width, screen width and column width are recomputed and
	 * the grid is redrawn.
	 */
	@Override
	public void onConfigurationChanged(Configuration newC)
	{
		super.onConfigurationChanged(newC);

		int width = dpToPx(120);
		slidingMenu.setBehindWidth(width);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		artworkGrid.setColumnWidth(this.getColumnWidth(gridImageSize));
		artworkAdapter.notifyDataSetInvalidated();
		artworkAdapter.notifyDataSetChanged();

		artworkGrid.invalidateViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.cynoren_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops both download loops at their next pass.
	 */
	@Override
	public void onDestroy()
	{
		stopRequested = true;
		if (bannerAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		if (frequencyAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		super.onDestroy();
	}

	/**
	 * Back opens the quit dialog instead of closing the screen, and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showOptionsDialog(6);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every item, handled or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case android.R.id.home:
			logEvent("menu_home", "menu", "actionbar_btn_home", 1);
			slidingMenu.c();
			return true;
		case R.id.about:
			showOptionsDialog(0);
			logEvent("dialog_about", "menu", "actionbar_menu_about", 1);
			return true;
		case R.id.featDailyArt:
			logEvent("feat_daily_art", "menu", "dailyArt", 1);
			showFeaturedFrequencyDialog();
			return true;
		case R.id.featPlus:
			logEvent("feat_plus", "menu", "more", 1);
			return true;
		case R.id.featPopular:
			logEvent("feat_popular", "menu", "popular", 1);
			showPopularArtworks();
			return true;
		case R.id.featRealTime:
			logEvent("feat_realtime", "menu", "realTime", 1);
			showRealTimeArtworks();
			return true;
		case R.id.menu_list:
			logEvent("menu_list", "menu", "actionbar_menu_list", 1);
			slidingMenu.c();
			return true;
		case R.id.rate:
			logEvent("feat_rate_app", "menu", "actionbar_menu_rate", 1);
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.beautiful_art")));
			return true;
		case R.id.settings:
			startActivityForResult(new Intent(this, preferences.class), 0);
			logEvent("feat_settings", "menu", "actionbar_menu_settings", 1);
			return true;
		default:
			return true;
		}
	}

	@Override
	public void onPause()
	{
		if (bannerAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		if (frequencyAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Clears the stop flag so download tasks started from here on run to completion.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (bannerAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		if (frequencyAdView != null)
		{
			AppUtils.isFinalKeySet();
		}
		stopRequested = false;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Re-applies sticky immersive mode whenever focus returns, since dialogs and other windows can
	 * bring the system bars back.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	public final void clearLoadingState()
	{
	}

	/**
	 * Gets the shared database, opens it if needed and checks it with ensureOpen. On failure,
	 * AppUtils.ensureFirstImport runs and the open is tried once more; a second failure runs the
	 * import again and returns false.
	 */
	public final boolean openDatabase()
	{
		database = ArtworkDatabase.getInstance(this);

		if (!database.isOpen())
		{
			database.openDb();
		}

		boolean res = database.ensureOpen();

		if (!res)
		{
			AppUtils.ensureFirstImport();
			database = ArtworkDatabase.getInstance(this);
			if (!database.isOpen())
			{
				database.openDb();
			}
			res = database.ensureOpen();
		}

		if (!res)
		{
			AppUtils.ensureFirstImport();
		}

		return res;
	}

	/**
	 * Re-reads the row limit before each ArtworkLoadTask with the same cleaning as onCreate, but
	 * without checking customNbPaintingsEnabled; a value that fails to parse leaves artworkCount
	 * unchanged.
	 */
	public final void updateArtworkCount()
	{
		String queryNb = preferences.getString("customNbPaintings", String.valueOf(250));

		queryNb = queryNb.replaceAll("\\ ", "");
		queryNb = queryNb.replaceAll(",", "");
		queryNb = queryNb.replaceAll(";", "");
		queryNb = queryNb.replaceAll("-", "");

		if (!queryNb.equals(""))
		{
			try
			{
				artworkCount = Integer.parseInt(queryNb);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Builds the #-separated word list used by the random search from one artwork row. Example:
	 * title "Blue Boat", title_var blue_boat and location "Paris" give
	 * "blue#boat#blue#boat#paris"; a location of "?" or empty is left out. Returns null on no row
	 * or any error.
	 */
	public final String getRandomSearchTerm()
	{
		try
		{
			if (!database.isOpen())
			{
				database.openDb();
			}

			String[] columns = {"title", "title_var", "location"};

			Cursor c = database.queryArtworks(columns, null, 1);

			String randString;
			if (c != null)
			{
				c.getCount();

				if (c.moveToFirst())
				{
					int artworkIndex = c.getColumnIndex("title_var");
					int titleIndex = c.getColumnIndex("title");
					int mediaLocation = c.getColumnIndex("location");

					String artworkVar = c.getString(artworkIndex);
					String artworkLocation = c.getString(mediaLocation);

					artworkVar = artworkVar.replaceAll("_", "#");
					String title = c.getString(titleIndex);

					randString = title + "#" + artworkVar;
					if (!artworkLocation.equals("?") && !artworkLocation.equals("")) randString += "#" + artworkLocation.replaceAll("\\ ", "#");

					randString = randString.replaceAll("\\ ", "#");
					randString = randString.replaceAll("##", "#");

					randString = randString.toLowerCase();
				}
				else
				{
					randString = null;
				}
				c.close();
			}
			else
			{
				randString = null;
			}
			return randString;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A missing active network makes getActiveNetworkInfo return null; the NullPointerException is
	 * caught and reported as offline.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			return cm.getActiveNetworkInfo().isConnected();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Starts the promoted query, then stores promoted_by_user as the feature to refresh.
	 */
	public void showPromotedArtworks()
	{
		SharedPreferences.Editor editor = preferences.edit();

		executeTask(new FeatureQueryTask(), "promoted_by_user", "");
		featureRefreshRequested = true;

		editor.putString("feature_refresh", "promoted_by_user");
		editor.commit();
		logEvent("feat_featured", "launchFeatured", "misc_promoted", 1);
	}

	/**
	 * Continues the current listing: a stored feature is re-queried with suffix more, otherwise
	 * the last clause is loaded in append mode.
	 */
	public final void loadMoreArtworks()
	{
		if (!preferences.getString("feature_refresh", "").equals(""))
		{
			refreshFeature("more");
		}
		else
		{
			loadArtworks(lastSearchPattern, null, "", "more");
		}
	}

	/**
	 * Starts the popular query; the stored name popular_artworks is mapped back to the popular
	 * service by refreshFeature.
	 */
	public void showPopularArtworks()
	{
		SharedPreferences.Editor editor = preferences.edit();

		executeTask(new FeatureQueryTask(), "popular", "");
		featureRefreshRequested = true;

		editor.putString("feature_refresh", "popular_artworks");
		editor.commit();
		logEvent("feat_popular", "launchPopular", "misc_popular", 1);
	}

	/** views lookup for grid items */
	public class ArtworkGridHolder
	{
		/**
		 * Views of one grid cell, cached in the cell's tag so getView looks them up once per
		 * recycled view.
		 */
		public OptimizedImageView thumbnailView;
		public ImageView starView;
		public ImageView selectedView;
		public TextView statsView; // for view counters
		/**
		 * Position and id are rewritten on every getView, since a recycled cell can show another
		 * artwork.
		 */
		public int position;
		public String artworkId;
	}

	/** views lookup for featured pages */
	public class FeaturedPageHolder
	{
		public ImageView pageImageView;
		public TextView pageTitleView;
		public int pagePosition;
		public PhotoViewAttacher pageAttacher;
	}

	/**
	 * Pager over the featured lists: page i shows entry i of featuredTitles with the mdpi image
	 * built from featuredArtists and featuredTitleVars.
	 */
	public class FeaturedPagerAdapter extends PagerAdapter
	{
		public final main_overview host = main_overview.this;

		@Override
		public int getCount()
		{
			// The page count follows featuredTitleVars, which FeaturedFrequencyTask fills with one
			// entry per server item.
			return featuredTitleVars != null ? featuredTitleVars.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int pos)
		{
			// Titles come from featuredLabels, which holds the type field of each server entry.
			if (pos > featuredTitleVars.size()) return null;

			return featuredLabels.get(pos);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page is inflated and added to the container, and the page view itself is
			// returned as the key, which isViewFromObject compares by identity.
			View page = getLayoutInflater().inflate(R.layout.featured_page, container, false);
			FeaturedPageHolder holder = new FeaturedPageHolder();
			holder.pageImageView = (ImageView) page.findViewById(R.id.imgFeaturedPage);
			holder.pageTitleView = (TextView) page.findViewById(R.id.txtFeaturedPage);
			holder.pagePosition = position;
			holder.pageTitleView.setText(featuredTitles.get(position));
			page.setTag(holder);

			String imageUrl = ArtworkWebApi.buildArtworkUrl("mdpi", featuredArtists.get(position), featuredTitleVars.get(position));
			imageLoader.displayImage(imageUrl, holder.pageImageView, displayOptions, new ImageViewLoadListener(this, holder));

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return obj == view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);
		}
	}

	// Custom adapter for displaying the artworks grid.
	public class ArtworkGridAdapter extends BaseAdapter
	{
		/**
		 * One layout params instance shared by every cell's thumbnail; getView rewrites its size
		 * on each call, so all cells follow the current gridColumnWidth.
		 */
		public RelativeLayout.LayoutParams imageLayoutParams = null;
		public RelativeLayout.LayoutParams dateLayoutParams = null;

		/**
		 * The constructor sizes the shared params from the current gridImageSize: a square
		 * thumbnail centred in the cell and a text strip across the bottom.
		 */
		public ArtworkGridAdapter(Context context)
		{
			gridColumnWidth = main_overview.this.getColumnWidth(gridImageSize);
			imageLayoutParams = new RelativeLayout.LayoutParams(gridColumnWidth, gridColumnWidth);
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			dateLayoutParams = new RelativeLayout.LayoutParams(gridColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			dateLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		@Override
		public int getCount()
		{
			// The grid's size always follows artworkIds.
			if (artworkIds != null) return artworkIds.length;
			else return 0;
		}

		/**
		 * Binds one cell: square thumbnail from the local ldpi file, bookmark star, count or year
		 * strip, and selection overlay. The count is used in feature query mode; otherwise the
		 * year is shown when reorderDate and reorderDateShowYear are both on.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ArtworkGridHolder holder;

			// Cells are inflated only when the grid has no view to recycle.
			if (convertView == null)
			{
				convertView = main_overview.this.getLayoutInflater().inflate(R.layout.data_grid_item, parent, false);

				holder = new ArtworkGridHolder();

				holder.thumbnailView = (OptimizedImageView) convertView.findViewById(R.id.imgItem);
				holder.starView = (ImageView) convertView.findViewById(R.id.imgItemStar);
				holder.selectedView = (ImageView) convertView.findViewById(R.id.imgItemSelected);
				holder.statsView = (TextView) convertView.findViewById(R.id.txtImgItemStats);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ArtworkGridHolder) convertView.getTag();
			}

			holder.position = position;

			gridColumnWidth = getColumnWidth(gridImageSize);
			imageLayoutParams.height = imageLayoutParams.width = gridColumnWidth;

			holder.thumbnailView.setLayoutParams(imageLayoutParams);
			holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.thumbnailView.setPadding(0, 0, 0, 0);

			final String artwork = holder.artworkId = artworkIds[position];
			holder.position = position;

			// The grid only shows the local ldpi file; until a download task has written it, the
			// loader's fail image is shown, and the tasks' redraws pick it up later.
			final File targetLocalDiskFile = new File(AppUtils.ldpiDir, "/" + artwork + ".jpg");
			imageLoader.displayImage("file://" + targetLocalDiskFile.toString(), holder.thumbnailView, displayOptions);

			if (artworkBookmarkFlags[position] == 1)
			{
				// The star is a square of 40% of the column: a 270 px column gives a 108 px star
				// in the top-left corner.
				int starSize = (int) ((double) gridColumnWidth / 2.5);

				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(starSize, starSize);
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				holder.starView.setLayoutParams(imageParams);
				holder.starView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.starView.setVisibility(View.GONE);
			}

			boolean reorderDisplay = preferences.getBoolean("reorderDate", true);

			String statText;

			try
			{
				if (featureQueryMode)
				{
					statText = "";
					if (!artworkInfoList.equals(""))
					{
						// Finds this id in artworkInfoList and takes the text between "#" and the
						// next "~". Example: in "a#12~b#7~", id a gives 12 and id b gives 7, each
						// with a trailing symbol; an entry that no "~" follows, as in a one-entry
						// list, shows nothing.
						int idIndex = artworkInfoList.indexOf(artworkIds[position]);

						if (idIndex != -1)
						{
							int length = artworkIds[position].length();

							int endIndex = artworkInfoList.indexOf("~", idIndex);

							if (endIndex != -1)
							{
								statText = artworkInfoList.substring(idIndex + length + 1, endIndex) + "\u21b5 ";
							}
						}
					}
				}
				else if (reorderDisplay && preferences.getBoolean("reorderDateShowYear", true)
						&& artworkYears != null && position < artworkYears.length)
				{
					statText = "" + artworkYears[position];
				}
				else
				{
					statText = "";
				}
			}
			catch (Exception e)
			{
				statText = "";
			}

			if (!statText.equals(""))
			{
				dateLayoutParams.width = gridColumnWidth;
				dateLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.statsView.setLayoutParams(dateLayoutParams);

				holder.statsView.setText(statText);
				holder.statsView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.statsView.setVisibility(View.GONE);
			}
			// The overlay is sized like the thumbnail and stretched over it.
			if (artworkSelected != null)
			{
				if (artworkSelected[position])
				{
					holder.selectedView.setVisibility(View.VISIBLE);
					holder.selectedView.setLayoutParams(imageLayoutParams);
					holder.selectedView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else
				{
					holder.selectedView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Tells the grid not every item is enabled, so it asks per item before drawing
			// dividers or allowing clicks.
			return false;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	// Background task setting a bitmap as wallpaper
	public class WallpaperTask extends AsyncTask<Bitmap, Integer, Long>
	{
		/**
		 * Sets the given bitmap as wallpaper off the UI thread: 0 means done, -1 an IOException
		 * from WallpaperManager.
		 */
		@Override
		public Long doInBackground(Bitmap... imgs)
		{
			Bitmap bitmap = imgs[0];
			long result;

			if (bitmap != null)
			{
				result = -1L;
				try
				{
					WallpaperManager.getInstance(main_overview.this).setBitmap(bitmap);
					result = 0L;
				}
				catch (IOException e)
				{
				}
			}
			else
			{
				result = 0L;
			}
			return result;
		}

		@Override
		public void onPostExecute(Long result)
		{
			supportInvalidateOptionsMenu();
			// 0 or 1 report success; any other result reports an error.
			if (result.longValue() != 0L && result.longValue() != 1L)
			{
				showShortMessage(main_overview.this, getString(R.string.msg_wallpaper_error));
			}
			else
			{
				showShortMessage(main_overview.this, getString(R.string.msg_wallpaper_ok));
			}
		}

		@Override
		public void onPreExecute()
		{
			supportInvalidateOptionsMenu();
			showShortMessage(main_overview.this, getString(R.string.msg_setting_as_wallpaper));
		}

		@Override
		public void onProgressUpdate(Integer... values)
		{
		}
	}

	// Background task loading artworks from the database
	public class ArtworkLoadTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Results of one query, kept on the task until onPostExecute copies them into the
		 * activity's arrays on the UI thread.
		 */
		public String[] idList = null;
		public String[] titleList = null;
		public String[] labelList = null;
		public String[] dateCreationList = null;
		public String[] artistVarList = null;
		public int[] bookmarkFlags = null;
		public boolean[] selectedFlags = null;
		public boolean appendMode = false;
		/**
		 * -1 when no rows could be read (no cursor or an error), 0 when rows were read, 1 when the
		 * query matched nothing.
		 */
		public int totalResultCount = -1;
		public int limit = artworkCount;

		/**
		 * Resolves the where clause (colour search, detail filter, append exclusion), runs the
		 * query with a row limit, optionally re-orders by year, and reads each row into the
		 * parallel arrays. It also stores the clause as patternSearch and the active feature as
		 * last_activity for the next session.
		 */
		@Override
		public Long doInBackground(String... params)
		{
			String where = params[0];
			String sortOrder = params[1];
			String tag = params[2];
			String mode = params[3];

			limit = artworkCount;

			// Append mode asks for the usual limit plus 50 rows, such as 250 + 50 = 300, while the
			// exclusion filter below keeps already shown artworks out.
			if (mode.equals("more"))
			{
				appendMode = true;

				limit = limit + getFetchPageSize();
			}

			Matcher m = null;
			// An empty clause becomes null, meaning all artworks.
			if (where != null && where.equals(""))
			{
				where = null;
			}

			lastSearchPattern = where;

			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("patternSearch", lastSearchPattern);

			String feature;
			// Without a pending feature, feature_refresh is cleared, so refresh and load-more fall
			// back to the stored clause; a load_offline feature uses the offline row count as its
			// limit.
			if (!featureRefreshRequested)
			{
				editor.putString("feature_refresh", "");
				feature = "";
			}
			else
			{
				setFeatureRefreshRequested(false);

				feature = preferences.getString("feature_refresh", "");

				if (feature.equals("load_offline"))
				{
					limit = offlineCount;
				}
			}

			editor.putString("last_activity", feature);

			editor.commit();

			// A colour search is recognised by # followed by six letters or digits anywhere in the
			// clause.
			Pattern p = Pattern.compile("(#[A-Za-z0-9]{6})");
			if (p != null && where != null)
			{
				m = p.matcher(where);
			}

			// color tag search
			if (m != null && m.find())
			{
				int[] sectionRGBCode = AppUtils.parseHexColor(m.group(1));

				ArrayList<String> itemsList = ArtworkWebApi.loadStatistics("palette", limit, "palette", sectionRGBCode);

				int nbItems = 0;
				boolean itemsLoaded = false;
				if (itemsList != null)
				{
					nbItems = itemsList.size();
					itemsLoaded = nbItems > 0;
				}

				if (itemsLoaded)
				{
					// Example: palette results "a#..." and "b#..." give where title_var in
					// ('a','b') and sort case title_var when 'a' then 1 when 'b' then 2 end, which
					// keeps the server's ranking; ids are escaped by sqlEscapeString.
					String[] values = itemsList.get(0).split("#");

					where = "title_var in (" + DatabaseUtils.sqlEscapeString(values[0]);

					sortOrder = "case title_var when " + DatabaseUtils.sqlEscapeString(values[0]) + " then " + String.valueOf(1) + "";

					int rank = 1;
					for (int i = 1; i < nbItems; i++)
					{
						values = itemsList.get(i).split("#");
						where = where + "," + DatabaseUtils.sqlEscapeString(values[0]);

						rank++;
						sortOrder = sortOrder + " when " + DatabaseUtils.sqlEscapeString(values[0]) + " then " + String.valueOf(rank) + "";
					}
					where = where + ")";
					sortOrder = sortOrder + " end";
				}
			}

			// Unless searching, or while showDetailedViews is on, titles whose title_var contains
			// detail are hidden, combined with any existing clause by AND.
			if (!preferences.getBoolean("showDetailedViews", true) && !searchActive)
			{
				setSearchActive(false);

				if (where == null || where.equals(""))
				{
					where = "title_var NOT LIKE '%detail%'";
				}
				else
				{
					where = "(" + where + ") AND (title_var NOT LIKE '%detail%')";
				}
			}

			try
			{
				openDatabase();

				String[] columns = new String[] {"_id", "bookmarked", "title", "data_creation", "data_creation_year", "title_var", "artist_var"};

				// Excludes every id already in the grid, e.g. (title_var <> 'a') AND (title_var <>
				// 'b'), so a load-more only returns new artworks.
				if (appendMode)
				{
					// exclude the artworks already shown
					String filter = "";
					if (artworkIds != null && artworkIds.length > 0)
					{
						boolean notFirst = false;

						for (String id : artworkIds)
						{
							if (!notFirst)
							{
								filter = "(title_var <> '" + id + "')";
							}
							else
							{
								filter = filter + " AND (title_var <> '" + id + "')";
							}
							notFirst = true;
						}
					}

					if (!filter.equals(""))
					{
						if (where != null)
							where = "(" + where + ") AND " + filter;
						else
							where = filter;
					}
				}

				Cursor tCursor;

				// Without a sort order the default query runs; with reorderDate on, its ids are
				// queried again ordered by data_creation_year DESC.
				if (sortOrder == null)
				{
					tCursor = database.queryArtworks(columns, where, this.limit);

					if (preferences.getBoolean("reorderDate", true))
					{
						// requery the found ids ordered by year, by groups of 10
						String filter;
						if (tCursor != null && tCursor.getCount() > 0 && tCursor.moveToFirst())
						{
							final int artworkIndex = tCursor.getColumnIndex("_id");

							int counter = 0;
							int groupCount = 0;
							String groupFilter = "";
							filter = "";
							int groupsWritten = 0;

							do
							{
								String newId = tCursor.getString(artworkIndex);

								// Builds one OR group per ten ids. The first group holds index 0
								// alone and later groups hold indexes 1 to 10, 11 to 20 and so on,
								// each written when the index is a multiple of 10. Example with 13
								// rows: (0), then (1..10) in the loop, then (11, 12) added after
								// it.
								if (counter == 0)
								{
									groupFilter = "_id='" + newId + "'";
								}
								else
								{
									if (groupCount == 0)
									{
										groupFilter = "_id='" + newId;
									}
									else
									{
										groupFilter = groupFilter + " OR " + "_id" + "='" + newId;
									}
									groupFilter = groupFilter + "'";
									groupCount++;
								}

								if (counter % 10 == 0)
								{
									if (groupsWritten == 0) filter = "(" + groupFilter + ")";
									else filter = filter + " OR (" + groupFilter + ")";
									groupsWritten++;
									groupFilter = "";
									groupCount = 0;
								}
								counter++;
							}
							while (tCursor.moveToNext());
							tCursor.close();

							// counter becomes the last index; an index that is not a multiple of
							// 10 leaves an unwritten group, which is appended here.
							counter -= 1;

							if (counter % 10 != 0)
							{
								filter = filter + " OR (" + groupFilter + ")";
							}
						}
						else
						{
							filter = "";
						}

						if (!filter.equals(""))
						{
							tCursor = database.queryArtworksOrdered(columns, filter, "data_creation_year DESC", limit);
						}
					}
				}
				else
				{
					// A given sort order, such as the CASE ranking of a feature, is used as is and
					// skips the year re-order.
					tCursor = database.queryArtworksOrdered(columns, where, sortOrder, this.limit);
				}

				if (tCursor != null)
				{
					int nb = tCursor.getCount();
					if (nb > 0)
					{
						if (tCursor.moveToFirst())
						{
							idList = new String[nb];
							titleList = new String[nb];
							labelList = new String[nb];
							dateCreationList = new String[nb];
							artistVarList = new String[nb];
							bookmarkFlags = new int[nb];
							selectedFlags = new boolean[nb];

							try
							{
								Arrays.fill(selectedFlags, false);
							}
							catch (Exception e)
							{
								Log.i("beart_main", "###error selection ...8765");
							}

							int titleVarIndex = tCursor.getColumnIndex("title_var");
							int titleIndex = tCursor.getColumnIndex("title");
							int dateIndex = tCursor.getColumnIndex("data_creation");
							int dateCreationYearIndex = tCursor.getColumnIndex("data_creation_year");
							int artistIndex = tCursor.getColumnIndex("artist_var");
							int bookmarkIndex = tCursor.getColumnIndex("bookmarked");

							int i = 0;
							do
							{
								idList[i] = tCursor.getString(titleVarIndex);
								titleList[i] = tCursor.getString(titleIndex);
								dateCreationList[i] = tCursor.getString(dateCreationYearIndex);

								// The label reads "title, artist_var, data_creation"; the popup
								// menu later swaps artist_var for the artist's name.
								labelList[i] = tCursor.getString(titleIndex) + ", " + tCursor.getString(artistIndex) + ", " + tCursor.getString(dateIndex);
								artistVarList[i] = tCursor.getString(artistIndex);

								bookmarkFlags[i] = tCursor.getInt(bookmarkIndex);

								// One progress update when half the rows are read;
								// onProgressUpdate only logs it.
								if (i == nb / 2)
								{
									this.publishProgress(new Integer[]{0});
								}

								i++;
							}
							while (tCursor.moveToNext());
							totalResultCount = 0;
						}
					}
					else
					{
						totalResultCount = 1;
					}
					tCursor.close();
				}
			}
			catch (Exception e)
			{
				Log.i("beart_main", "problem load data 654");
			}

			return (long) totalResultCount;
		}

		/**
		 * On result 0 the task replaces or extends the grid arrays, applies the stored size for
		 * the mode, and starts both download tasks; on 1 it closes the side menu. In every case it
		 * hides the progress bars.
		 */
		@Override
		public void onPostExecute(Long resultLong)
		{
			AppUtils.trackEvent("post exec");

			supportInvalidateOptionsMenu();
			dataProgress.setVisibility(View.GONE);
			menuProgress.setVisibility(View.GONE);

			clearLoadingState();

			boolean addOffset = false;

			if (resultLong.longValue() == 0L)
			{
				// Set here, and cleared again by the onPreExecute of each download task started
				// below, which executeOnExecutor runs before returning.
				stopRequested = true;

				addOffset = appendMode && idList != null && idList.length > 0;

				int offset;

				// A fresh load, or an append onto an empty grid, replaces the arrays outright.
				if (!appendMode || artworkIds == null)
				{
					int nbResults = idList.length;

					artworkIds = new String[nbResults];
					artworkTitles = new String[nbResults];
					artworkLabels = new String[nbResults];
					artworkYears = new String[nbResults];
					artworkArtistVars = new String[nbResults];
					artworkBookmarkFlags = new int[nbResults];
					artworkSelected = new boolean[nbResults];

					// Detaching and reattaching the adapter makes the grid rebuild its cells; the
					// layout pass runs after this callback returns, by which time the fields below
					// hold the new rows.
					artworkGrid.setVisibility(View.GONE);
					artworkGrid.setAdapter(null);
					artworkGrid.setVisibility(View.VISIBLE);
					artworkGrid.setAdapter(artworkAdapter);

					artworkAdapter.notifyDataSetChanged();

					artworkGrid.invalidateViews();

					artworkIds = idList;
					artworkTitles = titleList;
					artworkLabels = labelList;
					artworkYears = dateCreationList;
					artworkArtistVars = artistVarList;
					artworkBookmarkFlags = bookmarkFlags;
					artworkSelected = selectedFlags;
					offset = 0;
				}
				else if (addOffset)
				{
					artworkIdList = new ArrayList<String>(Arrays.asList(artworkIds));
					artworkTitleList = new ArrayList<String>(Arrays.asList(artworkTitles));
					artworkLabelList = new ArrayList<String>(Arrays.asList(artworkLabels));
					artworkYearList = new ArrayList<String>(Arrays.asList(artworkYears));
					artworkArtistVarList = new ArrayList<String>(Arrays.asList(artworkArtistVars));

					bookmarkFlagList = new ArrayList<Integer>();
					selectedList = new ArrayList<Boolean>();

					offset = artworkIds.length;
					for (int i = 0; i < offset; i++)
					{
						bookmarkFlagList.add(Integer.valueOf(artworkBookmarkFlags[i]));
						selectedList.add(Boolean.valueOf(artworkSelected[i]));
					}

					/* merge lists */
					for (int i = 0; i < idList.length; i++)
					{
						artworkIdList.add(idList[i]);
						artworkTitleList.add(titleList[i]);
						artworkLabelList.add(labelList[i]);
						artworkYearList.add(dateCreationList[i]);
						artworkArtistVarList.add(artistVarList[i]);
						bookmarkFlagList.add(Integer.valueOf(bookmarkFlags[i]));
						selectedList.add(Boolean.valueOf(selectedFlags[i]));
					}

					int finalResult = artworkIdList.size();
					artworkIds = new String[finalResult];
					artworkTitles = new String[finalResult];
					artworkLabels = new String[finalResult];
					artworkYears = new String[finalResult];
					artworkArtistVars = new String[finalResult];
					artworkBookmarkFlags = new int[finalResult];
					artworkSelected = new boolean[finalResult];

					artworkGrid.setVisibility(View.GONE);
					artworkGrid.setAdapter(null);
					artworkGrid.setVisibility(View.VISIBLE);
					artworkGrid.setAdapter(artworkAdapter);

					artworkAdapter.notifyDataSetChanged();

					artworkGrid.invalidateViews();

					artworkIds = artworkIdList.toArray(new String[finalResult]);
					artworkTitles = artworkTitleList.toArray(new String[finalResult]);
					artworkLabels = artworkLabelList.toArray(new String[finalResult]);
					artworkYears = artworkYearList.toArray(new String[finalResult]);
					artworkArtistVars = artworkArtistVarList.toArray(new String[finalResult]);

					Iterator<Integer> bookmarkIterator = bookmarkFlagList.iterator();
					Iterator<Boolean> selectedIterator = selectedList.iterator();

					for (int i = 0; i < finalResult; i++)
					{
						artworkBookmarkFlags[i] = bookmarkIterator.next().intValue();
						artworkSelected[i] = selectedIterator.next().booleanValue();
					}
				}
				else
				{
					offset = 0;
				}

				String name;
				int defaultSize;
				// A clause that mentions bookmarked switches to the bookmark size key and default.
				if (lastSearchPattern != null)
				{
					if (lastSearchPattern.contains("bookmarked"))
					{
						setBookmarksMode(main_overview.this, true);
						name = "imgWidthBookmarks";
						defaultSize = defaultBookmarkImageSize;
					}
					else
					{
						setBookmarksMode(main_overview.this, false);
						name = "imgWidth";
						defaultSize = defaultImageSize;
					}
				}
				else
				{
					name = "imgWidth";
					defaultSize = defaultImageSize;
				}

				int savedWidth = preferences.getInt(name, defaultSize);

				if (savedWidth != -1)
				{
					gridImageSize = savedWidth;
					artworkGrid.setColumnWidth(getColumnWidth(gridImageSize));
				}

				artworkAdapter.notifyDataSetInvalidated();
				artworkAdapter.notifyDataSetChanged();

				artworkGrid.invalidate();
				artworkGrid.invalidateViews();

				// Starts the view at the third item when there are more than two.
				if (artworkGrid.getCount() > 2)
					artworkGrid.setSelection(2);

				pullToRefreshGrid.onRefreshComplete();

				// Thumbnails are fetched in two orders at once: the whole grid from the start, and
				// the first half backwards from the middle.
				executeTask(new GridImageDownloadTask(), "");
				executeTask(new ThumbnailPrefetchTask(), "");

				// After an append, the view moves to the last old item, next to where the new rows
				// begin: 250 old rows plus 50 new select position 249.
				if (addOffset && offset >= 1 && offset < artworkIds.length)
				{
					artworkGrid.setSelection(offset - 1);
				}
			}
			else if (resultLong.longValue() == 1L)
			{
				closeMenu();
			}

			// The grid is refreshed and the pull indicator reset here too when no rows were
			// appended, including the failure results.
			if (!addOffset)
			{
				artworkGrid.invalidateViews();
				pullToRefreshGrid.onRefreshComplete();
			}
		}

		/**
		 * Runs on the UI thread before the query: shows the progress bars, re-reads the row limit
		 * and keeps a copy of the current ids.
		 */
		@Override
		public void onPreExecute()
		{
			resetLoadingState(main_overview.this, true);
			supportInvalidateOptionsMenu();

			dataProgress.setVisibility(View.VISIBLE);
			menuProgress.setVisibility(View.VISIBLE);

			// Must run before doInBackground, which reads artworkCount.
			updateArtworkCount();

			if (artworkIds != null && artworkIds.length > 0)
			{
				previousArtworkIds = artworkIds;
			}
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
			AppUtils.trackEvent("progress init 876876");
		}
	}

	// Background task downloading thumbnails from the middle of the grid up to the first one
	public class ThumbnailPrefetchTask extends AsyncTask<String, Integer, Long>
	{
		public int count = 0;

		/**
		 * Downloads missing ldpi files from the middle of the grid back to the first item, on this
		 * task's thread, stopping on the stop flag (-2) or if artworkIds becomes null (-1).
		 */
		@Override
		public Long doInBackground(String... params)
		{
			String[] ids = artworkIds;
			// Example: with 250 ids the loop runs from index 125 down to 0, 126 files at most.
			for (int i = ids.length / 2; i >= 0; i--)
			{
				if (isStopRequested())
				{
					return -2L;
				}
				if (artworkIds == null)
				{
					return -1L;
				}
				count++;

				final String currentArtwork = ids[i];

				final File ldpiFile = new File(AppUtils.ldpiDir, "/" + currentArtwork + ".jpg");

				if (!ldpiFile.exists())
				{
					final String ldpiUrl = ArtworkWebApi.buildLdpiUrl(currentArtwork);
					setCurrentArtworkKey(getImageKey() + "#" + currentArtwork);
					ArtworkWebApi.downloadToFile(ldpiFile, ldpiUrl);
				}
				// Progress is published every 20 indexes; onProgressUpdate does nothing.
				if (i % 20 == 0)
				{
					publishProgress(new Integer[]{count});
				}
			}

			return 0L;
		}

		@Override
		public void onPostExecute(Long result)
		{
			if (result.longValue() != -2L) // only update if process finished normally
			{
				artworkAdapter.notifyDataSetInvalidated();
				artworkAdapter.notifyDataSetChanged();
				artworkGrid.invalidateViews();

				pullToRefreshGrid.onRefreshComplete();
			}
		}

		@Override
		public void onPreExecute()
		{
			// Clears any stop raised by the load that just finished, so this task can run.
			stopRequested = false;
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
		}
	}

	// Background task downloading the grid thumbnails
	public class GridImageDownloadTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Set only when the loop has gone through every id; onPostExecute copies it into
		 * allImagesDownloaded.
		 */
		public boolean allDownloaded = false;
		public int count = 0;

		/**
		 * Downloads every missing ldpi file of the grid in order; on the stop flag it returns -2,
		 * and -1 if artworkIds becomes null. Errors on one file are logged and the loop goes on.
		 */
		@Override
		public Long doInBackground(String... params)
		{
			String[] ids = artworkIds;
			final int sz = ids.length;

			for (int i = 0; i < sz; i++)
			{
				if (isStopRequested())
				{
					return -2L;
				}
				count++;
				if (artworkIds == null)
				{
					return -1L;
				}
				try
				{
					final String currentArtwork = ids[i];

					final File ldpiFile = new File(AppUtils.ldpiDir, "/" + currentArtwork + ".jpg");

					if (!ldpiFile.exists())
					{
						final String ldpiUrl = ArtworkWebApi.buildLdpiUrl(currentArtwork);

						setCurrentArtworkKey(getImageKey() + "#" + currentArtwork);

						// every other file is downloaded on its own thread
						if (i % 2 == 0 && getActiveDownloads() <= 40)
						{
							downloadImageToFile(ldpiFile, ldpiUrl);
						}
						else
						{
							// Odd indexes, and even ones while more than 40 threads are in flight,
							// download on this task's thread, which holds the loop until the file
							// is done.
							ArtworkWebApi.downloadToFile(ldpiFile, ldpiUrl);
						}

						// Progress, which redraws the grid, is published only in the first half
						// and every 20th index, so early thumbnails show while later ones load.
						if (i < sz / 2 && i % 20 == 0)
						{
							publishProgress(new Integer[]{count});
						}
					}
				}
				catch (Exception e)
				{
					Log.i("beart_main", "### Error loading grid 78965");
				}
			}

			allDownloaded = true;

			return 0L;
		}

		/**
		 * Results -1 and -2 skip the redraw; allImagesDownloaded stays false after a stop, so late
		 * download threads do not redraw.
		 */
		@Override
		public void onPostExecute(Long resultLong)
		{
			AppUtils.trackEvent("bg task post exec triggered");
			stopRequested = false;
			dataProgress.setVisibility(View.GONE);
			menuProgress.setVisibility(View.GONE);

			clearLoadingState();

			if (resultLong.longValue() >= 0L)
			{
				artworkAdapter.notifyDataSetInvalidated();
				artworkAdapter.notifyDataSetChanged();
				artworkGrid.invalidateViews();

				pullToRefreshGrid.onRefreshComplete();
			}

			allImagesDownloaded = allDownloaded;
		}

		@Override
		public void onPreExecute()
		{
			AppUtils.trackEvent("bg task pre exec triggered");

			dataProgress.setVisibility(View.VISIBLE);
			menuProgress.setVisibility(View.VISIBLE);

			clearLoadingState();
			stopRequested = false;
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
			AppUtils.trackEvent("bg task progress triggered:" + pos[0]);
			artworkAdapter.notifyDataSetChanged();
		}
	}

	// Background task building a query from the artworks saved offline
	public class OfflineScanTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * scanRunning is the stop flag of the scan loop, set once the file budget is spent. where
		 * collects the clause; currentIds is the grid snapshot taken in onPreExecute.
		 */
		public boolean scanRunning = false;
		public String where = "";
		public String order = "";
		public String[] currentIds = null;

		/**
		 * Lists the image files under every folder of mdpiDir and builds a clause matching their
		 * names as title_var, in OR groups of ten. It stops after one file more than the budget:
		 * 250 rows plus the shown count in "more" mode. Returns 0 with a clause, -1 with none, -2
		 * in "more" mode when no grid existed.
		 */
		@Override
		public Long doInBackground(String... params)
		{
			String mode = params[0];
			order = null;
			scanRunning = false;
			int nbImages = artworkCount;

			if (mode.equals("more"))
			{
				if (currentIds == null) return -2L;
				// Example: artworkCount 250 with 40 artworks shown gives a budget of 290, which
				// also becomes the row limit of the following load.
				nbImages = artworkCount + currentIds.length;
			}

			offlineCount = nbImages;

			AppUtils.trackEvent("offline nbdata:" + nbImages);

			File[] dirs = AppUtils.mdpiDir.listFiles();

			boolean groupStarted = false;
			int nb = 0;
			String condition = "";
			boolean start = false;

			for (File subdir : dirs)
			{
				if (scanRunning) break;

				if (subdir.isDirectory())
				{
					String[] files = subdir.list(new ImageFileFilter(this));

					if (files != null)
					{
						for (String name : files)
						{
							if (scanRunning) break;

							// Drops a four-character extension: "abc.jpg" becomes "abc".
							final String key = name.substring(0, name.length() - 4);

							if (!start)
							{
								condition = "title_var='" + key + "'";
								start = true;
							}
							else
							{
								condition = condition + " OR title_var='" + key + "'";
							}

							nbImages--;
							nb++;

							// group conditions by 10
							if (nb % 10 == 0)
							{
								// Example with 13 files: the first ten are written as one group
								// when nb reaches 10, and the last three are appended after the
								// loop.
								if (!groupStarted)
								{
									where = "(" + condition + ")";
									groupStarted = true;
								}
								else
								{
									where = where + " OR (" + condition + ")";
								}
								start = false;
							}

							// The budget drops once per file; below zero, both loops stop.
							if (nbImages < 0)
							{
								scanRunning = true;
							}
						}
					}
				}
			}

			// Appends the unwritten last group, or uses it alone when it is the only one.
			if (nb % 10 != 0)
			{
				if (!groupStarted) where = "(" + condition + ")";
				else where = where + " OR (" + condition + ")";
			}

			return where.equals("") ? -1L : 0L;
		}

		@Override
		public void onPostExecute(Long resultLong)
		{
			AppUtils.trackEvent("offline res:" + resultLong + "/scan=>" + scanRunning);

			scanRunning = false;
			dataProgress.setVisibility(View.GONE);
			menuProgress.setVisibility(View.GONE);

			clearLoadingState();

			if (resultLong.longValue() == 0L)
			{
				final SharedPreferences.Editor editor = preferences.edit();

				// Stores load_offline and raises the feature flag before the load, so
				// ArtworkLoadTask keeps the feature and uses offlineCount as its limit.
				editor.putString("feature_refresh", "load_offline");
				editor.commit();

				setFeatureRefreshRequested(true);

				startArtworkLoad(main_overview.this, where, order, "");
			}
			else
			{
				showMessage(getString(R.string.nothing_to_show), Toast.LENGTH_SHORT);
				closeMenu();
			}
		}

		@Override
		public void onPreExecute()
		{
			// Snapshots the grid ids on the UI thread before the scan begins.
			scanRunning = true;

			dataProgress.setVisibility(View.VISIBLE);
			menuProgress.setVisibility(View.VISIBLE);

			clearLoadingState();
			currentIds = artworkIds;
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
		}
	}

	// Background task loading the most frequently featured artworks
	public class FeaturedFrequencyTask extends AsyncTask<String, Integer, Long>
	{
		public String key = "";
		public ArrayList<String> pieceIdsList = null;
		public ArrayList<String> pieceArtistsList = null;
		public ArrayList<String> pieceTitlesList = null;
		public ArrayList<String> pieceInfosList = null;
		public ArrayList<String> pieceExtrasList = null;
		public ArrayList<String> pieceLabelsList = null;

		/**
		 * Fetches the ten most frequently featured entries and resolves each title_var in the
		 * local catalogue. Each entry yields a label (its type) plus id, title, artist and an info
		 * line "title, artist ~year"; a title over 60 characters is cut to 60 with an ellipsis.
		 */
		@Override
		public Long doInBackground(String... params)
		{
			boolean itemsLoaded = false;
			key = params[0];

			if (key.equals("dashboard_featured_frequency"))
			{
				// Asks the stats service for the frequency ranking with a count of 10; the
				// category argument is not used by fetchRemoteListFor.
				ArrayList itemsList = fetchRemoteListFor(main_overview.this,
						"http://data.artworks.example/api/data_artworks_stats.php?CynoRen=VelvoRia&CynoRen_feature=frequency&CynoRen_nb=10",
						"frequency");

				if (itemsList != null)
				{
					pieceIdsList = new ArrayList<String>();
					pieceArtistsList = new ArrayList<String>();
					pieceTitlesList = new ArrayList<String>();
					pieceInfosList = new ArrayList<String>();
					pieceExtrasList = new ArrayList<String>();
					pieceLabelsList = new ArrayList<String>();

					for (int i = 0; i < itemsList.size(); i++)
					{
						// Each entry holds type, title_var and value, in that order.
						ArrayList<String> item = (ArrayList<String>) itemsList.get(i);

						AppUtils.trackEvent("frequency:" + item.get(0) + ";" + item.get(1) + ";" + item.get(2));

						pieceLabelsList.add(item.get(0));

						// title_var is escaped with sqlEscapeString before going into the clause.
						String where = "title_var=" + DatabaseUtils.sqlEscapeString(item.get(1));
						String[] columns = new String[] {"_id", "bookmarked", "title", "data_creation", "data_creation_year", "title_var", "artist_var"};
						Cursor artworksCursor = database.queryArtworksOrdered(columns, where, null, 1);

						boolean entryFullSuccess;
						if (artworksCursor != null)
						{
							if (artworksCursor.moveToFirst())
							{
								int artworkIndex = artworksCursor.getColumnIndex("title_var");
								int titleIndex = artworksCursor.getColumnIndex("title");
								int artistIndex = artworksCursor.getColumnIndex("artist_var");
								int dateIndex = artworksCursor.getColumnIndex("data_creation_year");

								do
								{
									String pieceTitle = artworksCursor.getString(titleIndex);
									String pieceArtist = artworksCursor.getString(artistIndex);
									String pieceDate = artworksCursor.getString(dateIndex);

									if (pieceTitle.length() > 60) pieceTitle = pieceTitle.substring(0, 60) + "\u2026";

									String curTitle = pieceTitle + ", " + pieceArtist + " ~" + pieceDate;

									String pieceId = artworksCursor.getString(artworkIndex);

									pieceIdsList.add(pieceId);
									pieceTitlesList.add(pieceTitle);
									pieceArtistsList.add(pieceArtist);
									pieceInfosList.add(curTitle);
								}
								while (artworksCursor.moveToNext());
								entryFullSuccess = true;
							}
							else
							{
								entryFullSuccess = false;
							}
							artworksCursor.close();
						}
						else
						{
							entryFullSuccess = false;
						}

						// An entry missing from the local catalogue still gets null slots, so the
						// four lists stay aligned with the labels page by page.
						if (!entryFullSuccess)
						{
							pieceIdsList.add(null);
							pieceTitlesList.add(null);
							pieceArtistsList.add(null);
							pieceInfosList.add(null);
						}
					}
					itemsLoaded = true;
				}
			}

			return itemsLoaded ? 0L : -1L;
		}

		/**
		 * Hides the dialog's ad container, and on success installs a new pager adapter over the
		 * fetched lists and shows its first page.
		 */
		@Override
		public void onPostExecute(Long resultLong)
		{
			supportInvalidateOptionsMenu();

			try
			{
				if (frequencyAdView != null)
				{
					AppUtils.isFinalKeySet();
				}
				frequencyAdContainer.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
			}

			if (resultLong.longValue() == 0L && key.equals("dashboard_featured_frequency"))
			{
				featuredTitleVars = pieceIdsList;
				featuredArtists = pieceArtistsList;
				featuredTitles = pieceTitlesList;
				featuredInfos = pieceInfosList;
				featuredExtras = pieceExtrasList;
				featuredLabels = pieceLabelsList;

				featuredAdapter = new FeaturedPagerAdapter();

				getFeaturedAdapter(main_overview.this).notifyDataSetChanged();

				featuredPager.setAdapter(getFeaturedAdapter(main_overview.this));
				featuredPager.setOnPageChangeListener(featuredPageListener);
				featuredPager.setCurrentItem(0, true);
			}
		}

		@Override
		public void onPreExecute()
		{
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
		}
	}

	// Background task loading featured statistics (popular, realtime, promoted...) from the server
	public class FeatureQueryTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * where and order are the clause and CASE ranking built from the server ranking; limit
		 * stays -1 unless a load-more asks for more rows.
		 */
		public String where = "";
		public String order = "";
		public boolean appendMode = false;
		public int limit = -1;

		/**
		 * Fetches a server ranking by service name (realtime, popular, downloads,
		 * promoted_by_user) and turns it into an IN clause plus a CASE order that keeps the
		 * server's ranking. It also fills artworkInfoList and featureArtists. Returns 0 with
		 * results and -1 with none.
		 */
		@Override
		public Long doInBackground(String... params)
		{
			String service = params[0];
			String flag = params.length > 1 ? params[1] : "";

			// Load-more asks the server for the shown count plus 50: 200 shown gives 250; a count
			// of 2500 or more falls back to the preference.
			if (flag.equals("more"))
			{
				appendMode = true;
				limit = (artworkIds == null ? 0 : artworkIds.length) + getFetchPageSize();
			}

			ArrayList<String> artworkStats = loadArtworkStats(main_overview.this, service, limit);

			boolean itemsLoaded = false;
			int nbItems = 0;

			if (artworkStats != null)
			{
				nbItems = artworkStats.size();
				itemsLoaded = nbItems > 0;
			}

			if (itemsLoaded)
			{
				// Example: entries "a#12" and "b#7" give where title_var in ('a','b'), order case
				// title_var when 'a' then 1 when 'b' then 2 end, and artworkInfoList "a#12~b#7~".
				String[] values = artworkStats.get(0).split("#");

				setArtworkInfoList(artworkStats.get(0));

				where = "title_var in (" + DatabaseUtils.sqlEscapeString(values[0]);

				order = "case title_var when " + DatabaseUtils.sqlEscapeString(values[0]) + " then " + String.valueOf(1) + "";
				featureArtists = new String[nbItems];

				featureArtists[0] = values[1];

				int rank = 1;
				for (int i = 1; i < nbItems; i++)
				{
					values = artworkStats.get(i).split("#");
					setArtworkInfoList(artworkInfoList + "~" + artworkStats.get(i) + "~");

					where = where + "," + DatabaseUtils.sqlEscapeString(values[0]);
					rank++;
					order = order + " when " + DatabaseUtils.sqlEscapeString(values[0]) + " then " + String.valueOf(rank);
					featureArtists[i] = values[1];
				}
				where = where + ")";
				order = order + " end";

				return 0L;
			}

			return -1L;
		}

		/**
		 * On success the database load starts, in append mode for a load-more; otherwise a
		 * nothing_to_show toast appears and the side menu closes.
		 */
		@Override
		public void onPostExecute(Long resultLong)
		{
			supportInvalidateOptionsMenu();

			dataProgress.setVisibility(View.GONE);
			menuProgress.setVisibility(View.GONE);
			clearLoadingState();

			if (resultLong.longValue() == 0L)
			{
				// Makes the next loadArtworks run in feature query mode, so the grid shows the
				// server counts.
				featureQueryPending = true;

				if (!appendMode)
				{
					startArtworkLoad(main_overview.this, where, order, "");
				}
				else loadArtworks(where, order, "", "more");
			}
			else
			{
				Toast.makeText(main_overview.this, getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
				closeMenu();
			}
		}

		@Override
		public void onPreExecute()
		{
			supportInvalidateOptionsMenu();
			dataProgress.setVisibility(View.VISIBLE);
			menuProgress.setVisibility(View.VISIBLE);
			clearLoadingState();
		}

		@Override
		public void onProgressUpdate(Integer... pos)
		{
		}
	}
}
