/*
 * Tests the prescription upload screen against a real FTP server started for each test on a free
 * port. Images are picked from a gallery row created in MediaStore, or returned from a camera
 * activity registered with the package manager. Upload runs in the background. The tests poll for
 * the confirmation screen, the toast or the database rows. They then compare the uploaded bytes
 * and the order rows in the JDBC database. The static prescriptions list carries the chosen image
 * between screens, so it is cleared in setUp.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.activities.OrderConfirmActivity;
import com.beltavik.plusb2b.activities.UploadPrescriptionActivity;
import com.beltavik.plusb2b.utils.AppUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Started in setUp and stopped in tearDown, one per test.
     */
    private FtpServer server;
    /**
     * A temporary directory that is the FTP user's home; it holds the orders folder the uploads
     * land in.
     */
    private File ftpHome;

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // prescriptions is static, so images from a previous test would otherwise still be listed.
        UploadPrescriptionActivity.prescriptions.clear();
        // The store's FTP server, as LoadSetupTask reads its address, login and folders
        ftpHome = Files.createTempDirectory("ftphome").toFile();
        new File(ftpHome, "orders").mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the system choose a free port; it is read back after start to build ftpUrl.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("shop");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getPath());
        // Without write permission the server would refuse to store the uploaded file.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        AppUtils.ftpUrl = "localhost:" + factory.getListener("default").getPort();
        AppUtils.ftpUid = "shop";
        AppUtils.ftpPwd = "secret";
        AppUtils.ftpDir = "orders";
        // ftpPath is the prefix expected in the order's prescpath, as in orders/ followed by the
        // order number and .jpg.
        AppUtils.ftpPath = "orders/";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        try (Stream<Path> files = Files.walk(ftpHome.toPath())) {
            // Reverse order lists a directory's files before the directory, so each directory is
            // empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Taps Gallery and returns with the image picked, as the gallery app would. */
    private static void pick(ActivityController<UploadPrescriptionActivity> controller, Uri picked) {
        UploadPrescriptionActivity activity = controller.get();
        activity.findViewById(R.id.btngallary).performClick();
        Intent pickIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // As on a device, the picker covers the screen. The activity is paused and stopped before
        // the result arrives and restarted and resumed afterwards.
        controller.pause().stop();
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.restart().resume();
    }

    /** A photo with these bytes in the device's gallery. */
    private static Uri galleryImage(byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "rx.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column gives the file path MediaStore assigned to the new row. Writing the
        // bytes there makes opening the Uri return them.
        try (Cursor row = resolver.query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        }
        return image;
    }

    /** A value of the stand-in that a task may still be writing: null until it is there. */
    private static String value(String sql, String arg) {
        try {
            return TestSupport.value(sql, arg);
        } catch (Exception e) {
            // The checked exception is wrapped so the call can be used inside an await condition.
            throw new AssertionError(e);
        }
    }

    @Test
    public void uploadsThePickedImageAndRecordsTheOrder() throws Exception {
        // The exact bytes are later compared with the file that reaches the FTP server.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Uri image = galleryImage(bytes);
        ActivityController<UploadPrescriptionActivity> controller = Robolectric.buildActivity(UploadPrescriptionActivity.class).setup();
        UploadPrescriptionActivity activity = controller.get();
        RecyclerView images = activity.findViewById(R.id.rv_uplosdps);

        pick(controller, image);
        // The picked image is shown after a background load, so the test waits for its row.
        TestSupport.await(() -> images.getChildCount() == 1);
        assertEquals("1", ((TextView) activity.findViewById(R.id.txtView_cart)).getText().toString());
        activity.findViewById(R.id.btngallary).performClick();
        // Only one prescription can be selected at a time; a second Gallery tap is refused with
        // this toast.
        assertEquals("Prescription already Selected", ShadowToast.getTextOfLatestToast());
        images.getChildAt(0).findViewById(R.id.btnclose).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoImage).getVisibility());
        // Closing the image empties the list and the badge, and shows the no-image view.
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtView_cart)).getText().toString());

        pick(controller, image);
        // View_cart starts the upload; the confirmation screen is only started after the transfer,
        // so the test polls for it.
        activity.findViewById(R.id.View_cart).performClick();
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        String orderNo = confirm.getStringExtra("OrderNo");
        // The file is named after the order number passed to the confirmation screen, inside the
        // ftpDir folder.
        assertArrayEquals(bytes, Files.readAllBytes(new File(ftpHome, "orders/" + orderNo + ".jpg").toPath()));
        // the order is recorded behind the confirmation screen
        TestSupport.await(() -> value("select custid from RR where reportid = ?", "T41#" + orderNo) != null);
        assertEquals("orders/" + orderNo + ".jpg", TestSupport.value("select prescpath from T41 where FIELD01 = ? and DTYPE = 'P'", orderNo));
        assertEquals("PL01", TestSupport.value("select custid from RR where reportid = ?", "T41#" + orderNo));
    }

    /** An upload the FTP server refuses (wrong password) is reported; no order is recorded and the image stays. */
    @Test
    public void refusedUploadRecordsNoOrder() throws Exception {
        // The server rejects the login, so the upload fails before any file is stored.
        AppUtils.ftpPwd = "wrong";
        ActivityController<UploadPrescriptionActivity> controller = Robolectric.buildActivity(UploadPrescriptionActivity.class).setup();
        pick(controller, galleryImage(new byte[]{1, 2, 3}));
        controller.get().findViewById(R.id.View_cart).performClick();
        // The toast comes from the background upload, so it is polled for rather than read at
        // once.
        TestSupport.await(() -> "Unable To Upload Image".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The image stays selected for another try, and T41 has no row.
        assertEquals(1, UploadPrescriptionActivity.prescriptions.size());
        assertEquals("0", TestSupport.value("select count(*) from T41"));
    }

    /** The camera shot's path outlives the screen being recreated while the camera app is open. */
    @Test
    public void cameraShotSurvivesRecreation() {
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, so the
        // capture intent resolves to a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Pictures is created before its parent is made the external root, so the shot's file lies
        // under the directory the provider shares.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath()); // the root the file provider shares

        ActivityController<UploadPrescriptionActivity> controller = Robolectric.buildActivity(UploadPrescriptionActivity.class).setup();
        controller.get().findViewById(R.id.btncamera).performClick();
        Intent shot = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // recreate destroys the activity and builds a new one while the camera result is still
        // outstanding.
        controller.recreate();
        // The result carries no data intent, so the recorded path can only come from what was kept
        // before the recreation.
        shadowOf(controller.get()).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(1, UploadPrescriptionActivity.prescriptions.size());
        assertTrue(UploadPrescriptionActivity.prescriptions.get(0).value.endsWith(".jpg"));
    }
}
