// Stand-in for FlutterBoost's FlutterBoostActivity (a FlutterActivity hosting one Flutter page):
// Flutter can't run here, so onCreate sets a plain native FlutterView placeholder, naming the page
// route (getUrl()), as the activity's content view.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterView;

/**
 * Unlike the real class, this extends plain Activity rather than FlutterActivity, so no Flutter
 * engine or FlutterActivity method is present.
 */
public class FlutterBoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterView flutterView = new FlutterView(this);
        flutterView.setRoute(getUrl());
        setContentView(flutterView);
    }

    public String getUrl() {
        return getIntent() == null ? null : getIntent().getStringExtra("url");
    }

    public boolean isOpaque() {
        return true;
    }
}
