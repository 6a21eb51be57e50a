/*
 * Stand-in for the PlayHaven SDK's full-screen content activity (an ad service: plain stand-in).
 * It shows the placement's tag; closing it gives RESULT_CANCELED with the tag as "placementTag".
 */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
    /**
     * displayOptions is ignored, and the intent carries only the tag, not the placement itself as
     * the SDK's does.
     */
    public static Intent createIntent(Context context, Placement placement, int displayOptions) {
        return new Intent(context, FullScreen.class).putExtra("placementTag", placement.getPlacementTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra("placementTag"));
        setContentView(content);
        setResult(RESULT_CANCELED, new Intent().putExtra("placementTag", getIntent().getStringExtra("placementTag")));
    }
}
