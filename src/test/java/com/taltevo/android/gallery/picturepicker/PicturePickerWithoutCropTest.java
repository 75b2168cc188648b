/*
 * Drives PicturePickerWithoutCrop through its two sources under Robolectric. CAMERA starts an
 * image capture whose output file lies in cache_pictures; the picker finishes OK with that path
 * only if the file exists. ALBUM starts ImageChooserActivity for one image and returns the first
 * chosen path. Both paths are also checked after the picker is re-created while its child screen
 * is open: it must not launch the child again, and the result still arrives. Every activity is
 * started through start(), so tearDown can take it through pause, stop and destroy, and the Images
 * provider supplies the gallery rows.
 */
package com.taltevo.android.gallery.picturepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerWithoutCropTest {

    /**
     * Every controller created by start() is kept here so tearDown can end its lifecycle.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Plain host activity that launches the picker, so its result flows back through
        // startActivityForResult.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up an activity from the given intent and records its controller for
     * tearDown.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> clazz, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(c);
        return c;
    }

    private PicturePickerWithoutCrop picker(PickerType type) {
        // Starts the picker for result with request code 9. The intent the host started is then
        // replayed to build the picker, so it carries the extras buildIntent set.
        host.startActivityForResult(PicturePickerWithoutCrop.buildIntent(host, type), 9);
        return start(PicturePickerWithoutCrop.class, shadowOf(host).getNextStartedActivity()).get();
    }

    /**
     * Checks that the activity is finishing, its result code, and the path extra; the path counts
     * as null when there is no result intent.
     */
    private static void assertResult(Activity a, int code, String path) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(path, data == null ? null : data.getStringExtra(PicturePickerWithoutCrop.KEY_RESULT_PATH));
    }

    @Test
    public void cameraReturnsTheCapturedFile() throws Exception {
        ActivityController<PicturePickerWithoutCrop> c =
                start(PicturePickerWithoutCrop.class, PicturePickerWithoutCrop.buildIntent(host, PickerType.CAMERA));
        // Setup alone is enough for the picker to start the capture activity.
        Intent capture = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds a file Uri whose path is where the camera is asked to write.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "taltevo/Android_Innospring/cache_pictures"),
                photo.getParentFile());

        // re-created while the camera ran: it finishes with the saved path, no second capture
        // (Android 11+ creates the output file when the intent leaves)
        assertTrue(photo.exists());
        // Re-creation stands in for the process being rebuilt while the camera runs. The picker
        // keeps the output path, starts no second capture and returns OK because the file is
        // there.
        c.recreate();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertResult(c.get(), Activity.RESULT_OK, photo.getPath());

        // the camera says OK but no file is there: the picker cancels
        // (the NPE printed here is the platform's media scan finding no MediaStore under Robolectric)
        PicturePickerWithoutCrop p = picker(PickerType.CAMERA);
        capture = shadowOf(p).getNextStartedActivity();
        // Deleting the output file simulates a camera that reports OK but wrote nothing.
        assertTrue(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete());
        // The result intent is null, so the outcome can only come from the picker checking its own
        // output file.
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        assertResult(p, Activity.RESULT_CANCELED, null);

        p = picker(PickerType.CAMERA);
        capture = shadowOf(p).getNextStartedActivity();
        photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(photo.exists());
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        assertResult(p, Activity.RESULT_OK, photo.getPath());

        p = picker(PickerType.CAMERA);
        // A cancel from the camera cancels the picker.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertResult(p, Activity.RESULT_CANCELED, null);

        // no camera app to start: the picker cancels
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        p = picker(PickerType.CAMERA);
        assertResult(p, Activity.RESULT_CANCELED, null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    /** Stands in for the device's MediaStore images. */
    public static class Images extends ContentProvider {
        /**
         * Gallery rows returned by every query, set by the test before the chooser opens; each row
         * needs one value per projection column.
         */
        static String[][] rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its column names from the caller's projection, so rows line up with
            // whatever columns the chooser asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumReturnsTheFirstChosenImage() throws Exception {
        // Two empty files in DCIM give the rows real paths.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        assertTrue(dir.mkdirs() && a.createNewFile() && b.createNewFile());
        // b is listed first and a second, so position 1 in the chooser list is a.jpg.
        Images.rows = new String[][]{{b.getPath(), "b.jpg"}, {a.getPath(), "a.jpg"}};
        // Registering under MediaStore.AUTHORITY sends the chooser's MediaStore queries to Images.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        // Reading the gallery requires READ_EXTERNAL_STORAGE, so it is granted up front.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE);

        PicturePickerWithoutCrop p = picker(PickerType.ALBUM);
        Intent choose = shadowOf(p).getNextStartedActivity();
        assertEquals(ImageChooserActivity.class.getName(), choose.getComponent().getClassName());
        // The picker asks the chooser for exactly one image.
        assertEquals(1, choose.getIntExtra("img_request_num", 0));

        ImageChooserActivity chooser = start(ImageChooserActivity.class, choose).get();
        ListView list = (ListView) chooser.findViewById(R.id.list_images);
        Button confirm = (Button) chooser.findViewById(R.id.btn_confirm);
        assertEquals(2, list.getCount());
        // Confirm stays disabled until something is checked.
        assertFalse(confirm.isEnabled());
        // Checks a.jpg (position 1) first, then tries b.jpg (position 0), which the limit of one
        // rejects.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        // one image asked: the second check is taken back with a hint
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(1));
        assertEquals("最多选择1张图片",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // The confirm label shows the chosen count against the limit, here 1 of 1.
        assertEquals("确定(1/1)", confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent files = shadowOf(chooser).getResultIntent();
        assertEquals(Arrays.asList(a.getPath()), files.getStringArrayListExtra("files"));

        // Feeds the chooser's result back to the picker as the reply to its request.
        shadowOf(p).receiveResult(choose, Activity.RESULT_OK, files);
        assertResult(p, Activity.RESULT_OK, a.getPath());

        // re-created while the chooser is open: no second chooser, and the choice still comes back
        ActivityController<PicturePickerWithoutCrop> c =
                start(PicturePickerWithoutCrop.class, PicturePickerWithoutCrop.buildIntent(host, PickerType.ALBUM));
        choose = shadowOf(c.get()).getNextStartedActivity();
        // Re-created while the chooser is open; the earlier choose intent is then delivered to the
        // new instance.
        c.recreate();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        shadowOf(c.get()).receiveResult(choose, Activity.RESULT_OK, files);
        assertResult(c.get(), Activity.RESULT_OK, a.getPath());

        // an empty choice leaves the picker open; a cancel or a reply without data cancels
        p = picker(PickerType.ALBUM);
        choose = shadowOf(p).getNextStartedActivity();
        // An OK reply with an empty list leaves the picker waiting; only the following cancel
        // finishes it.
        shadowOf(p).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", new ArrayList<String>()));
        assertFalse(p.isFinishing());
        shadowOf(p).receiveResult(choose, Activity.RESULT_CANCELED, null);
        assertResult(p, Activity.RESULT_CANCELED, null);
        p = picker(PickerType.ALBUM);
        // OK with no data intent cancels.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertResult(p, Activity.RESULT_CANCELED, null);
    }
}
