/*
 * Shows the full conjugation of one German verb, whose database row id, display text and favorite
 * flag arrive as intent extras. onCreate wires the widgets and text-to-speech, then posts a
 * Runnable that reads the row through VerbDatabase.getConjugation, splits its form column, and
 * builds HTML strings with formatText and processString. It hands each mood's list to buildLayout,
 * which inflates one card with a play button per entry. The pitch and speechRate fields are shared
 * by every play button and changed through a long-press dialog. A SharedPreferences counter under
 * "inter" decides when an interstitial is loaded; onBackPressed shows it and resets the counter.
 */
package app.dev.deutsche_verben_konjugation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

public class KonjugationActivity extends AppCompatActivity {
    Cursor cursor;
    AdRequest adRequest;
    LinearLayout Indikativ, Konjunktiv, Imperativ, Partizip, Infinitiv;
    ImageButton back, fav;
    Spinner spinner;
    TextToSpeech tts;
    float speechRate, pitch;
    Context context;
    String[] labels;
    int selectedLanguage = 0;
    /**
     * Starts with ten slots but is replaced by the split result in the Runnable, so its length
     * then comes from the stored data; indexes up to 9 are read, so the stored string needs at
     * least ten "--"-separated parts.
     */
    String[] form = new String[10];
    SharedPreferences prefs;
    /**
     * Reused for every mood: it is cleared before each group is filled, and buildLayout reads it
     * fully before the next clear.
     */
    ArrayList<String> verbForm = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Returns true if any network reported as WIFI or MOBILE is connected; networks of other type
     * names are ignored even when connected.
     */
    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        for (NetworkInfo tempNetworks : networkInfos) {
            if ((tempNetworks.getTypeName().equalsIgnoreCase("WIFI") && tempNetworks.isConnected())) {
                isConnected = true;
            }
            if (tempNetworks.getTypeName().equalsIgnoreCase("MOBILE") && tempNetworks.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Removes only trailing '\n' characters, which HTML parsing leaves after a final <br/>; for
     * example "ich bin\n\n" becomes "ich bin". Spaces are kept, and an empty sequence is returned
     * unchanged.
     */
    private CharSequence trimTrailingWhitespace(CharSequence source) {
        CharSequence returnThis = source;
        while (returnThis.length() > 0 && returnThis.charAt(returnThis.length() - 1) == '\n') {
            returnThis = returnThis.subSequence(0, returnThis.length() - 1);
        }
        return returnThis;
    }

    /**
     * Builds one HTML line per person: pronoun, conjugated auxiliary, reflexive pronoun, the verb
     * form in bold orange, then helpVer, each ending in <br/>. For example "ich", "werde", "" and
     * "haben" give "ich werde  <b>…</b> haben<br/>". It returns null when pronom and formverb
     * differ in length, and reflex must be at least as long as formverb.
     */
    public String formatText(String[] pronom, String[] formverb, String[] reflex, String Verb, String helpVer) {
        String rightFormat = "";
        if (pronom.length != formverb.length) {
            return null;
        } else {
            if (helpVer == null)
                helpVer = "";
            for (int i = 0; i < formverb.length; i++) {
                rightFormat += pronom[i] + " " + formverb[i] + " " + reflex[i] +
                        " <b><font color='#FF6633'>" + Verb + "</font></b> " + helpVer + "<br/>";
            }
            return rightFormat;
        }
    }

    /**
     * Pairs array.get(i) with labels[i], so labels must have at least as many entries as array.
     * Each entry is parsed as legacy HTML before it is shown.
     */
    public void buildLayout(LinearLayout inflatethis, ArrayList <String> array, String[]labels) {
        for(int i = 0; i < array.size(); i++) {
            View ll = getLayoutInflater().inflate(R.layout.konjugation, null);
            TextView temps = ll.findViewById(R.id.temps);
            TextView verbe = ll.findViewById(R.id.webView);
            Button play = ll.findViewById(R.id.speech);
            temps.setText(labels[i]);
            verbe.setText(trimTrailingWhitespace(HtmlCompat.fromHtml(array.get(i).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)));
            // Captured once per card, so the spoken text is the plain text without markup, fixed
            // at build time.
            final String textPlay = verbe.getText().toString();
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values are stored on a scale where 50 means normal. Dividing by 50
                    // turns a progress of 75 into a multiplier of 1.5. The values are read on
                    // every tap, so changes from the dialog apply to later plays on every card.
                    tts.setPitch(pitch/50);
                    tts.setSpeechRate(speechRate/50);
                    // From Lollipop on, the four-argument speak overload is used; older versions
                    // only have the three-argument form.
                    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
                        tts.speak(textPlay, TextToSpeech.QUEUE_FLUSH, null, null);
                    else
                        tts.speak(textPlay, TextToSpeech.QUEUE_FLUSH, null);
                }
            });
            play.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press opens a dialog whose two seek bars start at the current pitch and
                    // rate.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = getLayoutInflater();
                    View promptView = inflater.inflate(R.layout.dialog_pop, null);
                    builder.setView(promptView);
                    final SeekBar pitchBar = promptView.findViewById(R.id.pitch);
                    final SeekBar speechRateBar = promptView.findViewById(R.id.speed);
                    pitchBar.setProgress((int) pitch);
                    speechRateBar.setProgress((int) speechRate);
                    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pitch = pitchBar.getProgress();
                            speechRate = speechRateBar.getProgress();
                            // Floors both values at 10, so the smallest multiplier is 10/50 = 0.2,
                            // even when a bar is dragged to 0.
                            pitch = (pitch < 10 ? 10 : pitch);
                            speechRate = (speechRate < 10 ? 10 : speechRate);
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // Returning true consumes the long press so the click listener does not also
                    // speak.
                    return true;
                }
            });
            inflatethis.addView(ll);
        }
    }

    /**
     * Loads an interstitial only when the stored count is above 3; otherwise it increments the
     * count. Starting from 0, the first four openings raise it to 4 and the fifth loads an ad. The
     * ad is not shown here. This also sets the prefs field that onBackPressed uses to reset the
     * count.
     */
    public void showInterstitialAd() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int i = prefs.getInt("inter", 0);
        if (i > 3) {
            mInterstitialAd = new InterstitialAd(KonjugationActivity.this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(adRequest);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            i = i + 1;
            editor.putInt("inter", i).apply();
        }
    }

    /**
     * Walks the string and toggles a bold orange tag at each space: even counts open it, odd
     * counts close it. For example "ich gehe" becomes "ich <b><font…>gehe</font></b> ". Reads
     * cursor column 4, so it must run while the cursor is open and positioned on the row.
     */
    public String processString(String buff) {
        int limit = 0, check = 0;
        String fixed = "";
        if (cursor.getString(4).contains("/") == false) {
            for (int i = 0; i < buff.length(); i++) {
                if (' ' == buff.charAt(i)) {
                    if (check % 2 == 0) {
                        fixed += buff.substring(limit, i) + " <b><font color='#FF6633'>";
                    } else {
                        fixed += buff.substring(limit, i) + "</font></b> ";
                    }
                    check++;
                    limit = i + 1;
                }
            }
            // The closing tags are appended whatever the count's parity.
            fixed += buff.substring(limit, buff.length()) + "</font></b> ";
            return fixed;

        } else {
            // When column 4 contains "/", a '<' reached while a highlight is open also closes it.
            // For example "ich gehe<br/>du gehst" highlights "gehe", closes before "<br/>", then
            // reopens at the space after "du" for "gehst".
            for (int i = 0; i < buff.length(); i++) {
                if (' ' == buff.charAt(i)) {
                    if (check % 2 == 0)
                        fixed += buff.substring(limit, i) + " <b><font color='#FF6633'>";
                    else
                        fixed += buff.substring(limit, i) + "</font></b> ";
                    limit = i + 1;
                    check++;
                }
                if (buff.charAt(i) == '<' && check % 2 == 1) {
                    fixed += buff.substring(limit, i) + "</font></b> <";
                    limit = i + 1;
                    check++;
                }
            }
            fixed += buff.substring(limit, buff.length()) + "</font></b>";
            return fixed;
        }
    }

    /**
     * Closes the screen, stops and releases speech, then shows an interstitial only if one
     * finished loading. The count is set to 0 only when an ad is actually shown.
     */
    @Override
    public void onBackPressed() {
        finish();
        tts.stop();
        tts.shutdown();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            prefs.edit().putInt("inter", 0).apply();
        }
    }

    /**
     * Intent extras must be present, since getExtras() is dereferenced without a check. Pitch and
     * rate start at 50, which gives multipliers of 1.0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konjugation);
        adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        context = this;
        speechRate = 50;
        pitch = 50;
        // Must run after adRequest is built, because the ad load uses it.
        showInterstitialAd();
        if (getIntent().getExtras().getString("verb") != null)
            ((TextView) findViewById(R.id.conj_verbe)).setText(getIntent().getExtras().getString("verb"));
        boolean isFav = getIntent().getExtras().getBoolean("fav");
        if (isFav)
            findViewById(R.id.fav).setActivated(true);
        Indikativ = findViewById(R.id.indikativ);
        Konjunktiv = findViewById(R.id.konjunktiv);
        Imperativ = findViewById(R.id.imperativ);
        Partizip = findViewById(R.id.partizip);
        Infinitiv = findViewById(R.id.infinitiv);
        // Initialization is asynchronous; when it succeeds the voice is set to German, and a
        // missing or unsupported language is only logged.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.GERMAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("SHIT", "Langage not supported ERROR");
                    }
                }

            }
        });
        // languages and languageCode are parallel arrays. The spinner position indexes
        // languageCode, so both must keep the same order and count.
        String[] languages = "Albanian/Italian/Arabic/Japanese/Azerbaijani/Kannada/Basque/Korean/Afrikaans/Irish/Bengali/Latin/Belarusian/Latvian/Bulgarian/Lithuanian/Catalan/Macedonian/Chinese Simplified/Malay/Chinese Traditional/Maltese/Croatian/Norwegian/Czech/Persian/Danish/Polish/Dutch/Portuguese/English/Romanian/Esperanto/Russian/Estonian/Serbian/Filipino/Slovak/Finnish/Slovenian/French/Spanish/Galician/Swahili/Georgian/Swedish/German/Tamil/Greek/Telugu/Gujarati/Thai/Haitian Creole/Turkish/Hebrew/Ukrainian/Hindi/Urdu/Hungarian/Vietnamese/Icelandic/Welsh/Indonesian/Yiddish".split("/");
        final String[] languageCode = "sq/it/ar/ja/az/kn/eu/ko/af/ga/bn/la/be/lv/bg/lt/ca/mk/zh-CN/ms/zh-TW/mt/hr/no/cs/fa/da/pl/nl/pt/en/ro/eo/ru/et/sr/tl/sk/fi/sl/fr/es/gl/sw/ka/sv/de/ta/el/te/gu/th/ht/tr/iw/uk/hi/ur/hu/vi/is/cy/id/yi".split("/");
        spinner = findViewById(R.id.spinner);

        ArrayAdapter ada = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, languages);
        ada.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(ada);

        findViewById(R.id.translationButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the language code for the spinner position and the verb text to
                // Translation; offline, only an error dialog appears.
                if (isOnline()) {
                    Intent translation = new Intent(context, Translation.class);
                    translation.putExtra("lang", languageCode[selectedLanguage]);
                    translation.putExtra("verb",getIntent().getExtras().getString("verb"));
                    startActivity(translation);
                } else {
                    AlertDialog.Builder error = new AlertDialog.Builder(context);
                    error.setTitle("Error");
                    error.setMessage("No Internet Connection!!");
                    error.setIcon(android.R.drawable.stat_notify_error);
                    error.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    error.show();
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // selectedLanguage stays 0 until the spinner reports a selection.
                selectedLanguage = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Falls back to row 1 when no id extra is present.
        final int id = getIntent().getExtras().getInt("id", 1);

        // Posted to a Handler on the main thread, so it runs on the UI thread after onCreate
        // returns. It fills the cursor field, which processString reads.
        final Runnable r = new Runnable() {
            public void run() {
                mAdView.loadAd(adRequest);
                cursor = VerbDatabase.getConjugation(id);
                cursor.moveToFirst();
                String[] strFuture = "werde-wirst-wird-werden-werdet-werden".split("-");
                String[] strFutureS = "werde-werdest-werde-werden-werdet-werden".split("-");
                String[] aux, preterite, present, past;
                String[] reflex = {"", "", "", "","",""};
                String[] pronoms;
                String ha = "";
                // Column 1 chooses the auxiliary set: 0 selects the haben forms, and any other
                // value selects sein. ha is appended after the future-perfect lines.
                if (cursor.getInt(1) == 0) {
                    aux = "habe-habest-habe-haben-habet-haben".split("-");
                    present = "habe-hast-hat-haben-habt-haben".split("-");
                    past = "h\u00e4tte-h\u00e4ttest-h\u00e4tte-h\u00e4tten-h\u00e4ttet-h\u00e4tten".split("-");
                    preterite = "hatte-hattest-hatte-hatten-hattet-hatten".split("-");
                    ha = "haben";
                } else {
                    aux = "sei-seiest-sei-seien-seiet-seien".split("-");
                    present = "bin-bist-ist-sind-seid-sind".split("-");
                    past = "w\u00e4re-w\u00e4rest-w\u00e4re-w\u00e4ren-w\u00e4ret-w\u00e4ren".split("-");
                    preterite = "war-warst-war-waren-wart-waren".split("-");
                    ha = "sein";
                }
                // When column 3 is 1, the third-person singular pronoun is "es" alone.
                if (cursor.getInt(3) == 1)
                    pronoms = "ich-du-es-wir-ihr-sie/Sie".split("-");
                else
                    pronoms = "ich-du-er/sie/es-wir-ihr-sie/Sie".split("-");
                // When column 2 is 1, reflexive pronouns are inserted after each auxiliary;
                // otherwise they stay empty strings.
                if (cursor.getInt(2) == 1)
                    reflex = "mich-dich-sich-uns-euch-sich".split("-");

                // Column 4 holds all stored forms. After the split, form[0] is the first part
                // only, and single dashes inside each part become <br/> line breaks.
                form[0] = cursor.getString(4);
                form = form[0].split("--");
                for (int im = 0; im < form.length; im++)
                    form[im] = form[im].replace("-", "<br/>");
                verbForm.clear();
                // The six Indikativ entries must line up with the six labels from
                // getTenseNames(0). Indexes 3 and 4 are preformatted and go through processString,
                // while form[6] and form[1] are combined with generated auxiliaries.
                verbForm.add(processString(form[3]));
                verbForm.add(formatText(pronoms, present, reflex, form[6], ""));

                verbForm.add(processString(form[4]));
                verbForm.add(formatText(pronoms, preterite, reflex, form[6], ""));
                verbForm.add(formatText(pronoms, strFuture, reflex, form[1], ""));
                verbForm.add(formatText(pronoms, strFuture, reflex, form[6], ha));
                labels = VerbDatabase.getTenseNames(0);
                buildLayout(Indikativ, verbForm, labels);
                verbForm.clear();
                // Konjunktiv follows the same layout: two preformatted parts, then four generated
                // ones using the subjunctive auxiliaries and werden forms.
                verbForm.add(processString(form[7]));
                verbForm.add(processString(form[8]));
                verbForm.add(formatText(pronoms, aux, reflex, form[6], ""));
                verbForm.add(formatText(pronoms, past, reflex, form[6], ""));
                verbForm.add(formatText(pronoms, strFutureS, reflex, form[1], ""));
                verbForm.add(formatText(pronoms, strFutureS, reflex, form[6], ha));
                labels = VerbDatabase.getTenseNames(1);
                buildLayout(Konjunktiv, verbForm, labels);
                verbForm.clear();
                verbForm.add(processString(form[5]));
                labels = VerbDatabase.getTenseNames(2);
                buildLayout(Imperativ, verbForm, labels);
                verbForm.clear();
                // form[9] and form[0] are shown without highlighting.
                verbForm.add(form[9]);
                labels = VerbDatabase.getTenseNames(3);
                buildLayout(Partizip, verbForm, labels);
                verbForm.clear();
                verbForm.add(form[0]);
                labels = VerbDatabase.getTenseNames(4);
                buildLayout(Infinitiv, verbForm, labels);
                // Closed only after every processString call, since processString reads the
                // cursor.
                cursor.close();
            }
        };

        this.back = findViewById(R.id.back);
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fav = findViewById(R.id.fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activated state tracks favorite status. The database is updated with the id
                // extra, which defaults to 0 here.
                if (fav.isActivated()) {
                    fav.setActivated(false);
                    VerbDatabase.deleteFavorite(getIntent().getIntExtra("id", 0));
                } else {
                    VerbDatabase.insertFavorite(getIntent().getIntExtra("id", 0), getIntent().getExtras().getString("verb"));
                    fav.setActivated(true);
                }
            }
        });


        // This Handler is bound to the main looper because it is created on the UI thread.
        Handler h = new Handler();
        h.post(r);
    }


    @Override
    protected void onPause() {
        tts.stop(); //stop the speech when the activity pauses
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine when the activity is destroyed. This covers exits that do not
        // go through onBackPressed.
        tts.shutdown();
        super.onDestroy();
    }
}
