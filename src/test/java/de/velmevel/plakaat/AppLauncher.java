package de.velmevel.plakaat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.plakaat.stub.ApiStubServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, and plays the host's part: the REST stand-in on 127.0.0.1 with the
 * app's base-URL setting pointed at it, the Application from the manifest, the manifest's LAUNCHER activity, then
 * each activity and service that the app starts. Prints each screen's class, title and the texts it shows, until
 * no screen starts another within WAIT_MS. Not a test (surefire runs only *Test classes):
 * mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=de.velmevel.plakaat.AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    static final long WAIT_MS = 5000;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The app sends System.out to the log; the screens are printed to the console.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        ApiStubServer server = ApiStubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Mnode20Application.getConfig().updateConfig(server.baseUrl(), null, null);
        out.println("application: " + app.getClass().getName() + ", API: " + Mnode20Application.getApiUrl());

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            next = null;
            for (long end = System.currentTimeMillis() + WAIT_MS; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    out.println("service: " + service.getComponent().getClassName());
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                next = shadowOf(app).getNextStartedActivity();
            }
            out.println("screen: " + screen.get().getClass().getName() + ", title: " + screen.get().getTitle());
            printTexts(screen.get().getWindow().getDecorView(), out);
            if (next != null) {
                screen.pause().stop();
            }
        }
        server.stop();
    }

    static void printTexts(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
