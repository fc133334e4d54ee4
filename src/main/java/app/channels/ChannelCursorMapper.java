/*
 * Maps a cursor row with title, serviceref and bouquet columns to a BaseService through the static
 * mapChannel.
 */
package app.channels;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

import app.model2.BaseService;

public abstract class ChannelCursorMapper extends CursorMapper {
    public static int titleColumn;
    public static int serviceRefColumn;
    public static int bouquetColumn;

    public ChannelCursorMapper() {
    }

    /**
     * Column indexes are looked up on every call and cached in the static fields; a missing column
     * throws IllegalArgumentException. The title fills both names, and the bouquet goes into
     * shortName.
     */
    public static BaseService mapChannel(Cursor cursor) {

        titleColumn = cursor.getColumnIndexOrThrow("title");
        serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        bouquetColumn = cursor.getColumnIndexOrThrow("bouquet");

        BaseService service = new BaseService();
        service.setName(cursor.getString(titleColumn));
        service.setPrimaryInfo("");
        service.setServiceName(cursor.getString(titleColumn));
        service.setReference(cursor.getString(serviceRefColumn));
        service.shortName = cursor.getString(bouquetColumn);

        return service;
    }
}
