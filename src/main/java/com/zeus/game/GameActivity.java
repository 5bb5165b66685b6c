package com.zeus.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A plain game screen for the start: the Activity the launcher opens.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty content view; the tests add their own containers under android.R.id.content.
        setContentView(new FrameLayout(this));
    }
}
