package de.velmevel.plakaat.service2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.velmevel.plakaat.AppTest;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's services run their requests in the background and answer on the UI thread, as on a device. */
public abstract class ServiceTest extends AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    /** What a request's listener was handed. */
    public static class Answer<T> implements IRequestListener<T> {
        public T value;
        public ServerException serverException;
        public Throwable error;
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(ServerException result, Throwable originalException) {
            serverException = result;
            error = originalException;
            done = true;
        }
    }

    public interface Request<T> {
        void send(Answer<T> answer) throws Exception;
    }

    /** Sends the request and runs the UI thread (its clock too) until the listener is called. */
    public static <T> Answer<T> await(Request<T> request) throws Exception {
        final Answer<T> answer = new Answer<>();
        request.send(answer);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return answer.done;
        });
        return answer;
    }

    /** The device signs in as the app's start does it. */
    protected User signIn() throws Exception {
        return await(UserService.getInstance(context)::loadUser).value;
    }

    /** The listener of a screen whose view the recognizing overlay covers. */
    protected static ImageOperations.ImageListListener screen(final Answer<List<Image>> answer) {
        final FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        return new ImageOperations.ImageListListener() {
            @Override
            public ViewGroup getContainer() {
                return container;
            }

            @Override
            public void showImagesInView(List<Image> images, ImageRecognizingView view) {
                answer.onSuccess(images);
            }

            @Override
            public void showError(ServerException serverException, Throwable e, ImageRecognizingView view) {
                answer.onError(serverException, e);
            }
        };
    }
}
