/*
 * Maps a SwipeConfig to and from one row of the SwipeConfig table, keyed by the model column.
 * Loading reads the first matching row field by field into a new object. Saving deletes any row
 * for the id and inserts the new values inside one transaction. The column names on both sides
 * must match each other and the table.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the SwipeConfig table, one row per function id (the model column).
 */
class SwipeConfigDao {

    /**
     * Returns null when no row is stored for the id.
     */
    static SwipeConfig loadSwipeConfig(SQLiteDatabase db, String functionId) {
        SwipeConfig config = null;
        // Only the first matching row is read; any further rows with the same model are ignored.
        Cursor cursor = db.rawQuery("SELECT * FROM SwipeConfig WHERE model=?", new String[]{functionId});
        // When no row matches, moveToFirst is false and the method returns null. In that case the
        // SwipeConfig defaults, such as 44100 Hz and the thresholds 2000 and 800, are not applied
        // here.
        if (cursor.moveToFirst()) {
            config = new SwipeConfig();
            config.directionOutputWave = cursor.getInt(cursor.getColumnIndex("direction_output_wave"));
            config.inputFrequency = cursor.getInt(cursor.getColumnIndex("input_frequency"));
            config.outputFrequency = cursor.getInt(cursor.getColumnIndex("output_frequency"));
            config.recordBufferSize = cursor.getInt(cursor.getColumnIndex("record_buffer_size"));
            config.readBufferSize = cursor.getInt(cursor.getColumnIndex("read_buffer_size"));
            config.waveDirection = cursor.getInt(cursor.getColumnIndex("wave_direction"));
            config.highThreshold = cursor.getInt(cursor.getColumnIndex("high_threshold"));
            config.lowThreshold = cursor.getInt(cursor.getColumnIndex("low_threshold"));
            config.min = cursor.getInt(cursor.getColumnIndex("min"));
            config.max = cursor.getInt(cursor.getColumnIndex("max"));
            config.baudRate = cursor.getInt(cursor.getColumnIndex("baud_rate"));
            config.preambleFactor = cursor.getInt(cursor.getColumnIndex("preamble_factor"));
            config.setDefault = cursor.getInt(cursor.getColumnIndex("set_default"));
            config.shuttleChannel = cursor.getInt(cursor.getColumnIndex("shuttle_channel"));
            config.headsetForcePlug = cursor.getInt(cursor.getColumnIndex("headset_force_plug"));
            // Column names are used exactly as the table spells them, including this one and the
            // camel-case ones below; a rename here must be matched in saveSwipeConfig.
            config.useVoiceRecognition = cursor.getInt(cursor.getColumnIndex("use_voice_recognizition"));
            config.volumeLevelAdjust = cursor.getInt(cursor.getColumnIndex("volumeLevelAdjust"));
            config.strModel = cursor.getString(cursor.getColumnIndex("strModel"));
        }
        cursor.close();
        return config;
    }

    /**
     * Replaces the row stored for the id.
     */
    static void saveSwipeConfig(SQLiteDatabase db, String functionId, SwipeConfig config) {
        ContentValues cv = new ContentValues();
        // The model column holds the function id that is used to look the row up again. strModel
        // is a separate column.
        cv.put("model", functionId);
        cv.put("direction_output_wave", config.directionOutputWave);
        cv.put("input_frequency", config.inputFrequency);
        cv.put("output_frequency", config.outputFrequency);
        cv.put("record_buffer_size", config.recordBufferSize);
        cv.put("read_buffer_size", config.readBufferSize);
        cv.put("wave_direction", config.waveDirection);
        cv.put("high_threshold", config.highThreshold);
        cv.put("low_threshold", config.lowThreshold);
        cv.put("min", config.min);
        cv.put("max", config.max);
        cv.put("baud_rate", config.baudRate);
        cv.put("preamble_factor", config.preambleFactor);
        cv.put("set_default", config.setDefault);
        cv.put("shuttle_channel", config.shuttleChannel);
        cv.put("headset_force_plug", config.headsetForcePlug);
        cv.put("use_voice_recognizition", config.useVoiceRecognition);
        cv.put("volumeLevelAdjust", config.volumeLevelAdjust);
        cv.put("strModel", config.strModel);
        // Deleting and inserting in one transaction leaves exactly one row for the id, and a
        // failure between the two steps keeps the old row.
        db.beginTransaction();
        try {
            db.delete("SwipeConfig", "model=?", new String[]{functionId});
            db.insert("SwipeConfig", null, cv);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back both the delete and the insert.
            db.endTransaction();
        }
    }
}
