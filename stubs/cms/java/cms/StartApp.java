package cms;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the site stand-in, then launches the app under Robolectric as
 * Android does (the manifest's application, then the launcher activity) with the launch extra
 * plugin_url pointing at the stand-in; waits for the home list, prints what the screen shows and
 * writes target/home.png. Run by surefire only when named: mvn test -Dtest=StartApp
 * (-Dcms.port=N picks the port, default 8443).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CmsServer.start(Integer.getInteger("cms.port", CmsServer.DEFAULT_PORT), System.getProperty("cms.data"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra("plugin_url", CmsServer.getRootUrl());
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
            HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
            RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
            Screen.shot(home, 480, 800, "target/home.png");
            System.out.println("== " + RuntimeEnvironment.getApplication().getPackageName() + " on " + CmsServer.getRootUrl());
            System.out.println("screen: " + String.join(" | ", Screen.texts(home.getWindow().getDecorView())));
            System.out.println("list rows: " + list.getAdapter().getItemCount());
            System.out.println("screenshot: target/home.png");
        } finally {
            CmsServer.stop();
        }
    }
}
