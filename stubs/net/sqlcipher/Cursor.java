package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor (see database.SQLiteDatabase): an android.database.Cursor over a
 * plain SQLite query.
 */
public interface Cursor extends android.database.Cursor {
}
