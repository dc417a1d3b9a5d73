/*
 * Tests the personal data screen under Robolectric against the test server, with a fresh user made
 * before each test. Profile fields are set through the server's edit endpoint before the screen is
 * built, then read back from its text views. Sex changes and the portrait upload are checked by
 * polling the server's profile. The portrait test registers the Gallery provider under both the
 * documents and MediaStore authorities, so the picked document resolves to a real PNG file. It
 * then runs uCrop's activity and hands the result back to the screen.
 */
package net.fennotra.activities;

import static net.fennotra.TestSupport.post;
import static net.fennotra.TestSupport.profile;
import static net.fennotra.TestSupport.waitFor;
import static net.fennotra.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.fennotra.R;
import net.fennotra.TestSupport;
import net.fennotra.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {

    private PersonalDataActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.newUser();
    }

    private void edit(String field, String value) {
        // Edits one profile field on the server, so the screen loads the new value when it is
        // built.
        post("userCenter/editMe.action", "access_token", SPUtils.getToken(), "field", field, "value", value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndSavesTheSexChoice() {
        edit("username", "李雷");
        edit("personSignature", "好好学习");
        // The birthday is sent as seconds since the epoch, and the screen formats it as year,
        // month and day text.
        edit("birthday", "946728000");
        edit("address", "北京市北京市东城区");
        edit("school", "北京大学");
        String phone = profile().get("phone").getAsString();
        activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> text(R.id.tv_nickname).equals("李雷"));
        assertEquals("好好学习", text(R.id.tv_person_signature));
        assertEquals("2000年1月1", text(R.id.tv_birthday));
        assertEquals(phone, text(R.id.tv_telphone));
        assertEquals("北京市北京市东城区", text(R.id.tv_adress));
        assertEquals("北京大学", text(R.id.tv_school));
        // Male is checked for a user whose sex was never edited.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_male)).isChecked());

        activity.findViewById(R.id.rb_female).performClick();
        // Each click saves the choice on the server, and the poll reads it back.
        waitFor(() -> profile().get("sex").getAsString().equals("female"));
        activity.findViewById(R.id.rb_male).performClick();
        waitFor(() -> profile().get("sex").getAsString().equals("male"));
    }

    @Test
    public void unsetFieldsShowTheMarkerAndTheMarkerNameShowsEmpty() {
        // A nickname equal to the unset marker text shows as empty, while the other unset fields
        // show the marker.
        edit("username", "未设置");
        edit("sex", "female");
        activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // Waits for the last field to be filled, so the other fields are ready too.
        waitFor(() -> text(R.id.tv_school).equals("未设置"));
        assertEquals("", text(R.id.tv_nickname));
        assertEquals("未设置", text(R.id.tv_person_signature));
        assertEquals("未设置", text(R.id.tv_birthday));
        assertEquals("未设置", text(R.id.tv_adress));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_female)).isChecked());
    }

    @Test
    public void aProfileWithoutAUserShowsADataError() {
        activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // Waits for the first reply to fill the phone, so the message sent below is handled after
        // it.
        waitFor(() -> !text(R.id.tv_telphone).isEmpty());
        Handler replies = ReflectionHelpers.getField(activity, "mHandler");
        // A successful reply whose data array is empty must lead to the data error toast.
        replies.obtainMessage(2, "{\"success\":true,\"data\":[]}").sendToTarget();
        waitForToast("数据出错");
    }

    @Test
    public void pickedPortraitIsCroppedUploadedAndServedBack() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/pick.png");
        picture.getParentFile().mkdirs();
        // An 800 by 400 image, so the square 300 by 300 upload checked below comes from the crop.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The provider reads this static path when it answers the MediaStore query.
        Gallery.path = picture.getPath();
        // Both authorities are served by Gallery: the document lookup and then the image lookup by
        // id.
        Robolectric.setupContentProvider(Gallery.class, "com.android.providers.media.documents");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        String before = profile().get("portrait").getAsString();

        activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        activity.findViewById(R.id.layout_head).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0x4008, pick.requestCode);
        // %3A is an encoded colon, so the document id in this URI is image:7, matching Gallery's
        // row.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // Hands the pick result back as the system would, which makes the screen start the crop.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Runs uCrop's own activity on the crop intent, then passes its result code and intent
        // back to the screen.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload is done once the server's portrait path changes.
        waitFor(() -> !profile().get("portrait").getAsString().equals(before));
        byte[] served;
        try (InputStream in = new URL("http://www.portal.example:88/" + profile().get("portrait").getAsString()).openStream()) {
            served = in.readAllBytes();
        }
        // The served bytes must match the cropped file the screen left in its cache directory,
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(activity.getCacheDir(), "cacheImage.png").toPath()), served);
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(served));
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    /**
     * The gallery as the pick sees it: the picked document's id is "image:7", and MediaStore has the
     * file of image 7.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is queried. It is the file returned for image 7.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query without a selection is the document lookup and returns one document id. A
            // query with a selection is the lookup by id.
            if (selection == null) {
                MatrixCursor document = new MatrixCursor(new String[]{"document_id"});
                document.addRow(new Object[]{"image:7"});
                return document;
            }
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Any id other than 7 gets an empty cursor.
            if ("7".equals(args[0])) {
                images.addRow(new Object[]{"7", path});
            }
            return images;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
