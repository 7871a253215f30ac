/*
 * Drives the invite and message-centre screens in Robolectric against the test server inherited
 * from AppTest, logging in and reaching each screen through the main drawer as a user would. The
 * invite tests start from openInvite, which returns only once the QR image is showing, and then
 * check the QR contents, saving it to a file and the gallery, the two WeChat share buttons, and
 * the invite-record list with its rewards. The message tests first seed the server with an invite
 * and a notice. They then compare the counts, the personal and system lists and the detail
 * screens, and finally the empty-state image after the notices are withdrawn. A nested shadow lets
 * file-descriptor image decoding go through a stream so that the gallery insert can run.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageDecoder;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.personal.invite.InviteActivity;
import com.syvoza.myapplication.ui.personal.invite.InviteRecordActivity;
import com.syvoza.myapplication.ui.personal.message.MessageAllActivity;
import com.syvoza.myapplication.ui.personal.message.MessageCenterActivity;
import com.syvoza.myapplication.ui.personal.message.MessageDetailActivity;
import com.syvoza.myapplication.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Jobs 41-45: invite QR code, saving it, sharing to WeChat, invite records, the message centre. */
@Config(shadows = InviteMessageTest.FileImageDecoder.class)
public class InviteMessageTest extends AppTest {

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file-descriptor source (MediaStore.insertImage(path) uses it): read it as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the native file-descriptor entry point: it wraps the descriptor in a
         * FileInputStream and hands that to the parent's stream-based nCreate, with a fresh
         * scratch buffer for each call.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    /** The drawer opens the invite screen, which loads the QR code at the path the server gives; it encodes the invite link. */
    @Test
    public void inviteQrCode() throws Exception {
        InviteActivity a = openInvite();
        assertEquals("有偿邀请", text(a, R.id.nav_title));
        // Asks the server directly for the same qrcodeSelect answer, sending the demo user's
        // token, so the test knows which image path to fetch.
        HttpURLConnection c = (HttpURLConnection) new URL(NetTool.http + "/invite/qrcodeSelect").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", server.user(DEMO_PHONE).token);
        // The \\A delimiter makes the Scanner return the whole body as a single token; the image
        // path sits at data.qrcode.
        String path = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("qrcode");
        try (InputStream in = new URL(NetTool.http + path).openStream()) {
            // The decoded text must be the invite link built from the current user id, so a code
            // for another user or a wrong link fails here.
            assertEquals(NetTool.http + "/demo/file/index.html?push=1&id=" + UserInfo.currentId(), decode(ImageIO.read(in)));
        }
    }

