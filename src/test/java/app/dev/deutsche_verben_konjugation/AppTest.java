/*
 * Drives the app under Robolectric from the splash screen through the verb list, search, the
 * conjugation screen with its speech, favourites and translation, the drawer, the exit promotion
 * and the ad counter, checking only what a user sees or what an activity starts. Each screen is
 * built from the intent the previous screen started, so the tests cross the same hand-offs as the
 * app does. The helpers at the bottom read the list adapter, tap rows, open verbs and flatten
 * conjugation rows into text. Posted work runs only when a test idles the main looper.
 * VerbDatabase's static handle is cleared before each test and the remote-config address after
 * each one.
 */
package app.dev.deutsche_verben_konjugation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the app does, each through its screens as the app itself joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void newProcess() {
        // Each test is a fresh install; the static handle of an earlier test's database is gone.
        VerbDatabase.database = null;
    }

    @After
    public void noRemoteConfig() {
        // The promotion test sets this property; clearing it makes fetch fail in every other test,
        // which backJustClosesTheListWhenTheFetchFails relies on.
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
    }

    // 1. Start
    @Test
    public void splashShowsTheAppNameAndOpensTheListAfter300ms() {
        // setup drives the splash through create, start and resume before anything is checked.
        splachScreen splash = Robolectric.buildActivity(splachScreen.class).setup().get();
        // The app name is found as the first child of the content frame, not by an id, so the
        // splash must put that TextView first.
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        // Idling in two steps pins the delay: at 200 ms nothing has started, and 100 ms more, 300
        // ms in all, is enough for the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(KonjugationVerbenList.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so it is not left beneath the list.
        assertTrue(splash.isFinishing());
    }

    // 2. Verb list
    @Test
    public void firstStartCopiesTheDatabaseAndListsEveryVerbInOrder() {
        ActivityController<KonjugationVerbenList> controller = Robolectric.buildActivity(KonjugationVerbenList.class).setup();
        KonjugationVerbenList list = controller.get();
        // The file's existence right after the first setup shows that the bundled database was
        // copied on the first start.
        assertTrue(list.getDatabasePath("encrypted_DB").exists());
        // The expected order is alphabetical, and the reflexive verb keeps its pronoun.
        assertEquals(Arrays.asList("geben", "gehen", "machen", "regnen", "sich freuen"), shown(list));

        // An update finds the older version's file and takes the bundled data in.
        controller.pause().stop().destroy();
        // The platform's plain SQLite class can open this file because the net.sqlcipher
        // SQLiteDatabase here does not encrypt.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openDatabase(
                list.getDatabasePath("encrypted_DB").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Keeping only the row with id 1 and lowering the version to 2 imitates an older install
        // with less data; all five verbs must come back after the reopen.
        old.execSQL("DELETE FROM VERBS WHERE id > 1");
        old.setVersion(2);
        old.close();
        // Cleared again so the next list reopens the file and sees the lowered version, as a
        // restarted process would.
        VerbDatabase.database = null;
        assertEquals(Arrays.asList("geben", "gehen", "machen", "regnen", "sich freuen"), shown(openList()));
    }

    // 3. Search
    @Test
    public void searchKeepsTheVerbsThatStartWithTheTextIgnoringCase() {
        KonjugationVerbenList list = openList();
        // "GE" in capitals still keeps geben and gehen; the filter has run by the time setText
        // returns, with no idle needed.
        list.searchField.setText("GE");
        assertEquals(Arrays.asList("geben", "gehen"), shown(list));
        // An empty text brings every verb back, five in this database.
        list.searchField.setText("");
        assertEquals(5, shown(list).size());
    }

    // 4. Open a verb, from a filtered list
    @Test
    public void tappingARowOpensThatVerb() {
        KonjugationVerbenList list = openList();
        // With the filter, machen sits at position 0, so the extras must come from the tapped
        // row's entry and not from its index in the full list.
        list.searchField.setText("ma");
        Intent intent = tap(list, "machen");
        assertEquals(KonjugationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals("machen", intent.getStringExtra("verb"));
        // For a verb that is not a favourite the fav extra is left out, not set to false.
        assertFalse(intent.hasExtra("fav"));
    }

    // 5. Conjugation tables
    @Test
    public void tablesComeOutRightForHabenSeinReflexiveAndEsVerbs() {
        KonjugationVerbenList list = openList();
        KonjugationActivity machen = openVerb(list, "machen");
        assertEquals("machen", ((TextView) machen.findViewById(R.id.conj_verbe)).getText().toString());
        // Indikativ holds six rows, read from each row's temps label in this order; Konjunktiv
        // also has six, the others one each.
        assertEquals(Arrays.asList("PRÄSENS", "PERFEKT", "PRÄTERITUM", "PLUSQUAMPERFEKT", "FUTUR I", "FUTUR II"),
                labels(machen.Indikativ));
        assertEquals(Arrays.asList("KONJUNKTIV I", "KONJUNKTIV II", "PERFEKT", "PLUSQUAMPERFEKT", "FUTUR I", "FUTUR II"),
                labels(machen.Konjunktiv));
        assertEquals(Collections.singletonList("PRÄSENS"), labels(machen.Imperativ));
        assertEquals(Collections.singletonList("PARTIZIP I"), labels(machen.Partizip));
        assertEquals(Collections.singletonList("INFINITIV"), labels(machen.Infinitiv));
        // Perfekt of machen uses haben; text turns each line break and its spaces into one "|", so
        // ich habe gemacht is the first line and du hast gemacht the second.
        assertTrue(text(machen.Indikativ, 1).startsWith("ich habe gemacht|du hast gemacht|"));
        assertTrue(text(machen.Indikativ, 5).startsWith("ich werde gemacht haben|du wirst gemacht haben|"));
        assertTrue(text(machen.Konjunktiv, 4).startsWith("ich werde machen|du werdest machen|er/sie/es werde machen|"));
        // The imperative row has three forms only: du, ihr and Sie.
        assertEquals("du mach|ihr macht|Sie machen", text(machen.Imperativ, 0));
        assertEquals("machend|gemacht", text(machen.Partizip, 0));
        assertEquals("machen", text(machen.Infinitiv, 0));

        KonjugationActivity gehen = openVerb(list, "gehen");
        // gehen takes sein, so its Perfekt starts with ich bin and its Konjunktiv Futur II ends in
        // sein.
        assertTrue(text(gehen.Indikativ, 1).startsWith("ich bin gegangen|du bist gegangen|"));
        assertTrue(text(gehen.Konjunktiv, 5).startsWith("ich werde gegangen sein|du werdest gegangen sein|"));

        KonjugationActivity freuen = openVerb(list, "sich freuen");
        // The reflexive pronoun follows the person, mich for ich and dich for du, and in Perfekt
        // it sits between the auxiliary and the participle.
        assertTrue(text(freuen.Indikativ, 0).startsWith("ich freue mich|du freust dich|"));
        assertTrue(text(freuen.Indikativ, 1).startsWith("ich habe mich gefreut|du hast dich gefreut|"));
        assertEquals("sich freuen", text(freuen.Infinitiv, 0));

        KonjugationActivity regnen = openVerb(list, "regnen");
        // An es verb has a single line in Präsens, so text gives it with no "|"; in Perfekt the es
        // line has lines on both sides, hence contains.
        assertEquals("es regnet", text(regnen.Indikativ, 0));
        assertTrue(text(regnen.Indikativ, 1).contains("|es hat geregnet|"));
    }

    // processString in both its branches (column 4 with and without "/"), formatText and its mismatch
    @Test
    public void formsAreColouredAndPronounsAreNot() {
        KonjugationVerbenList list = openList();
        KonjugationActivity machen = openVerb(list, "machen");
        // Only the verb forms carry a colour span, so the six spans of Präsens give the six forms
        // and no pronoun.
        assertEquals(Arrays.asList("mache", "machst", "macht", "machen", "macht", "machen"), coloured(machen.Indikativ, 0));
        // In Perfekt only the participle is coloured, once per person; the auxiliary habe or hast
        // is left plain.
        assertEquals(Collections.nCopies(6, "gemacht"), coloured(machen.Indikativ, 1));
        // formatText gives null when the arrays do not line up, here one pronoun against two
        // auxiliary forms.
        assertNull(machen.formatText(new String[]{"ich"}, new String[]{"habe", "hast"}, new String[]{"", ""}, "gemacht", ""));
        // For sich freuen the span covers freue and not the pronoun mich.
        assertEquals(Arrays.asList("freue", "freust", "freut", "freuen", "freut", "freuen"),
                coloured(openVerb(list, "sich freuen").Indikativ, 0));
        // regnen has one coloured form, matching its one line.
        assertEquals(Collections.singletonList("regnet"), coloured(openVerb(list, "regnen").Indikativ, 0));
    }

    // 6. Speak
    @Test
    public void speechSaysTheRowsPlainTextInGerman() {
        KonjugationActivity machen = openVerb(openList(), "machen");
        ShadowTextToSpeech tts = shadowOf(machen.tts);
        // Calling onInit with SUCCESS by hand is what makes the activity choose its language,
        // which must then be German.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.GERMAN, tts.getCurrentLanguage());
        View row = machen.Indikativ.getChildAt(1);
        row.findViewById(R.id.speech).performClick();
        // The spoken text equals the row's plain text, line breaks included, so a speech button
        // reads its own row only.
        assertEquals(((TextView) row.findViewById(R.id.webView)).getText().toString(), tts.getLastSpokenText());
        assertTrue(tts.getLastSpokenText().startsWith("ich habe gemacht"));
    }

    // 7. Voice settings
    @Test
    public void voiceSettingsKeepPitchAndRateOfTenAtLeast() {
        KonjugationActivity machen = openVerb(openList(), "machen");
        // A long click on any row's speech button opens the voice dialog; the pitch bar starts at
        // 50.
        machen.Indikativ.getChildAt(0).findViewById(R.id.speech).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.pitch)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.pitch)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.speed)).setProgress(80);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Pitch 5 comes back as 10, the floor, while speed 80 is above it and kept as it was.
        assertEquals(10f, machen.pitch, 0f);
        assertEquals(80f, machen.speechRate, 0f);
    }

    // 8. Favourite, kept over a restart
    @Test
    public void favouriteButtonAddsAndRemovesTheStar() {
        ActivityController<KonjugationVerbenList> controller = Robolectric.buildActivity(KonjugationVerbenList.class).setup();
        KonjugationActivity machen = openVerb(controller.get(), "machen");
        // One tap adds the favourite and activates the star button at once.
        machen.fav.performClick();
        assertTrue(machen.fav.isActivated());
        // Pause and resume make the list reload, which is how the new star reaches it without a
        // restart.
        controller.pause().resume();
        assertTrue(starred(controller.get(), "machen"));
        assertFalse(starred(controller.get(), "gehen"));

        // Destroying the list and clearing the static handle act as a process restart, so the star
        // can only survive in the database file.
        controller.pause().stop().destroy();
        VerbDatabase.database = null;
        controller = Robolectric.buildActivity(KonjugationVerbenList.class).setup();
        assertTrue(starred(controller.get(), "machen"));
        Intent again = tap(controller.get(), "machen");
        // A favourite's row now sends fav true, and the conjugation screen opens with the star
        // already on.
        assertTrue(again.getBooleanExtra("fav", false));
        machen = Robolectric.buildActivity(KonjugationActivity.class, again).setup().get();
        assertTrue(machen.fav.isActivated());
        // A second click removes the favourite, and the list drops the star on its next resume.
        machen.fav.performClick();
        controller.pause().resume();
        assertFalse(starred(controller.get(), "machen"));
    }

    // 9. Translate
    @Test
    public void translateOpensTheWebViewForTheChosenLanguage() {
        KonjugationActivity machen = openVerb(openList(), "machen");
        // WIFI is made the only connected network, which the translate button needs.
        connect(machen, "WIFI");
        // Spinner position 30 is the choice that leads to tl=en in the assertion below.
        machen.spinner.setSelection(30);
        // Runs the posted selection callback before the click reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        machen.findViewById(R.id.translationButton).performClick();
        // The Translation screen is built from the started intent, so it reads the extras the
        // conjugation screen put in.
        Translation translation = Robolectric.buildActivity(Translation.class, shadowOf(machen).getNextStartedActivity())
                .setup().get();
        String url = shadowOf((WebView) translation.findViewById(R.id.translationView)).getLastLoadedUrl();
        // The url ends with source language German, the chosen target and the verb as text; the
        // message argument prints the url on failure.
        assertTrue(url, url.endsWith("&sl=de&tl=en&text=machen"));
    }

    // Offline: only WIFI and MOBILE count, so a connected Ethernet is not enough
    @Test
    public void translateOfflineShowsTheErrorDialog() {
        KonjugationActivity machen = openVerb(openList(), "machen");
        // With Ethernet alone, no activity starts and the error dialog shows instead.
        connect(machen, "ETHERNET");
        machen.findViewById(R.id.translationButton).performClick();
        assertNull(shadowOf(machen).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection!!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's single button is the negative one, labelled OK.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    // 10. Drawer; search in favourite mode covers favourites only
    @Test
    public void drawerSwitchesBetweenFavouritesAndAllVerbsAndOpensItsPages() {
        ActivityController<KonjugationVerbenList> controller = Robolectric.buildActivity(KonjugationVerbenList.class).setup();
        KonjugationVerbenList list = controller.get();
        list.findViewById(R.id.log).performClick();
        // The drawer slides only while it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = list.getWindow().getDecorView();
        // A throwaway bitmap of the window's size is enough to draw into; the idle after it
        // finishes the slide.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.drawer.isDrawerOpen(GravityCompat.START));
        // Favourites are written straight to the database with each verb's id, and the resume
        // below reloads them.
        VerbDatabase.insertFavorite(3, "geben");
        VerbDatabase.insertFavorite(1, "machen");
        controller.pause().resume();
        Menu menu = list.navigationView.getMenu();
        menu.performIdentifierAction(R.id.favorite, 0);
        // machen, given id 1, comes before geben, given id 3, although geben was inserted first
        // and sorts first.
        assertEquals(Arrays.asList("machen", "geben"), shown(list));
        controller.pause().resume();
        // After a resume the list stays in favourite mode, so ge keeps geben only, as gehen is no
        // favourite.
        list.searchField.setText("ge");
        assertEquals(Collections.singletonList("geben"), shown(list));
        menu.performIdentifierAction(R.id.verbes, 0);
        // Back in all-verbs mode the five verbs return and machen keeps its star.
        assertEquals(5, shown(list).size());
        assertTrue(starred(list, "machen"));

        menu.performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with this package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=app.dev.deutsche_verben_konjugation"));
        menu.performIdentifierAction(R.id.more_apps, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.privacy, 0);
        assertEquals("https://privacy-policy.example", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheStoreFromFourStarsOnly() {
        KonjugationVerbenList list = openList();
        // 3.5 stars start nothing; rate still checks that the dialog closed.
        assertNull(rate(list, 3.5f));
        // From four stars the app's own store page opens.
        assertEquals("https://play.google.com/store/apps/details?id=app.dev.deutsche_verben_konjugation",
                rate(list, 4f).getDataString());
    }

    // 11. Leaving the list
    @Test
    public void backShowsThePromotionThatTheFetchedConfigEnables() throws Exception {
        // The icon's server answers nothing until it is released, then hangs up.
        final ServerSocket server = new ServerSocket(0);
        // The latch holds the accepted connection open, and the five-second limit ends the thread
        // even if release never comes.
        final CountDownLatch release = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                try (Socket stalled = server.accept()) {
                    release.await(5, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            }
        }).start();
        File config = File.createTempFile("remote", ".properties");
        // The icon address uses https against a socket that never answers, so its load can only
        // fail, and only once the socket is released and closed.
        Files.write(config.toPath(), ("enable=true\ntitle=Neue App\npakg=app.dev.neu\nimg=https://localhost:"
                + server.getLocalPort() + "/icon.png\n").getBytes("UTF-8"));
        // A file address, which fetch in FirebaseRemoteConfig reads at once on the calling thread
        // during the list's setup.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, config.toURI().toString());
        KonjugationVerbenList list = openList();
        // With the fetched config enabled, back shows a dialog titled from title and leaves the
        // list open until it is answered.
        list.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Neue App", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(list.isFinishing());
        // The positive button opens the store page of pakg and then closes the list.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=app.dev.neu",
                shadowOf(list).getNextStartedActivity().getDataString());
        assertTrue(list.isFinishing());

        // Enabled from the start, the list opens while the icon loads: the bundled one when the server fails.
        KonjugationVerbenList next = openList();
        // The second list is already set up while the socket stalls, so opening does not wait for
        // the icon, which is still null.
        assertNull(next.promoIcon);
        release.countDown();
        // Polls up to 500 times, 10 ms apart, about five seconds, idling the main looper each time
        // so a result posted from the loading thread is delivered.
        for (int wait = 0; wait < 500 && next.promoIcon == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failed load falls back to the bundled ic_more_apps_24px drawable.
        assertEquals(R.drawable.ic_more_apps_24px, shadowOf(next.promoIcon).getCreatedFromResId());
        server.close();
    }

    @Test
    public void backJustClosesTheListWhenTheFetchFails() {
        KonjugationVerbenList list = openList();
        // No config address is set, so the fetch fails and back closes the list with no dialog.
        list.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(list.isFinishing());
    }

    // 12. Ads: the "inter" counter of both screens
    @Test
    public void interstitialFromTheFifthOpeningResetsTheCounterWhenShown() {
        KonjugationVerbenList list = openList();
        // The counter is kept in the preferences named after the package.
        SharedPreferences prefs = list.getSharedPreferences(list.getPackageName(), Context.MODE_PRIVATE);
        // Each of the first four back presses from a conjugation screen adds one to inter.
        for (int opening = 1; opening <= 4; opening++) {
            openVerb(list, "machen").onBackPressed();
            assertEquals(opening, prefs.getInt("inter", 0));
        }
        // The fifth press shows the interstitial, which the InterstitialAd class here counts as
        // loaded once requested, and resets the counter to 0.
        openVerb(list, "machen").onBackPressed();
        assertEquals(0, prefs.getInt("inter", -1));

        // The Translation screen shares the counter: from 4, opening it changes nothing, and its
        // back press is the fifth, which shows the ad and resets it.
        prefs.edit().putInt("inter", 4).apply();
        KonjugationActivity machen = openVerb(list, "machen");
        connect(machen, "MOBILE");
        machen.findViewById(R.id.translationButton).performClick();
        Translation translation = Robolectric.buildActivity(Translation.class, shadowOf(machen).getNextStartedActivity())
                .setup().get();
        assertEquals(4, prefs.getInt("inter", 0));
        translation.onBackPressed();
        assertEquals(0, prefs.getInt("inter", -1));
    }

    // 13. Back on the conjugation screen
    @Test
    public void backStopsAndShutsDownSpeechAndClosesTheScreen() {
        KonjugationActivity machen = openVerb(openList(), "machen");
        // One click of the back button stops speech, shuts the engine down and finishes the
        // screen.
        machen.back.performClick();
        assertTrue(shadowOf(machen.tts).isStopped());
        assertTrue(shadowOf(machen.tts).isShutdown());
        assertTrue(machen.isFinishing());
    }

    private static void press(AlertDialog dialog, int button) {
        // Runs what the click posted on the main looper, so its effects are visible on return.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects only the named network; Robolectric's own networks have no type name, which isOnline reads. */
    private static void connect(Context context, String connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI", "ETHERNET"};
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
        for (int i = 0; i < names.length; i++) {
            boolean on = names[i].equals(connected);
            // All three types are set, disconnected unless named, so only the named one reports
            // connected.
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true, on);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(manager).setNetworkInfo(types[i], info);
        }
    }

    private static KonjugationVerbenList openList() {
        return Robolectric.buildActivity(KonjugationVerbenList.class).setup().get();
    }

    private static View row(KonjugationVerbenList list, int position) {
        // Asks the adapter for a fresh view with nothing to recycle, so the row reflects the
        // adapter's current data rather than what is drawn.
        return list.verbList.getAdapter().getView(position, null, list.verbList);
    }

    /**
     * Reads every row's verbe text in adapter order; after a filter only the kept rows appear.
     */
    private static List<String> shown(KonjugationVerbenList list) {
        List<String> verbs = new ArrayList<>();
        for (int i = 0; i < list.verbList.getAdapter().getCount(); i++) {
            verbs.add(((TextView) row(list, i).findViewById(R.id.verbe)).getText().toString());
        }
        return verbs;
    }

    private static boolean starred(KonjugationVerbenList list, String verb) {
        View row = row(list, shown(list).indexOf(verb));
        ImageView star = row.findViewById(R.id.verbe_fav);
        // A verb counts as starred only when its row is activated and its star image was created
        // from star_on.
        return row.isActivated() && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_on;
    }

    private static Intent tap(KonjugationVerbenList list, String verb) {
        int position = shown(list).indexOf(verb);
        // The row, its position and an id equal to the position go to the list's click listener;
        // getNextStartedActivity then takes that intent off the queue, so a later call sees only
        // later starts.
        list.verbList.performItemClick(row(list, position), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    private static KonjugationActivity openVerb(KonjugationVerbenList list, String verb) {
        // Builds the conjugation screen from the intent the tap started, so it gets the same
        // extras.
        return Robolectric.buildActivity(KonjugationActivity.class, tap(list, verb)).setup().get();
    }

    private static List<String> labels(LinearLayout section) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            labels.add(((TextView) section.getChildAt(i).findViewById(R.id.temps)).getText().toString());
        }
        return labels;
    }

    private static CharSequence forms(LinearLayout section, int row) {
        // Returns the styled text, so coloured can read its spans and text its lines.
        return ((TextView) section.getChildAt(row).findViewById(R.id.webView)).getText();
    }

    /** The row's lines joined by "|", without the spaces at their ends. */
    private static String text(LinearLayout section, int row) {
        // For example "ich habe gemacht \n du hast gemacht" becomes "ich habe gemacht|du hast
        // gemacht".
        return forms(section, row).toString().replaceAll(" *\n *", "|").trim();
    }

    private static List<String> coloured(LinearLayout section, int row) {
        Spanned forms = (Spanned) forms(section, row);
        List<String> words = new ArrayList<>();
        for (ForegroundColorSpan span : forms.getSpans(0, forms.length(), ForegroundColorSpan.class)) {
            // Each colour span's range is cut out and trimmed; the list keeps the order that
            // getSpans gives.
            words.add(forms.subSequence(forms.getSpanStart(span), forms.getSpanEnd(span)).toString().trim());
        }
        return words;
    }

    /** Rates in the drawer's dialog and gives the page that it opens, if any. */
    private static Intent rate(KonjugationVerbenList list, float stars) {
        // Opens the rating dialog from the drawer menu, sets the stars on its bar and presses the
        // positive button.
        list.navigationView.getMenu().performIdentifierAction(R.id.rate, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(stars);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        return shadowOf(list).getNextStartedActivity();
    }
}
