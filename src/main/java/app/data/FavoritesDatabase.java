/*
 * Keeps favourite videos in a local SQLite table that copies the fields a video card needs, looked
 * up by the server's video id. One static database handle, opened by the first instance, serves
 * every later instance. insert, isFavorite, remove and getAll all run on that handle
 * synchronously. getAll rebuilds VideoItem objects from the rows, newest first, with the love,
 * like and comments counts set to zero.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.VideoItem;

import java.util.ArrayList;

public class FavoritesDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "videos_new";
    private static final String TABLE_NAME = "favorites";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_VIDEO_DESC = "video_DESC";
    private static final String KEY_VIDEO_ORIENTATION = "orientation";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_THUMB = "userThumb";
    private static final String KEY_THUMB = "thumb_image";
    private static final String KEY_PATH = "video_path";
    /**
     * Shared by all instances and never closed in this class. The constructor opens it only while
     * it is still null.
     */
    private static SQLiteDatabase db;

    public FavoritesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if(db == null) db = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id follows insertion order, which getAll uses for its newest-first
        // sort. video_id is a plain column.
        String CREATE_VIDEOS_TABLE = "CREATE TABLE "+TABLE_NAME+"(id INTEGER PRIMARY KEY AUTOINCREMENT , "+KEY_VIDEO_ID+" INTEGER , "+KEY_VIDEO_ORIENTATION+" INTEGER , "+KEY_VIDEO_DESC+" TEXT , "+KEY_USER_ID+" INTEGER , "+KEY_USER_NAME+" TEXT , "+KEY_USER_THUMB+" TEXT , "+KEY_THUMB+" TEXT , "+KEY_PATH+" TEXT )";

        db.execSQL(CREATE_VIDEOS_TABLE);
    }

    public void insert(VideoItem item) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID, item.id);
        // Orientation 1 (portrait) is stored as 1 and any other value as 0. getAll turns every
        // value other than 1 back into 2, so the landscape code 2 survives the round trip.
        cv.put(KEY_VIDEO_ORIENTATION, (item.orientation == 1)?1:0);
        cv.put(KEY_VIDEO_DESC, item.description);
        cv.put(KEY_USER_ID, item.userId);
        cv.put(KEY_USER_NAME, item.userName);
        cv.put(KEY_USER_THUMB, item.userThumb);
        cv.put(KEY_THUMB, item.thumbnail);
        cv.put(KEY_PATH, item.video);

        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Matches on the server video id, not on the table's own id, and closes the cursor on both
     * return paths.
     */
    public boolean isFavorite(int id) {
        String query = "Select * from "+ TABLE_NAME + " where "+KEY_VIDEO_ID+" = "+id;

        Cursor c = db.rawQuery(query, null);
        if (c.getCount() > 0){
            c.close();
            return true;
        }else {
            c.close();
            return false;
        }
    }

    /**
     * Deletes every row with this video id. If there is none, nothing happens.
     */
    public void remove(int id) {
        db.delete(TABLE_NAME, KEY_VIDEO_ID + " = ?",
                new String[] { String.valueOf(id) });
    }

    public ArrayList<VideoItem> getAll() {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY id DESC";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {

                int id = c.getInt(c.getColumnIndex(KEY_VIDEO_ID));
                String desc = c.getString(c.getColumnIndex(KEY_VIDEO_DESC));
                String thumb = c.getString(c.getColumnIndex(KEY_THUMB));
                String path = c.getString(c.getColumnIndex(KEY_PATH));
                int orientation = c.getInt(c.getColumnIndex(KEY_VIDEO_ORIENTATION));
                int userId = c.getInt(c.getColumnIndex(KEY_USER_ID));
                String userName = c.getString(c.getColumnIndex(KEY_USER_NAME));
                String userThumb = c.getString(c.getColumnIndex(KEY_USER_THUMB));

                // Rows whose thumbnail is an empty string are left out of the result but remain in
                // the table.
                if(!(thumb.equals(""))){
                    VideoItem vi = new VideoItem(1);
                    vi.id = id;
                    vi.description = desc;
                    vi.thumbnail = thumb;
                    vi.video = path;
                    vi.userId = userId;
                    vi.userName = userName;
                    vi.userThumb = userThumb;
                    vi.orientation = (orientation==1)?1:2;
                    vi.love = 0;
                    vi.like = 0;
                    vi.comments = 0;
                    videoList.add(vi);
                }


            } while (c.moveToNext());
        }

        c.close();

        return videoList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all stored favourites and starts an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
