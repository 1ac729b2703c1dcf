package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings a table to a wanted column list while keeping its rows: the old table is renamed, the
 * table is created with the new columns, the columns both have in common are copied over and the
 * old table is dropped. A missing table is just created.
 */
class TableMigrator {

    static void rebuildTable(SQLiteDatabase db, String table, String columnsDdl) {
        List<String> oldColumns = getColumns(db, table);
        if (oldColumns.isEmpty()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(" + columnsDdl + ")");
            return;
        }
        List<String> common = new ArrayList<>();
        for (String definition : columnsDdl.split(",")) {
            String name = definition.trim().split("\\s+")[0];
            if (oldColumns.contains(name) && !common.contains(name)) {
                common.add(name);
            }
        }
        String oldTable = table + "_old";
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + oldTable);
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + oldTable);
            db.execSQL("CREATE TABLE " + table + "(" + columnsDdl + ")");
            if (!common.isEmpty()) {
                String columns = TextUtils.join(",", common);
                db.execSQL("INSERT INTO " + table + "(" + columns + ") SELECT " + columns + " FROM " + oldTable);
            }
            db.execSQL("DROP TABLE " + oldTable);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }
}
