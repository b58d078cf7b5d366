/*
 * Launch screen that forwards to MainActivity and closes itself. A recognised app-shortcut action
 * becomes an extra whose key and value are the same string.
 */
package com.welrolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrolin.R;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // With no action, or with an action other than these three, MainActivity starts with no
        // extra.
        if (getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case "com.welrolin.shortcuts.translate":
                    i.putExtra("app_shortcut_translate", "app_shortcut_translate");
                    break;
                case "com.welrolin.shortcuts.favorites":
                    i.putExtra("app_shortcut_favorites", "app_shortcut_favorites");
                    break;
                case "com.welrolin.shortcuts.history":
                    i.putExtra("app_shortcut_history", "app_shortcut_history");
                    break;
            }
        }

        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
