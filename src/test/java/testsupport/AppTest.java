package testsupport;

import java.lang.reflect.Field;

import androidx.work.impl.WorkManagerImpl;

import com.bramerel.util.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the app: the stub server is up before the app loads its URLs, and
 * what a process would start with only once (the default event bus and WorkManager, which the
 * Application sets up, and the stack of open screens) is fresh for every test, since Robolectric creates the Application per test.
 */
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @After
    public void resetProcessState() throws Exception {
        clear(EventBus.class, "defaultInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        ActivityStack.activities.clear();
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
