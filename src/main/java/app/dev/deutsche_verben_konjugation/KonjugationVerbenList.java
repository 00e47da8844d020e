/*
 * Shows a searchable list of German verbs read from the encrypted database and opens the
 * conjugation screen for the tapped verb. The adapter keeps three lists: the full verb list or the
 * favourites as the current mode's source, and a filtered copy that the ListView actually
 * displays. Typing in the search field rebuilds the displayed copy from the mode list, and the
 * drawer menu switches between modes. Remote config supplies the database key, a switch for a
 * promotion dialog shown on back press, and the promotion's title, icon address and package.
 */
package app.dev.deutsche_verben_konjugation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class KonjugationVerbenList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    NavigationView navigationView;
    DrawerLayout drawer;
    ListView verbList;
    EditText searchField;
    ImageView searchIcon;
    VerbListAdapter verbAdapter;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Parameter names looked up in remote config; their fallback values come from the defaults
     * resource set in initializeConfig.
     */
    private String remoteEnableKey = "enable";
    private String dataKey = "STR";
    private String titleKey = "title";
    private String imageKey = "img";
    private String packageKey = "pakg";
    Context context;
    VerbDatabase database;
    /**
     * 0 while the full verb list is shown and 1 while only favourites are shown; read by the
     * drawer handlers and onResume.
     */
    int favoriteMode=0;
    /**
     * Set to 1 only after a fetch succeeds and is activated; until then back press skips the
     * promotion dialog.
     */
    int configFetched=0;
    Drawable promoIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konjugation_verben_list);
        initializeConfig();
        // The key is read before this screen's fetch completes, so it is the default value or one
        // activated in an earlier session.
        database = new VerbDatabase(this, remoteConfig.getString(dataKey));
        try {
            // Must run before the adapter is built below, because the adapter's constructor
            // queries the static database handle.
            database.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept for the dialogs and for ImageLoadTask, which reads resources from it on a
        // background thread.
        context=this;
        navigationView=   findViewById(R.id.navigationView);
        // Raised above the other views so the drawer receives touches.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer);
        findViewById(R.id.log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        verbList=findViewById(R.id.listView);
        searchIcon=findViewById(R.id.search);
        searchField=findViewById(R.id.editText);

        verbAdapter=new VerbListAdapter();
        verbList.setAdapter(verbAdapter);
        verbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(getApplicationContext(),KonjugationActivity.class);
                // The position indexes visibleVerbs, so the id and verb belong to the filtered row
                // the user actually tapped.
                intent.putExtra("id",verbAdapter.visibleVerbs.get(i).id);
                intent.putExtra("verb",verbAdapter.visibleVerbs.get(i).verb);
                // getView marks favourite rows as activated, so this tells the next screen that
                // the verb is already a favourite.
                if(view.isActivated()){
                    intent.putExtra("fav",true);
                }
                startActivity(intent);
            }
        });
       final  AdRequest adRequest=new AdRequest.Builder().build();
        AdView mAdView1 = findViewById(R.id.adView1);
        mAdView1.loadAd(adRequest);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Case-insensitive prefix match against the current mode's list; for example,
                // typing "Ge" keeps "gehen" but drops "angeben". An empty query matches every
                // verb.
                verbAdapter.visibleVerbs.clear();
                for (int j = 0; j <verbAdapter.modeVerbs.size() ; j++) {
                    if(verbAdapter.modeVerbs.get(j).verb.toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())){
                        verbAdapter.visibleVerbs.add(verbAdapter.modeVerbs.get(j));
                    }
                }
                verbAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The argument is the cache expiration in seconds, so nearly every launch asks the server
        // again; new values only take effect after activate.
        remoteConfig.fetch(1).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                    if(task.isSuccessful()){
                        remoteConfig.activate();
                        configFetched=1;
                    }

            }
        });
        // Evaluated before the fetch above finishes, so it uses the defaults or previously
        // activated values.
        if(remoteConfig.getBoolean(remoteEnableKey)) {
            // The download runs in the background, and promoIcon stays null until it finishes.
            new ImageLoadTask().execute();
        }
    }

    // Once the remote config has been fetched, may show a promotion dialog before leaving
    @Override
    public void onBackPressed() {
        // The dialog is offered only when this launch's fetch succeeded and the switch is still
        // on; otherwise back behaves normally.
        if(configFetched==1) {

        if (remoteConfig.getBoolean(remoteEnableKey)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(remoteConfig.getString(titleKey));
            // If the icon download has not finished yet, the dialog is shown without an icon.
            builder.setIcon(promoIcon);
            builder.setNegativeButton(getString(R.string.cencel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store page of the package named in remote config, then closes this
                    // screen.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + remoteConfig.getString(packageKey))));

                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
        } else {
            super.onBackPressed();
        }
    }

    private void initializeConfig() {
        remoteConfig=  FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.default_data);
    }

    @Override
    public boolean onNavigationItemSelected( MenuItem menuItem) {
        // The drawer closes for every item, including ones this switch does not handle.
        drawer.closeDrawer(Gravity.START);
        switch (menuItem.getItemId()){
            case R.id.favorite:
                // Entering favourite mode replaces both lists with fresh copies of the favourites,
                // so any previous search filter is dropped even though the search field keeps its
                // text.
                if(favoriteMode==0){
                    favoriteMode=1;
                    verbAdapter.modeVerbs=new ArrayList<VerbEntry>(verbAdapter.favorites);
                    verbAdapter.visibleVerbs=new ArrayList<VerbEntry>(verbAdapter.modeVerbs);
                    verbAdapter.notifyDataSetChanged();
                }
                return  true;
            case R.id.more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                return true;
            case R.id.privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy-policy.example")));
                return true;
            case R.id.rate:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The view is inflated without a parent because the dialog attaches it.
                final View rateView = getLayoutInflater().inflate(R.layout.rate_us, null);
                builder.setView(rateView);
                builder.setNegativeButton(getString(R.string.cencel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RatingBar rb = ((AlertDialog) dialog).findViewById(R.id.rating);
                        int rating = (int) rb.getRating();
                        // The rating is truncated, so 3.5 stars becomes 3 and opens nothing; the
                        // positive button still closes the dialog.
                        if (rating >= 4) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            dialog.cancel();
                        }
                    }
                });
                builder.show();
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link built from this app's own package name as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.verbes:
                // Leaving favourite mode restores fresh copies of the full verb list and likewise
                // clears the displayed filter.
                if(favoriteMode==1){
                    favoriteMode=0;
                    verbAdapter.modeVerbs=new ArrayList<VerbEntry>(verbAdapter.verbs);
                    verbAdapter.visibleVerbs=new ArrayList<VerbEntry>(verbAdapter.modeVerbs);
                    verbAdapter.notifyDataSetChanged();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Downloads the promotion image named in remote config on a background thread and stores it in
     * promoIcon on the UI thread.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {

        ImageLoadTask() {
            }

        @Override
        protected Drawable doInBackground(Void... params) {
            try {
                URL url = new URL(remoteConfig.getString(imageKey));
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.connect();

                InputStream input = connection.getInputStream();

                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // decodeStream returns null for data it cannot decode, which yields a drawable
                // with no bitmap rather than the fallback icon.
                return new BitmapDrawable(context.getResources(), bitmap);
            } catch ( MalformedURLException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            }

            // Reached only when the address is malformed or the download fails; the bundled icon
            // is used instead.
            return context.getResources().getDrawable(R.drawable.ic_more_apps_24px);
        }

        @Override
        protected void onPostExecute(Drawable icon) {
            promoIcon=icon;
        }
    }
    /**
     * One row of the verbs or favourites table: its text and its database id.
     */
    class VerbEntry {
        String verb;
        int id;
        public VerbEntry(String v,int t){
            verb=v;
            id=t;
        }
    }
    /**
     * All lists are replaced rather than modified in place by the mode switches, while the search
     * handler clears and refills visibleVerbs directly.
     */
    class VerbListAdapter extends BaseAdapter {

        /**
         * Every verb from the database, sorted by the query; never changed after construction.
         */
        ArrayList<VerbEntry> verbs;
        /**
         * The source for searching: either a copy of verbs or a copy of favorites.
         */
        ArrayList<VerbEntry> modeVerbs;
        /**
         * What the list shows; getCount, getItem and getView all read this list.
         */
        ArrayList<VerbEntry> visibleVerbs;
        /**
         * Favourite rows reloaded from the database on construction and on every resume.
         */
        ArrayList<VerbEntry> favorites;
        public VerbListAdapter( ) {
            favorites=new ArrayList<VerbEntry>();
            verbs=new ArrayList<VerbEntry>();
            try {
                Cursor cursor=database.getVerbs();
                while (cursor.moveToNext()){
                    verbs.add(new VerbEntry(cursor.getString(1),cursor.getInt(0)));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            modeVerbs=new ArrayList<VerbEntry>(verbs);
            visibleVerbs=new ArrayList<VerbEntry>(modeVerbs);
            loadFavorites();
        }
        /**
         * Linear scan by id, so each call costs one pass over the favourites.
         */
        public boolean isFavorite(int id,ArrayList<VerbEntry> favorites){
            for (int i = 0; i <favorites.size() ; i++) {
                if(id==favorites.get(i).id)
                    return true;
            }
            return false;
        }

        /**
         * Clears first so repeated loads do not duplicate entries; on a database error the list
         * stays empty or partly filled.
         */
        public void loadFavorites(){
            try {
                favorites.clear();
                Cursor cursor=database.getFavorites();
                while (cursor.moveToNext()){
                    favorites.add(new VerbEntry(cursor.getString(1),cursor.getInt(0)));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getCount() {
            return visibleVerbs.size();
        }

        @Override
        public Object getItem(int i) {
            return visibleVerbs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across filtering.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, so a row never carries a star or activated
            // state left over from another verb.
            final View itemview= getLayoutInflater().inflate(R.layout.item,viewGroup,false);
            ((TextView)itemview.findViewById(R.id.verbe)).setText(String.valueOf(visibleVerbs.get(i).verb));
            if(isFavorite(visibleVerbs.get(i).id,favorites)){
                ((ImageView)itemview.findViewById(R.id.verbe_fav)).setImageResource(R.drawable.star_on);
                // Read by the item click listener to pass the favourite flag on.
                itemview.setActivated(true);
            }
            return itemview;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the static database handle shared with other screens.
        database.close();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded here so favourites added or removed on the conjugation screen show up on
        // return.
        verbAdapter.loadFavorites();
        if(favoriteMode==1){
            // Favorite mode shows fresh copies of the reloaded favorites here, which drops any
            // search filter.
            verbAdapter.modeVerbs=new ArrayList<VerbEntry>(verbAdapter.favorites);
            verbAdapter.visibleVerbs=new ArrayList<VerbEntry>(verbAdapter.modeVerbs);
        }
        verbAdapter.notifyDataSetChanged();
    }

}
