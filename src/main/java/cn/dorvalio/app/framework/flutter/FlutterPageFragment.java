/*
 * Hosts a Flutter page through the FlutterBoost fragment container and leaves view creation to the
 * parent class.
 */
package cn.dorvalio.app.framework.flutter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.idlefish.flutterboost.FlutterBoostUtils;

import io.flutter.embedding.android.FlutterView;

/**
 * 加载 Flutter Ui
 */
public class FlutterPageFragment extends FlutterBoostFragment {


    private FlutterView flutterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up a FlutterView from the fragment's current view and keeps it in the field, then
        // lets the parent build the view.
        flutterView = FlutterBoostUtils.findFlutterView(getView());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
