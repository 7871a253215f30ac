/*
 * Robolectric tests of the profile and settings screens, checked against the test server's user
 * record and the values `UserInfo` keeps. The helpers act as a person would: they tap rows, wait
 * for the next started screen while skipping permission requests, and pick from the bottom choice
 * panel. Because no other app runs, the tests hand results back by hand and write the cropped
 * bytes themselves. `permit` mounts storage, grants permissions and empties the FileProvider's
 * static root cache before a test uses files. Completeness is the share of seven profile fields
 * filled, shown as a whole percent.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.ui.personal.setting.AboutActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansChangeActivity;
import com.syvoza.myapplication.ui.personal.setting.SettingActivity;
import com.syvoza.myapplication.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Store;

/** Profile and settings: the profile and its completeness, head image, names and ID number, birthday and sex, cache, update, about. */
public class ProfileTest extends AppTest {

    // ---- helpers: act on screens as a person would ----

    private static void click(Activity a, int id) { assertTrue(a.findViewById(id).performClick()); }

    /** The next screen started, skipping permission requests; null if none. */
    private static Intent started(Activity a) {
        // Permission requests appear as started intents, so the loop discards them. It stops at
        // the first other intent or when the queue is empty.
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) ;
        return i;
    }

    private static Intent next(Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it took off the queue.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = started(a)) != null);
        return i[0];
    }

    /** Taps the given button of the bottom choice panel after checking its label. */
    private static void choose(int button, String label) {
        // The panel is taken as the most recent dialog. Each call checks its button's label and
        // that the panel closes after the tap.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView b = d.findViewById(button);
        assertEquals(label, b.getText().toString());
        b.performClick();
        assertFalse(d.isShowing());
    }

    /** Mounted storage and the permissions granted; the FileProvider forgets the roots an earlier test's folders gave it. */
    private static void permit(String... permissions) throws Exception {
        // Private static map in the support FileProvider, reached by reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Mounted storage is needed before the external storage directory and the cache folder are
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Settings, then the profile row; waits until the profile has loaded. */
    private static PersonalMeansActivity profile() throws Exception {
        SettingActivity s = start(SettingActivity.class, new Intent());
        click(s, R.id.ll_personal_means);
        PersonalMeansActivity p = next(s, PersonalMeansActivity.class);
        // The phone text matching the demo user's phone is the sign that the profile has loaded.
        waitFor(() -> text(p, R.id.tv_phone).equals(DEMO_PHONE));
        return p;
    }

    /** Opens the editor from the given profile row, types the value and confirms. */
    private static PersonalMeansChangeActivity edit(PersonalMeansActivity p, int row, String value) throws Exception {
        click(p, row);
        // The row starts the editor, and `next` waits for its intent, which opens the editor with
        // the row's data type.
        Intent i = next(p);
        PersonalMeansChangeActivity c = start(PersonalMeansChangeActivity.class, i);
        EditText field = c.findViewById(R.id.et_data);
        field.setText("");
        field.getText().append(value);   // as typed, through the field's key filter
        click(c, R.id.tv_change);
        return c;
    }

    /** Waits until the editor has saved and closed, and hands its result back to the profile. */
    private static void saved(PersonalMeansActivity p, PersonalMeansChangeActivity c) throws Exception {
        // Finishing with OK is the editor's success signal. That result is then delivered to the
        // profile, which refreshes the shown values from it.
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(p).receiveResult(c.getIntent(), Activity.RESULT_OK, null);
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        // A solid-colour JPEG of the given size. Tests compare its exact bytes with what the
        // server stores.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", o);
        return o.toByteArray();
    }

    /** Plays the crop app: writes the given bytes where the crop intent asks and returns OK. */
    private static void crop(Activity a, Intent crop, byte[] result) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The intent's output URI path is used as a file path, and the bytes are written there
        // before OK is reported.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), result);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static boolean shows(View v, String text) {
        // Depth-first search of the views: true if any text view with exactly this text is on
        // screen.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.isShown();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    // ---- jobs ----

    @Test
    public void profileShowsTheServersSevenFieldsAndHowCompleteTheyAre() throws Exception {
        login();
        Store.User u = server.user(DEMO_PHONE);
        // The server record is changed after login, so the profile must fetch fresh data to show
        // these.
        u.realname = "王小明";                       // changed on the server since login
        u.cardnum = "110101199003071234";
        PersonalMeansActivity p = profile();
        // 4 of 7 is 57.1%, shown as 57.
        assertEquals("资料完善度57%", text(p, R.id.tv_perfect_num));   // phone, nickname, real name, ID: 4 of 7
        assertEquals("演示用户", text(p, R.id.tv_nick_name));
        assertEquals("王小明", text(p, R.id.tv_real_name));
        // First four and last four characters are kept, with the middle ten masked.
        assertEquals("1101**********1234", text(p, R.id.tv_id_card));
        assertEquals("", text(p, R.id.tv_birthday) + text(p, R.id.tv_sex));
        ImageView portrait = p.findViewById(R.id.iv_portrait);   // no head image: the default portrait
        waitFor(() -> portrait.getDrawable() != null && portrait.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // Loading the profile also updates the values `UserInfo` keeps.
        assertEquals("110101199003071234", UserInfo.currentIdCard());
        assertEquals(u.token, UserInfo.currentToken());
        // Tapping the phone row starts nothing.
        click(p, R.id.ll_phone);                      // the phone row opens nothing
        assertNull(started(p));
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShownInACircle() throws Exception {
        permit(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        // The picked picture lives on external storage, which `permit` mounted.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), jpeg(300, 200));
        PersonalMeansActivity p = profile();
        click(p, R.id.ll_portrait);
        choose(R.id.choose_dialog_top_btn, "本地相册");
        Intent pick = next(p);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file URI to the picture.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = next(p);
        assertEquals("com.syvoza.myapplication.provider", crop.getData().getAuthority());   // the picture goes out through the FileProvider
        byte[] cropped = jpeg(120, 80);
        crop(p, crop, cropped);

        toast("修改成功");
        String path = server.user(DEMO_PHONE).headimgurl;
        // The server stores a relative path of digits with a .jpg extension.
        assertTrue(path, path.matches("/upload/\\d+\\.jpg"));
        // `UserInfo` keeps the full URL: the server base plus the stored path.
        assertEquals(server.url() + path, UserInfo.currentHeadImageUrl());
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The server returns exactly the cropped bytes that were uploaded.
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // Three of seven fields are filled (phone, nickname, head image): 3/7 is 42.9%, shown as
        // 43.
        waitFor(() -> "资料完善度43%".equals(text(p, R.id.tv_perfect_num)));   // the toast comes before the saved user
        ImageView portrait = p.findViewById(R.id.iv_portrait);
        waitFor(() -> portrait.getDrawable() != null && portrait.getDrawable().getCurrent() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) portrait.getDrawable().getCurrent()).getBitmap().getWidth() != 48);   // 48: the default portrait
        GlideBitmapDrawable shown = (GlideBitmapDrawable) portrait.getDrawable().getCurrent();
        // A 120×80 crop gives an 80×80 circle: the square side is the shorter edge.
        assertEquals(80, shown.getBitmap().getWidth());                       // the circle is cut from the centre square
        assertEquals(80, shown.getBitmap().getHeight());
    }

    @Test
    public void nicknameRealNameAndIdNumberChangedThroughTheEditor() throws Exception {
        login();
        PersonalMeansActivity p = profile();
        // The editor's success toast comes before it finishes.
        PersonalMeansChangeActivity c = edit(p, R.id.ll_nick_name, "小王");
        toast("修改成功");
        saved(p, c);
        assertEquals("小王", text(p, R.id.tv_nick_name));
        saved(p, edit(p, R.id.ll_real_name, "王小明"));
        assertEquals("王小明", text(p, R.id.tv_real_name));
        // The last character of the ID may be an X.
        saved(p, edit(p, R.id.ll_id_card, "11010119900307123X"));
        assertEquals("1101**********123X", text(p, R.id.tv_id_card));
        // Nickname, real name and ID with the phone make 4 of 7, shown as 57%.
        assertEquals("资料完善度57%", text(p, R.id.tv_perfect_num));

        Store.User u = server.user(DEMO_PHONE);
        assertEquals("小王|王小明|11010119900307123X", u.nickname + "|" + u.realname + "|" + u.cardnum);
        // Data type 11 opens the real-name editor, as its prefilled value shows.
        c = start(PersonalMeansChangeActivity.class, new Intent().putExtra("key_data_type", 11));
        assertEquals("王小明", text(c, R.id.et_data));  // the editor starts from the saved value
    }

    @Test
    public void idNumberMustHave18Characters() throws Exception {
        login();
        PersonalMeansActivity p = profile();
        // Seventeen characters are refused with the 18-character message.
        PersonalMeansChangeActivity c = edit(p, R.id.ll_id_card, "11010119900307123");
        toast("请输入18位身份证号");
        ((TextView) c.findViewById(R.id.et_data)).setText("");
        click(c, R.id.tv_change);
        toast("请输入身份证号");
        waitFor(() -> true);
        assertFalse(c.isFinishing());
        // Nothing reaches the server or `UserInfo`, and the editor stays open.
        assertEquals("", server.user(DEMO_PHONE).cardnum);
        assertEquals("", UserInfo.currentIdCard());
    }

    @Test
    public void birthdayFromThePickerAndSexFromThePanel() throws Exception {
        login();
        PersonalMeansActivity p = profile();
        click(p, R.id.ll_birthday);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 2 is March, shown as "1990.03.07".
        d.updateDate(1990, 2, 7);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(p, R.id.tv_birthday).equals("1990.03.07"));
        assertEquals("1990.03.07", server.user(DEMO_PHONE).birthday);

        click(p, R.id.ll_sex);
        // The bottom button of the panel is "女".
        choose(R.id.choose_dialog_bottom_btn, "女");
        waitFor(() -> text(p, R.id.tv_sex).equals("女"));
        assertEquals("女", server.user(DEMO_PHONE).sex);
        // Birthday and sex with phone and nickname are 4 of 7, shown as 57%.
        assertEquals("资料完善度57%", text(p, R.id.tv_perfect_num));
        assertEquals("1990.03.07", UserInfo.currentBirthday());
    }

    @Test
    public void clearCacheShowsItsSizeDeletesTheFilesAndShowsNone() throws Exception {
        permit(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both files go into the app's cache folder, whose contents are sized and cleared.
        File dir = Util.getCacheFile();
        Files.write(new File(dir, "photo.jpg").toPath(), new byte[1024 * 1024]);
        Files.write(new File(dir, "crop_1.jpg").toPath(), new byte[512 * 1024]);
        SettingActivity s = start(SettingActivity.class, new Intent());
        // 1024 KiB plus 512 KiB is 1.5 MiB, shown as "1.50MB".
        assertEquals("1.50MB", text(s, R.id.tv_cache_content));
        click(s, R.id.ll_clear_cache);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing happens only after the dialog's positive button.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("清理成功");
        assertEquals("暂无缓存", text(s, R.id.tv_cache_content));
        // The files themselves are deleted, not just the label.
        assertEquals(0, dir.listFiles().length);
        click(s, R.id.ll_clear_cache);
        // With nothing left, tapping again gives a toast instead of the dialog.
        assertEquals("不需要清理缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheUpdatePage() throws Exception {
        SettingActivity s = start(SettingActivity.class, new Intent());
        // The app's version is 1.0.
        assertEquals("当前版本1.0", text(s, R.id.tv_current_version));
        click(s, R.id.ll_update);
        // The server's version matches the app's, so only a toast appears.
        toast("已是最新版本");

        // A newer server version makes the check offer an update dialog.
        server.setVersion("2");
        click(s, R.id.ll_update);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即更新", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent browser = next(s);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The positive button opens the update page in a browser.
        assertEquals("http://update.example/customer/", browser.getDataString());
        assertTrue(d.isShowing());                   // the dialog stays until the update
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        SettingActivity s = start(SettingActivity.class, new Intent());
        click(s, R.id.ll_about);
        AboutActivity a = next(s, AboutActivity.class);
        // The whole window is searched, since the texts may sit anywhere in its layout.
        View root = a.getWindow().getDecorView();
        assertTrue(shows(root, "关于我们"));
        assertTrue(shows(root, a.getString(R.string.app_name)));
        assertTrue(shows(root, "版本 1.0"));
    }

    @Test
    public void uploadTheReplacementRefusesLeavesTheHeadImage() throws Exception {
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        PersonalMeansActivity p = profile();
        click(p, R.id.ll_portrait);
        // The bottom button of the panel picks the camera.
        choose(R.id.choose_dialog_bottom_btn, "相机");
        Intent camera = next(p);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a FileProvider URI.
        assertEquals("com.syvoza.myapplication.provider", photo.getAuthority());
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = next(p);
        // The same URI is the crop's input.
        assertEquals(photo, crop.getData());          // the crop starts from the camera's picture
        // Bytes that are not an image stand in for the crop result.
        crop(p, crop, "not a picture".getBytes("UTF-8"));

        // The upload is refused, and neither the server nor `UserInfo` records a head image.
        toast("只能上传图片");
        assertEquals("", server.user(DEMO_PHONE).headimgurl);
        assertEquals("", UserInfo.currentHeadImageUrl());
        // Only phone and nickname are filled: 2 of 7 is 28.6%, shown as 29.
        assertEquals("资料完善度29%", text(p, R.id.tv_perfect_num));
    }
}
