package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Banner table, which holds the last banner reply in one row: applyTo and
 * the banners as JSON text.
 */
class BannerDao {

    /**
     * Replaces the stored reply.
     */
    static void saveBanners(SQLiteDatabase db, BannerResponse response) {
        ContentValues cv = new ContentValues();
        cv.put("applyTo", response.getApplyTo());
        cv.put("banners", new Gson().toJson(response.getResponse()));
        db.beginTransaction();
        try {
            db.delete("Banner", null, null);
            db.insert("Banner", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An empty list when nothing is stored.
     */
    static List<Banner> loadBanners(SQLiteDatabase db) {
        List<Banner> banners = null;
        Cursor cursor = db.rawQuery("SELECT banners FROM Banner", null);
        if (cursor.moveToFirst()) {
            String json = cursor.getString(0);
            if (!TextUtils.isEmpty(json)) {
                banners = new Gson().fromJson(json, new TypeToken<List<Banner>>() {
                }.getType());
            }
        }
        cursor.close();
        return banners != null ? banners : new ArrayList<>();
    }
}
