package com.solvito.newer.tiku.live_activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.wantiku.R;

/**
 * The screen the live-class notification opens. The live player needs the live-class SDK and
 * its server, which are not here, so it shows the class's slogan only.
 */
public class PlayerLiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_live);
        // The slogan comes only from the LivePlayInfo in the "liveinfo" extra of the opening
        // intent.
        LivePlayInfo info = (LivePlayInfo) getIntent().getSerializableExtra("liveinfo");
        ((TextView) findViewById(R.id.live_slogan)).setText(info.getShortSlogan());
    }
}
