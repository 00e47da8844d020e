/*
 * Shows a splash layout, loads the SQLCipher native libraries and starts the ad SDK, then opens
 * the verb list after 300 ms and closes itself.
 */
package app.dev.deutsche_verben_konjugation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import net.sqlcipher.database.SQLiteDatabase;

public class splachScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach_screen);
        // Must happen before any encrypted database is opened, which the verb list screen does in
        // its onCreate.
        SQLiteDatabase.loadLibs(this);
        MobileAds.initialize(this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // A single interval of 300 ms, so onTick has nothing to do and only onFinish matters.
        new CountDownTimer(300,300){

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Intent intent=new Intent(getApplicationContext(),KonjugationVerbenList.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so back from the verb list
                // does not return here.
                finish();
            }

        }.start();
    }
}
