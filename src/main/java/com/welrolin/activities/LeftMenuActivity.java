/*
 * Shows the left menu layout in a fragment-capable activity and does nothing beyond inflating it.
 */
package com.welrolin.activities;

import android.os.Bundle;

import android.support.v4.app.FragmentActivity;

import com.welrolin.R;

public class LeftMenuActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.left_menu);
    }
}
