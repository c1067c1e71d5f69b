// Stand-in for FlutterBoost's FlutterBoostFragment (a fragment hosting one Flutter page): Flutter can't
// run here, so its view is a plain native FlutterView placeholder naming the page route.
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.android.FlutterView;

/**
 * Unlike the real class, this extends plain Fragment rather than FlutterFragment, so no Flutter
 * engine is attached.
 */
public class FlutterBoostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlutterView flutterView = new FlutterView(inflater.getContext());
        Bundle args = getArguments();
        flutterView.setRoute(args == null ? null : args.getString("url"));
        return flutterView;
    }
}
