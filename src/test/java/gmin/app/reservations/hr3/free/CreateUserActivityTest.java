/*
 * Exercises the customer form's photo strip and the way a passed name fills its fields. The first
 * test replaces the AsyncTask executor with a list, so loader work queued by CreateUserActivity
 * only runs when runBackground starts it on another thread and then drains the main looper. This
 * lets the test place camera results and loader completion in the order they can take on a device.
 * It fakes an installed camera app and takes three pictures by writing a JPEG to the form's
 * photoPath, comparing the photos stored by PhotoDao with the thumbnails shown after each one. It
 * then titles, shares and deletes a photo through PhotoViewAct and EditDescrTextAct. The second
 * test runs tasks inline and checks where a passed name lands.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.PhotoDao;
import widget.PhotoThumbView;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    /**
     * Tasks handed to the overridden executor wait here until runBackground runs them.
     */
    private final List<Runnable> background = new ArrayList<>();

    /** Runs the queued background work on its own thread once the main thread's step is done, as on Android. */
    private void runBackground() throws InterruptedException {
        // Each task is started on its own thread and joined before the next, so queued tasks run
        // one at a time in queue order and never on the main thread.
        for (Runnable r : background) {
            Thread t = new Thread(r);
            t.start();
            t.join();
        }
        // Clearing after the run keeps any task from running twice.
        background.clear();
        // Delivers the results the tasks posted back to the main looper, such as loader callbacks
        // that update the strip.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The strip shows each of the customer's photos once, in their order. */
    private static void assertOneThumbnailEach(LinearLayout thumbs, List<EmployeeRecord> photos) {
        List<Long> shown = new ArrayList<>(), stored = new ArrayList<>();
        // Comparing the ordered id lists checks the number of thumbnails, that none is repeated,
        // and their order all at once.
        for (int i = 0; i < thumbs.getChildCount(); i++) shown.add(((PhotoThumbView) thumbs.getChildAt(i)).recordId);
        for (EmployeeRecord p : photos) stored.add(p.getId());
        assertEquals(stored, shown);
    }

    @Test
    public void photosFromTheCameraAreStoredShownOnceDescribedAndDeleted() throws Exception {   // J19
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        // background::add serves as the executor, so every AsyncTask is only queued.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The camera permission is granted beforehand, so the form can start the capture intent
        // without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the package manager report an
        // app that can take pictures.
        ResolveInfo camera = new ResolveInfo();   // a camera app is installed
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "cam";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "cam";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<CreateUserActivity> ctl = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(ctx, CreateUserActivity.class).putExtra("user_db_id", 1L)).setup();
        CreateUserActivity form = ctl.get();
        // Lets the form's first photo load finish before the first shot.
        runBackground();
        LinearLayout thumbs = form.findViewById(R.id.photo_list);
        ArrayList<EmployeeRecord> photos = null;
        for (int n = 1; n <= 3; n++) {   // photos taken in a row
            form.findViewById(R.id.add_photo_btn).performClick();
            IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

            ctl.pause().stop();   // the camera writes the picture to the file behind the URI it was given
            // The form hands the camera a content URI, not a file path.
            assertEquals("content", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
            // Writes a 400 by 300 JPEG at quality 90 to photoPath, standing in for what the camera
            // app stores.
            try (OutputStream o = new FileOutputStream(form.photoPath)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            ctl.restart();   // onRestart, onStart, then the result, then onResume
            runBackground();   // onStart's loader may finish before the result comes
            // RESULT_OK with no data intent; the picture exists only in the file that was written.
            shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
            ctl.resume();
            runBackground();

            photos = PhotoDao.findPhotos(1, ctx, db);
            // After shot n exactly n photos are stored, and each is shown once.
            assertEquals(n, photos.size());
            assertOneThumbnailEach(thumbs, photos);
        }

        thumbs.getChildAt(0).performClick();   // view the photo, then edit its title
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a thumbnail starts PhotoViewAct for a result.
        IntentForResult view = shadowOf(form).getNextStartedActivityForResult();
        PhotoViewAct photo = Robolectric.buildActivity(PhotoViewAct.class, view.intent).setup().get();
        photo.findViewById(R.id.edit_btn).performClick();
        IntentForResult edit = shadowOf(photo).getNextStartedActivityForResult();
        EditDescrTextAct descr = Robolectric.buildActivity(EditDescrTextAct.class, edit.intent).setup().get();
        ((EditText) descr.findViewById(R.id.title_etv)).setText("Before");
        descr.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(descr).getResultCode());
        // The editor's result intent is handed to the photo view, which must show the new title.
        shadowOf(photo).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(descr).getResultIntent());
        assertEquals("Before", ((TextView) photo.findViewById(R.id.title_tv)).getText().toString());

        photo.findViewById(R.id.file_btn).performClick();   // the file menu shares the photo
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        // The share intent is wrapped under EXTRA_INTENT, and the shared stream must be a content
        // URI.
        Intent share = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content", share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getScheme());
        photo.findViewById(R.id.file_btn).performClick();   // then deletes it
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        // Delete asks for confirmation; OK confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        photos = PhotoDao.findPhotos(1, ctx, db);
        // Three photos minus the deleted one.
        assertEquals(2, photos.size());

        ctl.pause().stop();   // back from the photo view
        ctl.restart();
        runBackground();
        // The photo view's result reaches the form after its restart, and the strip must then
        // match the two remaining photos.
        shadowOf(form).receiveResult(view.intent, Activity.RESULT_OK, null);
        ctl.resume();
        runBackground();
        assertOneThumbnailEach(thumbs, photos);
    }

    @Test
    public void nameTypedInTheAppointmentGoesToTheNameFieldOnly() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        // Runs each task at once on the calling thread, so the form is fully loaded when setup()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CreateUserActivity form = Robolectric.buildActivity(CreateUserActivity.class, new Intent(ctx, CreateUserActivity.class)
                .putExtra("user_db_id", -1L).putExtra(ctx.getString(R.string.tc_user_name), "Zed")).setup().get();
        // The passed name fills only the name field; the first-name field stays empty.
        assertEquals("", ((EditText) form.findViewById(R.id.first_name)).getText().toString());
        assertEquals("Zed", ((EditText) form.findViewById(R.id.name)).getText().toString());
    }
}
