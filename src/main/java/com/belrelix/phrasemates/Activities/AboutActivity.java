/*
 * Screen that only shows the about layout; it has no state or behaviour of its own.
 */
package com.belrelix.phrasemates.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrelix.phrasemates.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
