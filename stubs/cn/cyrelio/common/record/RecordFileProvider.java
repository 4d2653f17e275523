/*
 * Stand-in for the phone: the recordings provider of the phone's service. Its rows are the
 * recordings that the stand-in KeContactAidlService holds; only the r_recordfiles table is kept.
 */
package cn.cyrelio.common.record;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.cyrelio.callmodule.service.KeContactAidlService;

import org.json.JSONObject;

public class RecordFileProvider extends ContentProvider {

    public static final String AUTHORITY = "cn.cyrelio.common.record.RecordFileProvider";
    private static final String[] COLUMNS = {"_id", "fname", "path", "number"};

    /** The phone service whose recordings are served. */
    public KeContactAidlService phone;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"r_recordfiles".equals(uri.getQueryParameter("table"))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (JSONObject file : phone.recordings()) {
            cursor.addRow(new Object[]{file.optInt("_id"), file.optString("fname"), file.optString("path"), file.optString("number")});
        }
        System.out.println("provider: query " + uri + " -> " + cursor.getCount() + " rows");
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
