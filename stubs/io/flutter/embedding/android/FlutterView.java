// Stand-in for the Flutter engine's FlutterView: the Flutter engine can't run here, so this is a plain
// FrameLayout that shows a native placeholder text naming the Flutter page (route) it stands for.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FlutterView extends FrameLayout {

    private final TextView placeholder;

    public FlutterView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Stand-in only: the route shown in place of the Flutter page.
     */
    public void setRoute(String route) {
        placeholder.setText("Flutter: " + (route == null ? "" : route));
    }
}
