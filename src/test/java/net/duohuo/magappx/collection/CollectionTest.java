/*
 * Tests the collection list adapter and the file upload helper under Robolectric. The show helper
 * fills a CollectionAdapter with three JSON rows, attaches it to a RecyclerView and idles the
 * looper so rows are bound; label and clickLabel then read or flip each row's selection icon,
 * identified by the drawable resource it was made from. The upload helper turns the callback of
 * FileOperationHelper.uploadFile into a string and waits for it, while file writes repeatable test
 * files into the cache directory and compressed counts the compressed copies left there.
 */
package net.duohuo.magappx.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import net.duohuo.magapp.R;
import net.duohuo.magappx.collection.adapter.CollectionAdapter;
import net.duohuo.magappx.collection.helper.FileOperationHelper;
import net.duohuo.magappx.common.view.RichContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import standin.SiteServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private RecyclerView list;

    /**
     * The three rows cover a picture post with two pictures and a video (is_collect 1) and two
     * text posts with is_collect -1 and 0; the icon each row shows depends on that value and on
     * addMode.
     */
    private CollectionAdapter show(boolean addMode) {
        CollectionAdapter adapter = new CollectionAdapter(activity, "list", addMode);
        for (String item : Arrays.asList(
                "{\"id\":\"31\",\"pics_arr\":[{\"tburl\":\"https://img.example/1.jpg\"},{\"tburl\":\"https://img.example/2.jpg\"}],\"video_url\":\"https://v.example/1.mp4\",\"is_collect\":1,\"link\":\"https://shop.example/p/1\"}",
                "{\"id\":\"32\",\"title\":\"秋装上新\",\"des\":\"满减\",\"is_collect\":-1}",
                "{\"id\":\"33\",\"title\":\"冬装\",\"des\":\"包邮\",\"is_collect\":0}")) {
            adapter.vaules.add(JSON.parseObject(item));
        }
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The list must be the content view and laid out before findViewHolderForAdapterPosition
        // finds any holder.
        activity.setContentView(list);
        relayout();
        return adapter;
    }

    private void relayout() {
        // Runs posted work and advances the looper clock by 100 ms so pending layout passes bind
        // the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int label(int position) {
        // Yields the drawable resource id the label icon was created from, which is how the tests
        // tell a row's state.
        return shadowOf(((ImageView) row(position).findViewById(R.id.label)).getDrawable()).getCreatedFromResId();
    }

    private void clickLabel(int position) {
        row(position).findViewById(R.id.label).performClick();
        relayout();
    }

    @Test
    public void addModeShowsItemsAndTogglesChoices() {
        CollectionAdapter adapter = show(true);
        View pics = row(0);
        assertEquals(View.VISIBLE, pics.findViewById(R.id.pics).getVisibility());
        assertEquals(View.GONE, pics.findViewById(R.id.text).getVisibility());
        assertEquals(View.VISIBLE, pics.findViewById(R.id.video).getVisibility());
        // The count shows the number of entries in pics_arr, here 2.
        assertEquals("2", ((TextView) pics.findViewById(R.id.count)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.text).getVisibility());
        assertEquals("秋装上新", ((TextView) row(1).findViewById(R.id.title)).getText().toString());

        // In add mode is_collect 1 shows the _d icon, -1 the _n icon and 0 the _f icon.
        assertEquals(R.drawable.addthework_pickers_btn_select_d, label(0));
        assertEquals(R.drawable.addthework_pickers_btn_select_n, label(1));
        assertEquals(R.drawable.addthework_pickers_btn_select_f, label(2));
        clickLabel(0);
        // A row that is already collected is not toggled; clicking it only shows a toast.
        assertEquals("该内容已经被添加", ShadowToast.getTextOfLatestToast());
        clickLabel(1);
        clickLabel(2);
        // Clicking flips the other two rows: row 1 goes from _n to _f and row 2 from _f to _n, and
        // getSelectId then reports only id 32.
        assertEquals(R.drawable.addthework_pickers_btn_select_f, label(1));
        assertEquals(R.drawable.addthework_pickers_btn_select_n, label(2));
        assertEquals(Arrays.asList("32"), adapter.getSelectId());

        row(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Clicking the row itself starts an activity whose data is the row's link.
        assertEquals("https://shop.example/p/1", open.getDataString());
    }

    @Test
    public void removeModeTogglesBetweenKeptAndRemoved() {
        show(false);
        // In remove mode is_collect 1 shows _n and -1 shows _f, and each click swaps the two.
        assertEquals(R.drawable.addthework_pickers_btn_select_n, label(0));
        assertEquals(R.drawable.addthework_pickers_btn_select_f, label(1));
        clickLabel(0);
        clickLabel(1);
        assertEquals(R.drawable.addthework_pickers_btn_select_f, label(0));
        assertEquals(R.drawable.addthework_pickers_btn_select_n, label(1));
    }

    /**
     * For a picture, kb is the side of a square bitmap in pixels; otherwise it is the size in KiB
     * of raw random bytes. The fixed seed 7 gives the same content on every run.
     */
    private static File file(String name, int kb, boolean picture) throws Exception {
        File file = new File(activityCache(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Random random = new Random(7);
            if (picture) {
                Bitmap bitmap = Bitmap.createBitmap(kb, kb, Bitmap.Config.ARGB_8888);
                // OR with Color.BLACK sets the alpha byte to full, so every pixel is opaque random
                // noise, which keeps the JPEG large.
                for (int y = 0; y < kb; y++) for (int x = 0; x < kb; x++) bitmap.setPixel(x, y, random.nextInt() | Color.BLACK);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                byte[] bytes = new byte[kb * 1024];
                random.nextBytes(bytes);
                // Random bytes are not an image, whatever the file name says.
                out.write(bytes);
            }
        }
        return file;
    }

    private static File activityCache() {
        return org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
    }

    private String upload(File file, String type) {
        AtomicReference<String> answer = new AtomicReference<>();
        // Success is recorded as isUpload followed by the address, failure as "failed" followed by
        // isUpload.
        FileOperationHelper.uploadFile(activity, file.getAbsolutePath(), type, new RichContent.Pic.MediaUploadCallback() {
            @Override
            public void sucess(RichContent.Pic pic) {
                answer.set(pic.isUpload + " " + pic.url);
            }

            @Override
            public void failed(RichContent.Pic pic) {
                answer.set("failed " + pic.isUpload);
            }
        });
        // Fails the test if neither callback arrives before Wait.until gives up.
        assertTrue(Wait.until(() -> answer.get() != null));
        return answer.get();
    }

    private static long compressed() {
        // Counts the files in the cache directory whose names start with luban_, the compressed
        // copies an upload leaves behind.
        return Arrays.stream(activityCache().listFiles()).filter(f -> f.getName().startsWith("luban_")).count();
    }

    @Test
    public void uploadCompressesLargePicturesOnlyAndReportsTheAddress() throws Exception {
        SiteServer site = new SiteServer();
        System.setProperty("net.duohuo.site.server", site.start());
        File large = file("large.jpg", 400, true);
        // 400 by 400 pixels of noise come out above 100 KiB as a JPEG, the size this test treats
        // as large.
        assertTrue(large.length() > 100 * 1024);
        assertTrue(upload(large, "avatar").startsWith("true " + site.base + "/pics/"));
        // Exactly one compressed copy after the large picture.
        assertEquals(1, compressed());
        assertTrue(site.requests.stream().anyMatch(r -> r.startsWith("/mag/core/v1/upload/uploadPic")));

        upload(file("small.jpg", 60, true), "avatar");
        upload(file("anim.gif", 300, false), "avatar");
        // The 60-pixel picture and the non-image .gif add no compressed copy, so the count stays
        // at 1.
        assertEquals(1, compressed());

        // An empty type fails, and so does a .jpg file holding random bytes.
        assertEquals("failed false", upload(file("small2.jpg", 60, true), ""));
        assertEquals("failed false", upload(file("broken.jpg", 300, false), "avatar"));
        site.stop();
    }
}
