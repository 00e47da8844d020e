package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase): opens or creates the named
 * database in the app's databases folder and brings it to the given version through onCreate or
 * onUpgrade. The password is not used.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase opened;

    /**
     * The factory is ignored here, unlike SQLCipher, which builds cursors with it.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Unlike SQLCipher, which uses the password as the encryption key, this stub ignores it and
     * opens an unencrypted file through Android's own SQLite.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        if (opened != null) {
            return opened;
        }
        File path = context.getDatabasePath(name);
        path.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase database =
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
        opened = new SQLiteDatabase(database);
        int current = database.getVersion();
        if (current != version) {
            database.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(opened);
                } else {
                    onUpgrade(opened, current, version);
                }
                database.setVersion(version);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return opened;
    }

    public synchronized void close() {
        if (opened != null) {
            opened.close();
            opened = null;
        }
    }
}
