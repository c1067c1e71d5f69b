/*
 * Shows one fragment in a bare activity for tests. show() builds and resumes a FragmentHost, whose
 * onCreate sets an empty FrameLayout with the id fragment_container as its whole content, then
 * adds the fragment into that container.
 */
package testsupport;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.wj.activity.base.BaseActivity;

import org.robolectric.Robolectric;

import res.R;

/**
 * A screen holding one of the app's fragments, as the app's fragment screens do (a BaseActivity
 * with a container), for fragments that no screen of the app adds.
 */
public class FragmentHost extends BaseActivity {

    /** Opens a host screen showing the fragment and returns the fragment once it is added. */
    public static <T extends Fragment> T show(T fragment) {
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        // commitNow runs the transaction at once, so the fragment is attached and its view created
        // before show returns it.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
    }

    /**
     * The page hooks stay empty because the host has no views or data of its own to set up.
     */
    @Override
    protected void initPage() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
    }
}
