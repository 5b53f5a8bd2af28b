/*
 * Drives guardian management end to end through the real screens under Robolectric, against a
 * platform that JobTestSupport starts before every test and stops after it. Each test reaches the
 * guardian list the way a user does: login opens Main, Main's head image opens Accounts, and
 * Accounts' grant row opens the list, whose adapter is polled until it holds the expected number
 * of rows. The accounts field keeps that Accounts screen, so later openList calls in the same test
 * reuse it instead of logging in again. Tests that log in with another account set the field
 * themselves first. Changes are checked on screen and also in GuardianDaoImpl or the cached app
 * config. The photo test registers a stub media provider whose static picked path it shares with
 * the test.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.impl.GuardianDaoImpl;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

// The guardian jobs, then their rules: login -> Main's head image -> Accounts' grant row -> the guardian list.
@RunWith(RobolectricTestRunner.class)
public class GuardianJobTest {
    /**
     * Null in each new test instance, because JUnit creates one per test. It is set by the first
     * openList, or by a test that logs in with its own account before calling openList, and every
     * later openList in that test taps this same screen.
     */
    private Activity accounts;

    @Before
    public void platform() throws Exception {
        // Null starts the platform with its default seed;
        // firstGuardianMustBeThisPhonesNumberAndBecomesMain stops it and starts it again with a
        // seed file of its own.
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, passing or failing, so the platform started in platform() never
        // outlives its test.
        JobTestSupport.stopPlatform();
    }

    // Opens the list as a user does (logged in, if not yet, as the seed's main guardian) and waits for its rows.
    private GuardianListActivity openList(final int rows) throws Exception {
        // Logs in only on the first call; after that the cached Accounts screen is tapped again.
        if (accounts == null) accounts = accounts(JobTestSupport.login());
        // Every call opens a new list screen that loads the platform's current guardians, so a
        // list opened after an add, rename or delete shows the result while older list screens
        // stay as they were.
        accounts.findViewById(R.id.activity_set_grant).performClick();
        final GuardianListActivity list = JobTestSupport.next(accounts, GuardianListActivity.class);
        // The count must match exactly, so openList(3) after an add passes only once the new
        // guardian is listed, and openList(1) after a delete passes only once the deleted one is
        // gone. The label names what was awaited.
        JobTestSupport.waitFor(rows + " guardians", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) list.findViewById(R.id.activity_guardian_list)).getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static Activity accounts(Main main) throws Exception {
        // The same path as LoginJobTest.accounts; the head image on Main is the way into Accounts.
        main.findViewById(R.id.pupil_head_img).performClick();
        return JobTestSupport.next(main, Accounts.class);
    }

    private static GuardianEntity item(Activity list, int i) {
        // The adapter's items are GuardianEntity objects, so tests can read stored fields such as
        // the phone number or head URL that the row itself may not show.
        return (GuardianEntity) ((ListView) list.findViewById(R.id.activity_guardian_list)).getAdapter().getItem(i);
    }

    // The nickname a row shows.
    private static String shown(Activity list, int i) {
        ListView view = (ListView) list.findViewById(R.id.activity_guardian_list);
        // Passing a null convertView makes the adapter build a fresh row for position i, so the
        // nickname is read from what the adapter binds, whether or not that row is laid out on
        // screen.
        View row = view.getAdapter().getView(i, null, view);
        return ((TextView) row.findViewById(R.id.activity_set_guardian_nickname_item)).getText().toString();
    }

    private static GuardianDetailActivity openDetail(GuardianListActivity list, int i) throws Exception {
        ((ListView) list.findViewById(R.id.activity_guardian_list)).performItemClick(null, i, i);
        return JobTestSupport.next(list, GuardianDetailActivity.class);
    }

    /**
     * Adding, renaming and deleting screens finish themselves once the platform has accepted the
     * change, so waiting for isFinishing is waiting for the job to complete.
     */
    private static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // Taps the head bar's button and returns the toast it shows.
    private static String submit(Activity screen) {
        // Clearing the recorded toasts first means the text returned can only come from this tap,
        // not from an earlier refusal on the same screen.
        ShadowToast.reset();
        screen.findViewById(R.id.headBar_operation).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listShowsTheDevicesGuardiansMainFirst() throws Exception {
        // The default seed's device has two guardians: row 0 is the main guardian, shown by
        // nickname, and row 1 is the deputy, checked by phone.
        GuardianListActivity list = openList(2);
        assertEquals("Son", shown(list, 0));
        assertEquals("13900139002", item(list, 1).getPhone());
    }

    @Test
    public void addGuardian() throws Exception {
        GuardianListActivity list = openList(2);
        list.findViewById(R.id.activity_set_add_guardian).performClick();
        SetGuardianActivity add = JobTestSupport.next(list, SetGuardianActivity.class);
        type(add, R.id.activity_set_guardian_edit, "13700137000");
        type(add, R.id.activity_set_nickname_edit, "Nephew");
        add.findViewById(R.id.headBar_operation).performClick();
        // The add screen closes only after a successful save, so once it finishes the new guardian
        // must be on the platform.
        JobTestSupport.waitFor("the guardian added", finished(add));
        list = openList(3);
        assertEquals("Son", shown(list, 0));
        // Nephew at index 1 means a new guardian is listed directly after the main one, ahead of
        // the deputy that was at index 1 before.
        assertEquals("Nephew", shown(list, 1));
    }

    // The device's media store: a camera file scans as itself, a gallery pick resolves to `picked`.
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can set it before the gallery pick, while the provider instance is
         * one that Robolectric creates. The query answer returns this path.
         */
        static String picked;

        /**
         * Returns the file Uri of the path passed as arg under EXTRA_STREAM, so any path handed in
         * comes back as a file Uri of itself.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs as many values as there are columns, so this answers
            // single-column queries only. Whatever that column is, its one row holds picked,
            // whatever the Uri or selection was.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        /**
         * Returning true lets the provider register. The other methods are never needed by these
         * tests and answer with nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String output(Intent intent) {
        // Both the camera intent and the crop intent carry the file they expect their result
        // written to under EXTRA_OUTPUT; the test writes that file itself, standing in for the
        // other app.
        return ((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    private static void write(String path, byte... data) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    // Taps the head image and a source in the photo popup; returns what the screen starts for it.
    private static Intent chooseSource(Activity detail, int source) {
        detail.findViewById(R.id.RL_head_image).performClick();
        // The head image opens a popup window rather than a dialog, so it is reached through the
        // application's latest popup, and the tapped view picks camera or gallery.
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
        // Runs the work the click posted to the main looper, so the request it starts has been
        // recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    // Answers the crop of the source with an image, waits for its upload, and checks the platform lists and serves it.
    private void cropAndUpload(Activity detail, String source, byte[] image) throws Exception {
        // Records the deputy's head URL first, because the upload counts as done only when the
        // stored URL is non-empty and differs from it. On the gallery pass, before is the URL the
        // camera pass uploaded, so that pass waits for yet another URL.
        final String before = GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900139002").getHeadUrl();
        // After the source's result, the next request the screen starts is the crop, and its data
        // must be the source file's path.
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(source, crop.getData().getPath());
        // Writing the image to the crop's output file and then answering RESULT_OK with no data
        // stands in for the crop app saving its result there.
        write(output(crop), image);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
        JobTestSupport.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                String url = GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900139002").getHeadUrl();
                return url != null && !url.isEmpty() && !url.equals(before);
            }
        });
        // A freshly opened list must show the same head URL that GuardianDaoImpl stores for the
        // deputy, at row 1.
        String url = item(openList(2), 1).getHeadUrl();
        assertEquals(GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900139002").getHeadUrl(), url);
        InputStream in = new URL(url).openStream();
        // One read of up to 16 bytes, of which only the first image.length are compared. For
        // example, with {1, 2, 3} bytes 0 to 2 of what the platform serves must be 1, 2 and 3.
        byte[] served = new byte[16];
        in.read(served);
        in.close();
        assertArrayEquals(image, Arrays.copyOf(served, image.length));
    }

    @Test
    public void headImageFromCameraAndGallery() throws Exception {
        // Set before the detail screen opens, so any storage-state check the photo flow makes
        // finds the storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the stub under the authority media, which the gallery answer's content Uri
        // below names.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Row 1 is the deputy, the guardian whose head URL cropAndUpload follows by phone number.
        GuardianDetailActivity detail = openDetail(openList(2), 1);
        Intent camera = chooseSource(detail, R.id.image_source_camera);
        // The camera's single byte differs from the cropped image, so the served bytes prove the
        // crop result, not the raw photo, was uploaded.
        write(output(camera), (byte) 9);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        // For a camera photo, the crop's source is the camera's own output file.
        cropAndUpload(detail, output(camera), new byte[]{1, 2, 3});

        // A file in the app's cache directory plays the picked gallery image; it must exist before
        // the crop reads it.
        MediaStoreProvider.picked = new File(detail.getCacheDir(), "picked.jpg").getPath();
        write(MediaStoreProvider.picked, (byte) 8);
        Intent gallery = chooseSource(detail, R.id.image_source_lib);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The stub's query ignores the Uri, so this content Uri resolves to picked whatever its
        // path.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/x/7")));
        // For a gallery pick, the crop's source is the path the media query returned, not the
        // content Uri.
        cropAndUpload(detail, MediaStoreProvider.picked, new byte[]{4, 5});
    }

    @Test
    public void renameGuardian() throws Exception {
        GuardianDetailActivity detail = openDetail(openList(2), 1);
        detail.findViewById(R.id.RL_nickname).performClick();
        SetGuardianNicknameActivity rename = JobTestSupport.next(detail, SetGuardianNicknameActivity.class);
        type(rename, R.id.activity_set_nickname_edit, "Girl");
        rename.findViewById(R.id.headBar_operation).performClick();
        JobTestSupport.waitFor("the rename", finished(rename));
        // The open detail screen shows the new nickname without being reopened, and a fresh list
        // shows it as well.
        assertEquals("Girl", ((TextView) detail.findViewById(R.id.nickname_hint)).getText().toString());
        assertEquals("Girl", shown(openList(2), 1));
    }

    @Test
    public void deleteGuardian() throws Exception {
        GuardianDetailActivity detail = openDetail(openList(2), 1);
        detail.findViewById(R.id.BT_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        // The detail screen closes itself after a confirmed delete, which marks the delete as
        // done.
        JobTestSupport.waitFor("the delete", finished(detail));
        assertEquals("Son", shown(openList(1), 0));
        // the cached config (what commands are checked against) drops the deleted guardian too
        assertEquals(1, GalbsAllData.getAppConfig().guardianItems.size());
        // The main guardian's entry is the one left in the cached config.
        assertEquals("13900139001", GalbsAllData.getAppConfig().guardianItems.get(0).guardian);
    }

    // The rules these jobs rest on: what adding, renaming and deleting refuse, and who may do them.

    @Test
    public void addRefusesEmptyPhoneDuplicateAndEmptyNickname() throws Exception {
        GuardianListActivity list = openList(2);
        list.findViewById(R.id.activity_set_add_guardian).performClick();
        SetGuardianActivity add = JobTestSupport.next(list, SetGuardianActivity.class);
        type(add, R.id.activity_set_nickname_edit, "Nephew");
        // The nickname is filled, so this refusal can only concern the empty phone number.
        assertEquals(add.getString(R.string.input_phone_number_not_empty), submit(add));
        type(add, R.id.activity_set_guardian_edit, "13900139002");
        // The number entered belongs to the seed's deputy, so it is refused as already present.
        assertEquals(add.getString(R.string.input_phone_number_exist), submit(add));
        type(add, R.id.activity_set_guardian_edit, "13700137000");
        type(add, R.id.activity_set_nickname_edit, "");
        // With a new, valid number, clearing the nickname leaves only the empty nickname to
        // refuse.
        assertEquals(add.getString(R.string.input_nickname_not_empty), submit(add));
        // None of the refusals closes the screen, and the list opened next must still hold exactly
        // the two seeded guardians.
        assertFalse(add.isFinishing());
        openList(2);
    }

    @Test
    public void firstGuardianMustBeThisPhonesNumberAndBecomesMain() throws Exception {
        JobTestSupport.stopPlatform();
        // This seed's device has no guardians yet, as openList(0) below confirms.
        JobTestSupport.startPlatform(new File(getClass().getResource("/guardian-seed.json").toURI()).getPath());
        // The handset's own number is set to the seed guardian's number; the first guardian is
        // checked against it.
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        // Logs in with a different account and stores its Accounts screen, so openList does not
        // fall back to the default login.
        accounts = accounts(JobTestSupport.next(JobTestSupport.typeLogin("13800000009", "123456"), Main.class));
        GuardianListActivity list = openList(0);
        list.findViewById(R.id.activity_set_add_guardian).performClick();
        SetGuardianActivity add = JobTestSupport.next(list, SetGuardianActivity.class);
        type(add, R.id.activity_set_guardian_edit, "13700137000");
        type(add, R.id.activity_set_nickname_edit, "Me");
        // Any number other than the handset's own is refused for the first guardian.
        assertEquals(add.getString(R.string.input_my_phone_number), submit(add));
        type(add, R.id.activity_set_guardian_edit, JobTestSupport.GUARDIAN);
        submit(add);
        JobTestSupport.waitFor("the first guardian", finished(add));
        // The first guardian added is stored as main, and the app's settings record the logged-in
        // user as main guardian.
        assertEquals(1, item(openList(1), 0).getIsMain());
        assertTrue(AppSettings.getInstance().isMainGuardian());
    }

    @Test
    public void mainGuardianGoesLastAndANicknameMustChange() throws Exception {
        // Row 0 is the main guardian.
        GuardianDetailActivity detail = openDetail(openList(2), 0);
        detail.findViewById(R.id.BT_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        // The toast comes only after the confirm button, and the main guardian is kept while a
        // deputy remains.
        assertEquals(detail.getString(R.string.please_delete_deputy_guardian), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.RL_nickname).performClick();
        SetGuardianNicknameActivity rename = JobTestSupport.next(detail, SetGuardianNicknameActivity.class);
        type(rename, R.id.activity_set_nickname_edit, "");
        assertEquals(rename.getString(R.string.input_nickname_not_empty), submit(rename));
        type(rename, R.id.activity_set_nickname_edit, "Son");
        // Son is the main guardian's current nickname, so submitting it again unchanged is
        // refused.
        assertEquals(rename.getString(R.string.input_nickname_exist), submit(rename));
        assertFalse(rename.isFinishing());
        // After both refusals the list still shows the old nickname.
        assertEquals("Son", shown(openList(2), 0));
    }

    @Test
    public void aDeputyGuardianMayNeitherDeleteNorRename() throws Exception {
        // Sets the handset's number to the deputy's, and the login below stores its Accounts
        // screen before openList runs.
        JobTestSupport.handset("13900139002");
        accounts = accounts(JobTestSupport.next(JobTestSupport.typeLogin("13800138001", "123456"), Main.class));
        GuardianDetailActivity detail = openDetail(openList(2), 1);
        // For a deputy, the delete button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.BT_del).getVisibility());
        detail.findViewById(R.id.RL_nickname).performClick();
        // Tapping the nickname starts no screen, so a deputy cannot reach the rename screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
