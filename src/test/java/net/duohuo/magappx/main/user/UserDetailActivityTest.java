/*
 * Drives the profile screen against a local SiteServer whose user record the tests read and change
 * directly. setUp publishes the server address through a system property and stores user id 10086
 * in the "user" preferences before each test; open then builds the screen and waits until the name
 * is shown or a toast appears. Each editing test clicks a row, picks an entry in the dialog or
 * screen that follows, waits for the toast, and checks both the server's record and the text on
 * screen. The avatar tests follow the path from camera or album through the crop screen to upload
 * and save.
 */
package net.duohuo.magappx.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.duohuo.core.build.ImageZoomActivity;
import net.duohuo.core.build.SimpleEditActivity;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.magapp.R;
import net.duohuo.magappx.SiteConfig;
import net.duohuo.magappx.common.comp.picpick.PicPickAlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import standin.SiteServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; the failed-load test stops and restarts it itself.
     */
    private final SiteServer site = new SiteServer();
    private UserDetailActivity screen;

    @Before
    public void setUp() throws Exception {
        System.setProperty("net.duohuo.site.server", site.start());
        signIn("10086");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private void signIn(String userId) {
        // commit writes synchronously, so the id is stored before the screen makes its first
        // request.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
    }

    private UserDetailActivity open() {
        screen = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // Loading is asynchronous; the wait ends on a filled name or on any toast, so failure
        // cases return too.
        assertTrue(Wait.until(() -> !text(R.id.name).isEmpty() || ShadowToast.getTextOfLatestToast() != null));
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idles before the click so pending layout and posted work are done, and after it so the
        // dialog or started activity it produces exists.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseAction(int index) {
        // Clicks list entry index in the most recent alert dialog, which is how sex and the avatar
        // source are chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean toasted(String text) {
        // Waits until the latest toast has exactly this text.
        return Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Writes a 300 by 200 green JPEG at quality 90 to path; the camera test later checks its width
     * after cropping.
     */
    private static void picture(String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void showsTheProfileFromTheSite() {
        open();
        assertEquals("小马", text(R.id.name));
        assertEquals("暂无签名", text(R.id.signature));
        assertEquals("男", text(R.id.sex));
        assertEquals("1990-05-20", text(R.id.birth_date));
        assertEquals("已选2个", text(R.id.label));
        assertEquals("个人资料", screen.getTitle().toString());
        // The avatar is drawn rounded as a circle.
        assertTrue(screen.headV.getHierarchy().getRoundingParams().getRoundAsCircle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.label_layout).getVisibility());

        // fluentPut changes the server's record in place, so the next open shows the new values:
        // sex codes 0 and 2 each map to their own label, a set signature replaces the default
        // text, and a tag count of 0 changes the tag row's text.
        site.user.fluentPut("sex", "0").fluentPut("sign", "你好").fluentPut("selected_tag_count", 0);
        open();
        assertEquals("保密", text(R.id.sex));
        assertEquals("你好", text(R.id.signature));
        assertEquals("未设置", text(R.id.label));
        site.user.put("sex", "2");
        open();
        assertEquals("女", text(R.id.sex));
    }

    @Test
    public void otherInfoRowsFollowTheSiteSwitches() {
        // SiteConfig comes from Ioc and its switches are changed before open, so each new screen
        // reads the current values while building.
        SiteConfig config = Ioc.get(app, SiteConfig.class);
        config.isOpenMyTag = false;
        config.isOpenCert = false;
        open();
        // With both the tag and certification switches off, the whole other-info block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.other_info).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.label_layout).getVisibility());
        config.isOpenMyTag = true;
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.other_info).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.label_layout).getVisibility());
        // Turning only the tag switch on shows the block and the tag row but keeps the
        // certification row hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.authentication_layout).getVisibility());
    }

    @Test
    public void failedLoadToastsError() throws Exception {
        // With the server down, open returns through the toast branch and the name stays empty;
        // the server is started again so tearDown can stop it.
        site.stop();
        open();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.name));
        site.start();
    }

    @Test
    public void sexIsChosenAndSaved() {
        open();
        click(R.id.sex_line);
        // Entry 1 saves sex code 2, shown with its label.
        chooseAction(1);
        assertTrue(toasted("修改成功!"));
        assertEquals("2", site.user.getString("sex"));
        assertEquals("女", text(R.id.sex));

        // Saving under user id 1 ends in the retry toast and leaves the stored code at 2.
        signIn("1");
        click(R.id.sex_line);
        chooseAction(0);
        assertTrue(toasted("error,请重试!"));
        assertEquals("2", site.user.getString("sex"));
    }

    @Test
    public void birthDateIsPickedAndADateAfterTodayRefused() {
        open();
        click(R.id.birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the stored 1990-05-20 opens the picker on month 4.
        assertEquals(4, picker.getDatePicker().getMonth());
        // January 1 of next year lies after today, so the date is refused and the stored birth
        // date is unchanged.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted("选择时间不能大于当前时间"));
        assertEquals("1990-05-20", site.user.getString("birth"));

        click(R.id.birth_date);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year 2000, month 0, day 2 is saved as "2000-1-2": the month is shifted up by one and no
        // part is zero-padded.
        picker.updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted("修改成功!"));
        assertEquals("2000-1-2", site.user.getString("birth"));
    }

    @Test
    public void refusedCameraOffersTheAppSettings() {
        open();
        click(R.id.avatar_layout);
        chooseAction(0);
        // Without the camera permission, choosing the camera entry makes a permission request,
        // which Robolectric records as a started activity with this action, and nothing else is
        // started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        // A result of -1 for CAMERA is a denial; the screen then shows a dialog whose positive
        // button opens the app's details page in the system settings.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndSaved() throws Exception {
        // With the permission granted, entry 0 starts the camera directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        click(R.id.avatar_layout);
        chooseAction(0);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The output address belongs to the app's file provider authority.
        assertEquals("com.appbyme.app55464.fileprovider",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.class).getAuthority());
        // The picture is written at pictemp before the camera result is delivered, so the screen
        // finds a file there.
        picture(screen.pictemp);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        Intent zoom = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The crop screen built from the zoom intent saves and finishes; its result is then handed
        // back to the profile screen.
        ImageZoomActivity crop = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        crop.findViewById(R.id.save).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(screen).receiveResult(zoom, Activity.RESULT_OK, null);

        assertTrue(toasted("图片上传成功!"));
        String head = site.user.getString("head");
        // The uploaded address is stored on the server and in the "user" preferences under head.
        assertTrue(head.startsWith(site.base + "/pics/"));
        assertEquals(head, app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("head", ""));
        // The address is also sent as icon_url to updateUserInfo, and a changeUserHead broadcast
        // announces the new avatar.
        assertTrue(Wait.until(() -> site.requests.stream().anyMatch(r -> r.contains("updateUserInfo?icon_url="))));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "changeUserHead".equals(i.getAction())));
        // The file at pictemp is rewritten by the crop: the 300 by 200 picture comes back 200
        // pixels wide.
        assertEquals(200, android.graphics.BitmapFactory.decodeFile(screen.pictemp).getWidth());
    }

    @Test
    public void albumPictureGoesToTheCropScreen() throws Exception {
        open();
        click(R.id.avatar_layout);
        chooseAction(1);
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(PicPickAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is asked for a single picture.
        assertTrue(album.getBooleanExtra("single", false));
        // A result that is not a JSON array starts nothing; a one-element array sends that path to
        // the crop screen with pictemp as the target path.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("result", "not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("result", "[\"/sdcard/a.jpg\"]"));
        Intent zoom = shadowOf(app).getNextStartedActivity();
        assertEquals("/sdcard/a.jpg", zoom.getStringExtra("file"));
        assertEquals(screen.pictemp, zoom.getStringExtra("topath"));
    }

    @Test
    public void signatureIsEditedOnItsScreenAndReloaded() {
        open();
        click(R.id.signature_layout);
        Intent edit = shadowOf(app).getNextStartedActivity();
        SimpleEditActivity editor = Robolectric.buildActivity(SimpleEditActivity.class, edit).setup().get();
        assertEquals("修改签名", editor.getTitle().toString());
        EditText content = editor.findViewById(R.id.content);
        // The editor's field starts empty, not with the text the profile row shows.
        assertEquals("", content.getText().toString());
        content.setText("新的签名");
        editor.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the test waits for the editor to finish; it ends with
        // RESULT_OK and the server then holds the new text.
        assertTrue(Wait.until(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("新的签名", site.user.getString("sign"));

        // Handing the editor's result back makes the profile reload and show the new signature.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(Wait.until(() -> "新的签名".equals(text(R.id.signature))));
    }

    @Test
    public void tagAndCertificationRowsOpenTheirScreens() {
        open();
        click(R.id.label_layout);
        Intent tags = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLabelActivity.class.getName(), tags.getComponent().getClassName());
        UserLabelActivity label = Robolectric.buildActivity(UserLabelActivity.class, tags).setup().get();
        // Finishing the tag screen, and later the profile screen itself, sets RESULT_OK.
        label.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(label).getResultCode());
        click(R.id.authentication_layout);
        assertEquals(UserAuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