    /** Save asks for storage first; a denial only says so; granted, the JPEG is written and put in the gallery. */
    @Test
    public void saveQrCode() throws Exception {
        InviteActivity a = openInvite();
        click(a, R.id.tv_save);
        // confirm() accepts the dialog that the save click opens; the permission request comes
        // after it.
        confirm();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Feeding a denial back with request code 1 must produce the refusal toast.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("存储权限被拒绝，无法保存二维码", ShadowToast.getTextOfLatestToast());

        // With the permission granted, the second save goes on to write the file, as the checks
        // below show.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The first MediaStore insert is expected to get id 1, so registering a stream for that
        // URI captures the bytes written for the gallery copy.
        shadowOf(a.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        click(a, R.id.tv_save);
        confirm();
        // Saving finishes some time after the click, so the test polls for the toast that starts
        // with the saved-to prefix.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        // The prefix is six characters long, so substring(6) leaves just the absolute path of the
        // written file.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(6));
        // The file must land in the same directory as Util.getQrcodePath().
        assertEquals(Util.getQrcodePath().getParentFile(), saved.getParentFile());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show the file was
        // written as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(shadowOf(a.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + saved.getAbsolutePath(), scan.getDataString());
        // The first insert goes to external images and nothing is deleted, so the gallery entry
        // stays in place.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(shadowOf(a.getContentResolver()).getDeletedUris().isEmpty());
        // The file and the gallery copy are both decoded and must keep the 360x360 size, so
        // neither one was rescaled.
        BufferedImage file = ImageIO.read(saved), copy = ImageIO.read(new ByteArrayInputStream(gallery.toByteArray()));
        assertEquals("360x360", file.getWidth() + "x" + file.getHeight()); // the served QR code's own size
        assertEquals("360x360", copy.getWidth() + "x" + copy.getHeight());
    }

    /** Both share buttons go to the WeChat SDK, which finds no WeChat on the device. */
    @Test
    public void shareToWeChat() throws Exception {
        InviteActivity a = openInvite();
        click(a, R.id.tv_icon_weixin);
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the second assertion prove that the timeline button shows its
        // own message, instead of reading the first toast again.
        ShadowToast.reset();
        click(a, R.id.tv_icon_timeline);
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
    }

    /** A rider and a merchant register with the user as recommender: two rows with rewards, credited as type 5. */
    @Test
    public void inviteRecords() throws Exception {
        InviteActivity a = openInvite();
        // The balance is read before the two registrations so that the reward total can be checked
        // as a difference.
        double before = server.balance(DEMO_PHONE);
        // Type 2 registers a rider with no shop name and type 1 a merchant with the given shop
        // name; the rows below show the rider as 骑手 and the merchant under its shop name.
        server.registerInvited(UserInfo.currentId(), 2, "");
        server.registerInvited(UserInfo.currentId(), 1, "好运便利店");
        click(a, R.id.nav_right);
        InviteRecordActivity r = next(a, InviteRecordActivity.class);
        RecyclerView rv = r.findViewById(R.id.rv_invite);
        // The records load asynchronously; the rider is expected in row 0 and the merchant in row
        // 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("骑手 10.00元", text(holder(rv, 0), R.id.tv_name) + " " + text(holder(rv, 0), R.id.tv_money));
        assertEquals("好运便利店 20.00元", text(holder(rv, 1), R.id.tv_name) + " " + text(holder(rv, 1), R.id.tv_money));
        // Only the first ten characters, the date part, are compared, so a minute ticking over
        // between registration and the check does not matter.
        assertEquals(Util.formatTime(System.currentTimeMillis() / 1000).substring(0, 10), text(holder(rv, 0), R.id.tv_time).substring(0, 10));
        // 10.00 for the rider plus 20.00 for the merchant adds exactly 30 to the earlier balance.
        assertEquals(before + 30, server.balance(DEMO_PHONE), 0);
    }

    /** Counts, the personal and system lists, and a row's detail. */
    @Test
    public void messages() throws Exception {
        login();
        // The rider registration creates the invite-reward message and the notice adds a system
        // message, on top of those the demo user already has.
        server.registerInvited(UserInfo.currentId(), 2, "");
        server.postNotice("春节配送安排", "春节期间正常配送。");
        MainActivity m = start(MainActivity.class, new Intent());
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        click(m, R.id.btn_message);
        MessageCenterActivity c = next(m, MessageCenterActivity.class);
        // The title count is the sum of both lists, 3 personal plus 2 system making 5, so waiting
        // on it means both counts have loaded.
        waitFor(() -> text(c, R.id.nav_title).equals("消息中心（5）"));
        assertEquals("3", text(c, R.id.tv_num_personal));
        assertEquals("2", text(c, R.id.tv_num_system));

        click(c, R.id.ll_personal_msg);
        MessageAllActivity p = next(c, MessageAllActivity.class);
        assertEquals("个人消息", text(p, R.id.nav_title));
        RecyclerView rv = p.findViewById(R.id.rv_message);
        // The invite reward just created is expected as the first personal row.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("邀请奖励", text(holder(rv, 0), R.id.tv_title));
        holder(rv, 0).performClick();
        MessageDetailActivity d = next(p, MessageDetailActivity.class);
        assertEquals("个人消息", text(d, R.id.nav_title));
        assertEquals("您邀请的骑手已注册，奖励10.00元已到账。", text(d, R.id.tv_message_content));
        // The detail time is shown as yyyy-MM-dd HH:mm, without seconds.
        assertTrue(text(d, R.id.tv_message_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // The same centre instance is used again to open the system list after the personal one.
        click(c, R.id.ll_system_msg);
        MessageAllActivity s = next(c, MessageAllActivity.class);
        assertEquals("系统通告", text(s, R.id.nav_title));
        RecyclerView srv = s.findViewById(R.id.rv_message);
        waitFor(() -> srv.getAdapter().getItemCount() == 2);
        // The first system row is the notice posted above, as its detail title and content show.
        holder(srv, 0).performClick();
        MessageDetailActivity sd = next(s, MessageDetailActivity.class);
        assertEquals("系统通告", text(sd, R.id.nav_title));
        assertEquals("春节配送安排", text(sd, R.id.tv_message_title));
        assertEquals("春节期间正常配送。", text(sd, R.id.tv_message_content));
    }

    /** When the notices are withdrawn, the list shows the empty image on refresh. */
    @Test
    public void emptyMessageList() throws Exception {
        login();
        // key_message_type false opens the system-notice list, which starts with one notice here.
        MessageAllActivity s = start(MessageAllActivity.class, new Intent().putExtra("key_message_type", false));
        RecyclerView rv = s.findViewById(R.id.rv_message);
        ImageView empty = s.findViewById(R.id.iv_empty);
        // While one notice is listed, the empty image is hidden and the list is shown.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());

        server.withdrawNotices();
        ((SmartRefreshLayout) s.findViewById(R.id.refresh_layout)).autoRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        // The empty state must have an actual image set, not just a visible view with nothing in
        // it.
        assertNotNull(empty.getDrawable());
    }

    private InviteActivity openInvite() throws Exception {
        login();
        MainActivity m = start(MainActivity.class, new Intent());
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened above without animation, so the invite entry is on screen for this
        // click.
        click(m, R.id.tv_invite);
        InviteActivity a = next(m, InviteActivity.class);
        ImageView qr = a.findViewById(R.id.iv_qrcode);
        // The screen is returned only after the QR image has arrived, so every invite test starts
        // from a loaded code.
        waitFor(() -> qr.getDrawable() != null);
        return a;
    }

    private static String decode(BufferedImage img) throws Exception {
        // Reads every pixel as a packed ARGB int, row by row with the image width as the stride,
        // which is the form RGBLuminanceSource takes.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();   // some codes defeat the finder-pattern search
    }
}
