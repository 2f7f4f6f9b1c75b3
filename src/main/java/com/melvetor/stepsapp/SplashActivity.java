/*
 * Gates startup on privacy consent: with consent already given it opens MainActivity at once,
 * otherwise it shows the privacy prompt and either initializes the app and continues or closes on
 * refusal.
 */
package com.melvetor.stepsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvetor.stepsapp.steps.MainActivity;

import org.trade.saturn.stark.privacy.PrivacyClient;
import org.trade.saturn.stark.privacy.PrivacyListener;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        if (PrivacyClient.isPrivacyAgreed(this)) {
            startMainActivity();
        } else {
            PrivacyClient.showPrivacy(this, "handan", new PrivacyListener() {
                @Override
                public void onAgreed() {
                    // init must run here because StepsApp.onCreate calls it only when consent
                    // already existed at process start.
                    StepsApp.getInstance().init();
                    startMainActivity();
                }

                @Override
                public void onDisAgreed() {
                    finish();
                }
            });
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
