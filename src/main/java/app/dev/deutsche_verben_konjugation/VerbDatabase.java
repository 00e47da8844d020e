/*
 * Opens a SQLCipher-encrypted database of verbs and conjugations, copying the bundled asset into
 * the app's databases folder when no usable file exists or its stored version is older than
 * DB_VERSION. The open handle, its password and the path are static, so the static query methods
 * used elsewhere work only after prepareDatabase has run on an instance. prepareDatabase also
 * ensures a FAVORITE table exists, which the insert, delete and read methods then use.
 */
package app.dev.deutsche_verben_konjugation;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

class VerbDatabase extends SQLiteOpenHelper {

    /**
     * Set by the constructor; static, so every instance shares the last value.
     */
    private static String DB_PATH;
    private static final String DB_NAME = "encrypted_DB";
    private static final int DB_VERSION = 3;
    /**
     * Shared by all static query methods and set by openDatabase or openEncrypted.
     */
    public static SQLiteDatabase database;
    private final Context context;
    /**
     * The encryption key passed in by the caller; the constructor overwrites it for all instances.
     */
    private static String password;



    public VerbDatabase(final Context context,String key) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.password=key;
        // Both branches produce the same folder layout inside the app's data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
    }


    /**
     * A missing or unreadable file raises SQLiteException, which is swallowed so the result alone
     * reports failure.
     */
    private boolean openDatabase()  {

        try {

            database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, password, null, SQLiteDatabase.OPEN_READWRITE);
        } catch(SQLiteException e){
        }
        // Reports whether the static handle is set, not whether this particular call opened it.
        return database != null;
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream fromAssets = context.getAssets().open(DB_NAME);
        String pathToData = DB_PATH + DB_NAME;
        // The databases folder does not exist yet on a fresh install.
        new File(DB_PATH).mkdirs();

        OutputStream toData = new FileOutputStream(pathToData);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, which ends the loop; each chunk holds at most 1024
        // bytes.
        while ((length = fromAssets.read(buffer)) > 0)
        {
            toData.write(buffer, 0, length);
        }

        toData.flush();
        toData.close();
        fromAssets.close();


    }
    /**
     * Mode 0 gives six tense headings, mode 1 six headings starting with the subjunctives, modes 2
     * and 4 one heading each and mode 3 two; any other mode gives an empty array.
     */
    public static String[]  getTenseNames(int mode){
        String[] tenseNames;
        switch (mode){
            case 0:
                tenseNames=new String[]{"PRÄSENS","PERFEKT","PRÄTERITUM","PLUSQUAMPERFEKT","FUTUR I","FUTUR II"};
                break;
            case 1:
                tenseNames=new String[]{"KONJUNKTIV I","KONJUNKTIV II","PERFEKT","PLUSQUAMPERFEKT" ,"FUTUR I","FUTUR II"};
                break;
            case 2:
                tenseNames=new String[]{"PRÄSENS"};
                break;
            case 3:
                tenseNames=new String[]{"PARTIZIP I","PARTIZIP II"};
                break;
            case 4:
                tenseNames=new String[]{"INFINITIV"};
                break;

            default:
                tenseNames=new String[]{};

        }
        return tenseNames;
    }
    public  void prepareDatabase() throws IOException {
        // dbExist is true only when the file could be opened with the current password.
        boolean dbExist = openDatabase();
        // A file from an older version is replaced by the bundled one before the helper opens it,
        // since copying over the helper's open file in onUpgrade would corrupt it.
        if (dbExist && database.getVersion() < DB_VERSION) {
            database.close();
            dbExist = false;
        }
        // Any failure while copying or opening is rethrown as an Error, which the caller's
        // IOException handler does not catch.
        if (!dbExist) {
            try {
                copyDatabaseFromAssets();
                openEncrypted();
            } catch (Exception e) {
                throw new Error("Error copying database");
            }
        }
        // Runs on every start; IF NOT EXISTS keeps existing favourites.
        createFavoriteTable();
    }

    /**
     * The id is the primary key, so a verb can be a favourite at most once; getFavorites callers
     * read column 0 as id and column 1 as text.
     */
    public static void createFavoriteTable(){
        database.execSQL("CREATE TABLE IF NOT EXISTS FAVORITE("+"id INTEGER PRIMARY KEY,"+"VARCHAR"+" verb, FOREIGN KEY(id) REFERENCES VERBS(id))");
    }

    public  static void insertFavorite(int id,String verbe){
        // The id is formatted into the SQL while the verb text is bound as a parameter; inserting
        // an id already present violates the primary key and throws.
        database.execSQL(String.format("insert into %s values(%d,?)", "FAVORITE",id), new Object[]{verbe});
    }
    public static void deleteFavorite(int id){
        // Deleting an id that is not a favourite changes nothing.
        database.execSQL(String.format("delete from %s where id=%d", "FAVORITE",id));
    }

    public static Cursor getFavorites(){
        return database.rawQuery(String.format("Select * from %s","FAVORITE"), null);
    }
    @Override
    public synchronized void close() {

        if (database != null)
            database.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The helper calls this from getReadableDatabase when the file's version is below
        // DB_VERSION.
        if (newVersion > oldVersion) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public Cursor getVerbs() throws Exception {
        // Rows come sorted by the verbe column; callers read column 0 as id and column 1 as text.
        return database.rawQuery(String.format("select * from '%s' order by verbe;","VERBS"), null);
    }

    public static Cursor getConjugation(int id){
        return database.rawQuery(String.format("Select * from '%s' where id=%d","CONJUGAITION",id), null);
    }

    public void openEncrypted() throws SQLiteException{
        // Lets the helper open the freshly copied file and run its version callbacks before the
        // handle used by the static methods is opened.
        getReadableDatabase(password);
        File databasePath = context.getDatabasePath(DB_NAME);
        String path = databasePath.getPath();
        // The static handle is opened separately from the helper's own connection, and this handle
        // is the one every query method uses.
        database = SQLiteDatabase.openDatabase(path, password, null, SQLiteDatabase.OPEN_READWRITE);

    }
}
