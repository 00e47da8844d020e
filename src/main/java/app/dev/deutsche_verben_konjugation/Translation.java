/*
 * Shows a web translation of a verb from German into a target language given by the caller, and
 * runs an interstitial ad that is loaded only on some visits. A counter in shared preferences
 * counts visits; once it passes three an ad is loaded, and if it is ready on back press it is
 * shown and the counter restarts at zero.
 */
package app.dev.deutsche_verben_konjugation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class Translation extends AppCompatActivity {
    /**
     * Stays null on visits where the counter has not passed three, which back press checks for.
     */
    private InterstitialAd interstitialAd;
    SharedPreferences preferences;
    AdRequest adRequest;

    // Loads an interstitial ad only after more than three visits
    public void showInterstitialAd() {
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Counter trace: stored values 0 to 3 are each incremented, so the first four visits only
        // count and the fifth, seeing 4, loads an ad.
        int noOfTimesThisCalled = preferences.getInt("inter", 0);

        if (noOfTimesThisCalled > 3) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.loadAd(adRequest);
        } else {
            // The counter stops at 4; it stays there and an ad is loaded on every visit until one
            // is actually shown.
            preferences.edit().putInt("inter", ++noOfTimesThisCalled).apply();
        }
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Reset only when an ad was shown, so a visit whose ad failed to load keeps the
            // counter at 4.
            preferences.edit().putInt("inter",0).apply();
        }

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        adRequest=new AdRequest.Builder().build();

        AdView adView=findViewById(R.id.adView2);
        adView.loadAd(adRequest);
        // Must follow the line that builds adRequest, because the interstitial reuses that
        // request.
        showInterstitialAd();
        // The caller must supply extras with both "verb" and "lang"; the verb is put into the
        // address without encoding.
        String verb=getIntent().getExtras().getString("verb");
        String lang=getIntent().getExtras().getString("lang");
        WebView webView =findViewById(R.id.translationView);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://translate.google.co.ma/?hl=" +Locale.getDefault()+"&tab=wT#view=home&op=translate&sl=de&tl="+lang+"&text="+verb);
    }
}
