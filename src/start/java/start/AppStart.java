/*
 * Runs the app under Robolectric with native graphics on a 360x640 dp screen. It starts local page
 * and site servers, saves a signed-in user id, opens the profile screen and waits for its text. It
 * then initializes the page SDK and opens its home screen, and for each screen it prints the
 * visible text and writes a PNG. waitFor advances both the Robolectric main looper and real time,
 * so network replies from other threads can arrive while queued UI work runs.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterel.sdk.Hdk;
import com.pelterel.sdk.plate.HDKHomeActivity;

import net.duohuo.magappx.main.user.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.PageServer;
import standin.SiteServer;

/**
 * The start: the app in its host, Robolectric, with the stand-in servers. It does the device's
 * part (the saved sign-in, screens, pictures of them) and the part of an app that uses the page
 * SDK (Hdk.init, Hdk.openIndexPage); the rest is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        PageServer pages = new PageServer();
        SiteServer site = new SiteServer();
        // The servers' addresses go into system properties before any screen is built or SDK call
        // is made.
        System.setProperty("hdk.server", pages.start());
        System.setProperty("net.duohuo.site.server", site.start());
        Application app = RuntimeEnvironment.getApplication();
        // The id is written with commit before the profile is built, so it is in place when the
        // screen starts.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user_id", site.user.getString("user_id")).commit();

        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // The test continues after about three seconds even if the text never appears, and show
        // then saves whatever is there.
        waitFor(() -> text(profile.getWindow().getDecorView()).contains("小马"));
        show("profile", profile);

        AtomicReference<String> init = new AtomicReference<>();
        Hdk.setDebug(true);
        Hdk.init(app, "demo-key", "demo-secret", (code, message) -> init.set(code + " " + message), false);
        waitFor(() -> init.get() != null);
        System.out.println("Hdk.init: " + init.get());
        Hdk.openIndexPage();
        // Under Robolectric, openIndexPage only records a started intent, and the home screen is
        // built from that intent here.
        Activity home = Robolectric.buildActivity(HDKHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        show("home", home);
        pages.stop();
        site.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 30 ms looper time plus 30 ms of sleep, about 3 s in all, and
        // does not fail when done never turns true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));   // the clock moves: fades end
            Thread.sleep(30);
        }
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView, including a Button, is a leaf that contributes its text followed by " | ".
        // Hidden subtrees add nothing, so the result is the visible text in layout order.
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) {   // a first frame starts the pictures' fade-in
            // With a condition that never holds, each wait runs its full three seconds.
            waitFor(() -> false);
            decor.draw(new Canvas(bitmap));
        }
        System.out.println("[" + name + "] " + activity.getTitle() + ": " + text(decor));
        // The path is relative to the working directory.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[" + name + "] saved " + out);
    }
}
