/*
 * Installs and opens a prebuilt SQLite file shipped zipped in the app assets. installDatabase
 * copies the archive into AppUtils.databasesDir and extracts it there, openDb opens the extracted
 * file directly by path, and the query, update and version helpers run against it. The open handle
 * sits in the static database field, so every instance shares it, and each helper checks isOpen
 * first, returning null, false or -1 instead of using a missing or closed handle. onCreate creates
 * no tables, so the artworks, artists and infos tables must already exist in the extracted file.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.velvoria.beautiful_art.R;

import app.cynoren.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArtworkDatabase extends SQLiteOpenHelper {

	public static final String TAG = ArtworkDatabase.class.getSimpleName();
	public static ArtworkDatabase instance;
	/**
	 * Assigned only by openDb and stays null until a first open succeeds, which is what isOpen
	 * tests.
	 */
	public static SQLiteDatabase database;
	private static final String DATABASE_NAME = "cynoren";
	private static final int DATABASE_VERSION = 9;
	public String basePath = "";
	public final Context context;

	public ArtworkDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		AppUtils.createStorageDirs();
		// Ends with a separator so file names append directly, e.g. basePath + DATABASE_NAME gives
		// the path openDb uses.
		basePath = AppUtils.databasesDir.toString() + File.separator;
	}

	/**
	 * Lazily creates one shared helper; the context passed on the first call is kept and later
	 * contexts are ignored.
	 */
	public static synchronized ArtworkDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ArtworkDatabase(context);
		}
		return instance;
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Exceptions from the drops are swallowed, so an upgrade never fails here.
		AppUtils.onAppStart();
		try {
			database.execSQL("DROP TABLE IF EXISTS main");
			database.execSQL("DROP TABLE IF EXISTS ressources");
		} catch (Exception ex) {
		}
	}

	/**
	 * Rows are distinct and in random order; a randomLimit of -1 sends no LIMIT, while e.g. 5
	 * becomes the string "5". Returns null when the handle is closed or the query throws.
	 */
	public Cursor queryArtworks(String[] columns, String selection,
			int randomLimit) {
		Cursor mCursor = null;
		if (!isOpen()) {
			return null;
		}

		String limit = null;
		if (randomLimit != -1) {
			limit = String.valueOf(randomLimit);
		}
		try {
			mCursor = database.query(true, "artworks", columns,
					selection, null, null, null, "random()", limit);
		} catch (Exception ex) {
			AppUtils.trackScreen("Query error 1233:" + ex.toString());
		}
		return mCursor;
	}

	/**
	 * A null orderBy leaves the row order to SQLite; errors are logged and give a null cursor.
	 */
	public Cursor queryArtists(String[] columns, String selection, String orderBy) {
		Cursor mCursor = null;
		if (!isOpen()) {
			return null;
		}
		try {
			mCursor = database.query(true, "artists", columns,
					selection, null, null, null, orderBy, null);
		} catch (Exception ex) {
			AppUtils.trackScreen("Query error 1226:" + ex.toString());
		}
		return mCursor;
	}

	public Cursor queryArtworksOrdered(String[] columns, String selection,
			String orderBy, int limit) {
		Cursor mCursor = null;

		if (!isOpen()) {
			return null;
		}

		try {
			// Unlike queryArtworks there is no -1 sentinel: limit is always converted and sent.
			mCursor = database.query(true, "artworks", columns,
					selection, null, null, null, orderBy, String.valueOf(limit));

		} catch (Exception ex) {
			AppUtils.trackScreen("Query error :" + ex.toString());
		}
		return mCursor;
	}

	/**
	 * Returns true when already open. openDb catches SQLiteCantOpenDatabaseException itself, so
	 * that failure also returns true with the handle still closed; only other exceptions yield
	 * false.
	 */
	public boolean ensureOpen() {
		boolean open = true;
		try {
			if (!isOpen()) {
				this.openDb();
			}
		} catch (Exception ex) {
			AppUtils.trackEvent("###error db 978");
			open = false;
		}
		return open;
	}

	public boolean updateArtworks(String whereClause, ContentValues values) {

		if (!isOpen()) {
			return false;
		}

		// whereClause is used without bound arguments; any exception from update propagates to the
		// caller.
		int nbArtworksUpdated = database.update("artworks",
				values, whereClause, null);

		// True only when at least one row changed.
		return (nbArtworksUpdated > 0);

	}

	/**
	 * True means the asset copy and the unzip finished. An unzip error returns false and keeps the
	 * archive.
	 */
	public boolean installDatabase() {
		boolean copied = false;
		try {

			// Copy the bundled database archive and its readme out of the assets
			String databaseFile = basePath + DATABASE_NAME + ".zip";
			OutputStream archiveOut = new FileOutputStream(databaseFile);
			String databaseInfoFile = basePath + "README.txt";
			OutputStream readmeOut = new FileOutputStream(databaseInfoFile);
			// One 1024-byte buffer serves both copies; the readme is copied before the archive.
			byte[] src = new byte[1024];
			int len = 0;
			InputStream archiveIn = context.getAssets().open("databases/cynoren.zip");
			InputStream readmeIn = context.getAssets().open("databases/README.txt");
			while ((len = readmeIn.read(src)) > 0) {
				readmeOut.write(src, 0, len);
			}

			while ((len = archiveIn.read(src)) > 0) {
				archiveOut.write(src, 0, len);
			}
			archiveOut.flush();
			archiveIn.close();
			readmeOut.flush();
			readmeIn.close();
			archiveOut.close();
			readmeOut.close();

			// Unpack the archive next to it, then remove the archive
			File zipFile = new File(AppUtils.databasesDir, "/cynoren.zip");
			String zip = zipFile.toString();
			String location = AppUtils.databasesDir.toString();
			ZipInputStream zin = null;
			BufferedOutputStream bfout = null;
			try {
				FileInputStream fin = new FileInputStream(zip);
				zin = new ZipInputStream(new BufferedInputStream(fin));
				ZipEntry ze = null;

				// No directories are created, so every entry name must resolve to a file inside an
				// existing folder under databasesDir.
				while ((ze = zin.getNextEntry()) != null) {
					String path = ze.getName();
					File unzipFile = new File(location + "/" + path);
					int bufferSize = 4096;
					byte bf[] = new byte[bufferSize];
					int size = 0;
					FileOutputStream fout = new FileOutputStream(unzipFile);
					bfout = new BufferedOutputStream(fout, bufferSize);
					while ((size = zin.read(bf, 0, bufferSize)) != -1) {
						bfout.write(bf, 0, size);
					}
					bfout.flush();
					bfout.close();
				}
				zin.close();
			} finally {
				// Reached on success too, closing the last entry stream again; it matters when an
				// exception leaves a stream open.
				if (bfout != null) bfout.close();
				if (zin != null) zin.close();
			}
			// The archive is removed once extraction succeeded.
			if (zipFile.exists()) {
				zipFile.delete();
			}

			// Toast needs a thread with a Looper, so installDatabase is meant to run on such a
			// thread.
			Toast.makeText(context,
					context.getString(R.string.database_installed),
					Toast.LENGTH_SHORT).show();
			copied = true;
		} catch (Exception ex) {
			// Any failure in copying or extraction lands here, leaving copied false.
			AppUtils.onAppStart();
			Toast.makeText(context, context.getString(R.string.error),
					Toast.LENGTH_SHORT).show();
		}
		return copied;
	}

	/**
	 * Reads the version column of the first infos row; -1 when the handle is closed, the query
	 * throws, or the table is empty.
	 */
	public int getVersion() {
		Cursor mCursor = null;
		if (!isOpen()) {
			return -1;
		}

		int version = -1;
		try {
			mCursor = database.query(true, "infos",
					new String[] { "version" }, null,
					null, null, null, null, null);
		} catch (Exception ex) {
			AppUtils.trackScreen("Query error 19875:" + ex.toString());
		}

		if (mCursor != null && mCursor.moveToFirst()) {
			version = mCursor.getInt(mCursor
					.getColumnIndex("version"));
		}

		// A null cursor here means the query threw.
		if (mCursor != null) {
			mCursor.close();
		} else {
			AppUtils.onAppStart();
		}
		return version;
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	public boolean isOpen() {
		if (database == null) {
			return false;
		}
		return database.isOpen();
	}

	public synchronized void openDb() {
		// Opening by explicit path bypasses the helper's getWritableDatabase, so onCreate and
		// onUpgrade are not run by this path.
		String pathToSQLiteDB = basePath + DATABASE_NAME;

		try {
			// Opens read-write without localized collators; on failure database keeps its previous
			// value.
			database = SQLiteDatabase.openDatabase(pathToSQLiteDB, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteCantOpenDatabaseException e) {
			AppUtils.trackScreen("SQLiteCantOpenDatabaseException error 765:" + e.toString());
		}
	}

}
