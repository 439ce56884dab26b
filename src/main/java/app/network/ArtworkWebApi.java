/*
 * Talks to a remote JSON service for ranked artwork titles and builds or downloads artwork image
 * files. loadStatistics resolves a row count from its argument and shared preferences, picks one
 * of three endpoints, fetches the body, and turns each JSON array element into a "title#number"
 * string; every failure path returns null. The two URL builders return image addresses per
 * density, and downloadToFile streams one such address into a local file.
 */
package app.network;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velvoria.beautiful_art.MainApplication;

import app.cynoren.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtworkWebApi {

	public static ArrayList<String> loadStatistics(String stat_filter, int nb, String feature, int[] rgb) {
		String FEED_URL = "http://gallery.example/api/data_artworks_stats.php";
		FEED_URL += "?CynoRen=Studio";
		// Default stats endpoint; stat_filter is appended unencoded.
		FEED_URL += "&CynoRen_feature=" + stat_filter;
		String nbPaintings = "200";

		if (AppUtils.isOnline()) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
			try {
				// nb overrides the stored preference only when it is not -1 and below 2500, e.g.
				// 50 gives "50" while 3000 keeps the stored value, default "200".
				nbPaintings = sharedPref.getString("customNbPaintingsStats", "200");
				if (nb != -1 && nb < 2500) {
					nbPaintings = String.valueOf(nb);
				}

				if (TextUtils.isEmpty(nbPaintings)) {
					nbPaintings = "100";
				} else {
					// A non-numeric stored value is rewritten to "100" in the preferences, so
					// later calls read a valid number.
					try {
						Integer.parseInt(nbPaintings);
					} catch (Exception e) {
						SharedPreferences.Editor prefsedit = sharedPref.edit();
						prefsedit.putString("customNbPaintingsStats", "100");
						prefsedit.commit();
						nbPaintings = "100";
					}
				}
				FEED_URL += "&CynoRen_nb=" + nbPaintings;

				if (feature.equals("palette")) {
					// Needs exactly three components; otherwise the stats URL stays. The palette
					// URL replaces the whole address, dropping stat_filter.
					if (rgb != null && rgb.length == 3) {
						FEED_URL = "http://gallery.example/api/palette.php";
						FEED_URL += "?CynoRen=id";
						FEED_URL += "&CynoRen_nb=" + nbPaintings;
						FEED_URL += "&CynoRen_feature=palette";
						FEED_URL += "&color_red=" + rgb[0];
						FEED_URL += "&color_green=" + rgb[1];
						FEED_URL += "&color_blue=" + rgb[2];
					}
				}

				// Checked last, so visual_search overrides both the stats and palette URLs.
				if (stat_filter.equals("visual_search")) {
					FEED_URL = "http://gallery.example/api/data_visual.php";
					// Fallback used when the package lookup throws.
					int versionCode = 42;
					try {
						PackageInfo pinfo = MainApplication.instance.getPackageManager()
								.getPackageInfo("com.velvoria.beautiful_art", 0);
						versionCode = pinfo.versionCode;
					} catch (Exception ex) {
					}

					FEED_URL += "?CynoRen_nb=" + nbPaintings;
					FEED_URL += "&CynoRen=" + String.valueOf(versionCode);
					FEED_URL += "&CynoRen_feature=" + feature;
				}

				URL url = new URL(FEED_URL);

				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				httpConn.setConnectTimeout(30000);
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestProperty("Accept-Encoding", "gzip");
				httpConn.setRequestProperty("User-Agent", MainApplication.userAgent
						+ " - From Art Studio/Android API Commons-HttpClient/3.1");
				httpConn.setRequestProperty("Accept", "application/json");
				httpConn.setRequestProperty("Content-Type",
						"text/plain; charset=utf-8");
				httpConn.setRequestProperty("Expect", "100-continue");

				httpConn.setDoOutput(true);
				httpConn.connect();

				int responseCode = httpConn.getResponseCode();
				httpConn.disconnect();

				// The body comes from a second request through url.openStream, which does not
				// carry the headers set above.
				InputStream inputStream = new BufferedInputStream(url.openStream(), 16384);

				BufferedReader in = null;
				String line;
				StringBuilder dataBuilder = new StringBuilder();

				try {
					in = new BufferedReader(new InputStreamReader(inputStream,
							"iso-8859-1"), 16384);
					while ((line = in.readLine()) != null) {
						dataBuilder.append(line);
						dataBuilder.append("\n");
					}

					String normalizedData = dataBuilder.toString().trim();

					inputStream.close();

					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(normalizedData);
						int nbArtworks = jsonArray.length();

						// Only when the text mentions error_message is the first element read; a
						// missing "error" key throws JSONException and also ends in null.
						if (nbArtworks > 0 && normalizedData.contains("error_message")) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String error_message = jsonObject.getString("error_message");
							String error = jsonObject.getString("error");

							if (error_message != null && !error_message.equals("")) {
								return null;
							}

						}

						ArrayList<String> data = new ArrayList<String>();

						// Visual search yields "title_var#rank", otherwise
						// "title_var#stats_number", e.g. title "A" with stats_number 3 gives
						// "A#3".
						for (int i = 0; i < nbArtworks; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							if (stat_filter.equals("visual_search")) {
								data.add(jsonObject.getString("title_var") + "#"
										+ String.valueOf(jsonObject.getInt("rank")));
							} else {
								data.add(jsonObject.getString("title_var") + "#"
										+ String.valueOf(jsonObject.getInt("stats_number")));
							}
						}
						return data;
					} catch (JSONException ex) {
						return null;
					}
				} catch (Exception ex) {
					inputStream.close();
					return null;
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public static String buildLdpiUrl(String imgName) {
		// The low-density path has no author folder, unlike buildArtworkUrl.
		return "http://gallery.example/data/artworks/ldpi/" + imgName + ".jpg";
	}

	public static String buildArtworkUrl(String mediaPathPrefix, String author, String imgName) {
		String imgUrl = ("http://gallery.example/data/artworks/mdpi/" +
				author + "/" + imgName + ".jpg");
		// Any prefix other than "hdpi", including "ldpi", yields the mdpi address.
		if (mediaPathPrefix.equals("hdpi")) {
			imgUrl = "http://gallery.example/data/artworks/hdpi/" + author + "/"
					+ imgName + ".jpg";
		}
		return imgUrl;
	}

	/**
	 * Returns true when nothing was written, either no stream or an exception, and false after a
	 * full copy. A partial file is removed.
	 */
	public static boolean downloadToFile(File file, String imgUrl) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = AppUtils.getUrlStream(imgUrl);
			// A null stream returns true before the file is created or touched.
			if (inputStream == null) {
				return true;
			}
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[16384];
			int read;

            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

            return false;
        } catch (Exception ex) {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
			}
			// The file is removed only when its output stream was opened, i.e. after the file was
			// created.
			if (outputStream != null) file.delete();
			return true;
		}
	}

}
