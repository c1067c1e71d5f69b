package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.bramerel.util.ActivityStack;
import com.bramerel.util.LoginUtils;
import com.bramerel.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.app.AppApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the app: the stub server is up before the app loads its URLs and
 * holds only its seed data when a test begins, and
 * what a process would start with only once (the default event bus and WorkManager, which the
 * Application sets up, the stack of open screens, the session's context, the SDKs started after the
 * consent with the image loader, and FileProvider's cached roots) is fresh for every test, since
 * Robolectric creates the Application per test.
 */
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Before
    public void freshServer() {
        TestServer.fresh();
    }

    @After
    public void resetProcessState() throws Exception {
        // a request a test's screens started ends in that test, not in the next one's start
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5_000; requests.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        clear(EventBus.class, "defaultInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(UserSession.class, "context");
        clear(AppApplication.class, "shareApi");
        Field sdk = AppApplication.class.getDeclaredField("sdkInitialized");
        sdk.setAccessible(true);
        sdk.set(null, false);
        AppApplication.setReady(false);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ActivityStack.activities.clear();
        Field lastTap = LoginUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /**
     * The app as every launch after the first finds it: the privacy terms accepted and the SDKs
     * (share/sign-in API, push, image loader) started, as WelcomeActivity does on resume.
     */
    public static void consentGiven() {
        UserSession.putBoolean("privacy_agreement", true);
        AppApplication.setReady(true);
        AppApplication.initSDK(null);
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
