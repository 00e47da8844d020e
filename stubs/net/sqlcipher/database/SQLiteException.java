package net.sqlcipher.database;

/** Stand-in for SQLCipher's SQLiteException (see SQLiteDatabase): a database that can't be opened. */
public class SQLiteException extends RuntimeException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
