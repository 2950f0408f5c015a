/*
 * Opens the carousel the way a user would and checks playback, favourites, the banner and each
 * option of the download dialog. Robolectric shadows stand in for the device: the media player,
 * the app-op for writing settings, permission grants, started intents and their results, and, in
 * one test, a contacts provider. Helpers always act on the centred item and idle the main looper
 * first, so pending scroll and bind work has finished before a view is read.
 */
package com.elvorio.iphoneringtone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.database.SQLiteHelper;
import com.elvorio.iphoneringtone.model.RingtoneModel;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingtoneCarousalActivityTest {
    /**
     * Tests read its package-visible fields dsvRingtone, ringtoneModels and mediaPlayer directly.
     */
    RingtoneCarousalActivity carousel;

    /** Stands in for the device's contacts: contact 7 with phone row 42, and the last update it was sent. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Hold only the most recent update's values and target, because each update call
         * overwrites them.
         */
        ContentValues updated;
        Uri updatedUri;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the requested columns, and RowBuilder.add by name skips any
            // column not in the projection, so this one row answers any query whatever its
            // columns, uri or selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Phone._ID, "42").add(Phone.CONTACT_ID, "7").add(Phone.DISPLAY_NAME, "Ann").add(Phone.HAS_PHONE_NUMBER, 1);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            updatedUri = uri;
            updated = values;
            return 1;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the carousel the way the app does: a tap on the third row of Top. */
    @Before
    public void setUp() {
        // The shadow player needs media info for every source it is given; here each source lasts
        // 2000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rvRingtoneList);
        // The tap's intent is recorded by the shadow instead of launched, and building the
        // carousel from it hands the activity exactly the extras the list sent. Position 2 must
        // already be laid out, or the holder lookup returns null.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        carousel = Robolectric.buildActivity(RingtoneCarousalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View centred(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // getCurrentItem is the centred position, and the idle above lets a pending scroll settle
        // so its holder exists.
        return carousel.dsvRingtone.findViewHolderForAdapterPosition(carousel.dsvRingtone.getCurrentItem()).itemView.findViewById(id);
    }

    RingtoneModel centredTone() {
        return carousel.ringtoneModels.get(carousel.dsvRingtone.getCurrentItem());
    }

    void chooseOption(int id) {
        // Opens the download dialog from the centred item, then taps the option with the given id
        // in the newest dialog.
        centred(R.id.txtDownload).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the user chose on the system's screen for writing settings. */
    void allowWriteSettings(int mode) {
        // MODE_ERRORED stands for a refusal and MODE_ALLOWED for a grant; the tests rely on this
        // mode to decide whether the app may write settings.
        shadowOf(carousel.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), carousel.getPackageName(), mode);
    }

    /** Answers the app's last permission request with every permission granted. */
    void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(carousel).getLastRequestedPermission();
        // Granting through the shadow first means later permission checks agree with the results
        // handed to the callback.
        shadowOf(carousel.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        carousel.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void opensOnTheTappedTonePlayingAndUpClosesIt() {
        assertEquals("Iphone Ringtone", carousel.getSupportActionBar().getTitle());
        assertEquals(2, carousel.dsvRingtone.getCurrentItem());
        assertEquals(carousel.ringtoneModels.get(2).getName(), ((TextView) centred(R.id.txtName)).getText().toString());
        assertTrue(carousel.mediaPlayer.isPlaying());
        assertEquals("Stop", ((TextView) centred(R.id.txtPlay)).getText().toString());

        Toolbar toolbar = carousel.findViewById(R.id.toolbar);
        // The up control has no id, so it is found by type, and every ImageButton child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(carousel.isFinishing());
    }

    @Test
    public void movingToAnotherItemPlaysItAndEveryFifthAsksForAnInterstitial() {
        // Clearing the log drops the banner failure logged during setup, so entry 0 below belongs
        // to the interstitial.
        ShadowLog.clear();
        MediaPlayer first = carousel.mediaPlayer;
        // The first player is stopped by hand, yet moving to another item must still release it,
        // which the END state shows.
        first.stop();
        carousel.dsvRingtone.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, carousel.dsvRingtone.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(carousel.mediaPlayer.isPlaying());
        assertEquals("Stop", ((TextView) centred(R.id.txtPlay)).getText().toString());
        // No ad service can be reached under the test host, so this logged failure is the sign
        // that the move to position 5 requested an interstitial.
        assertEquals("Interstitial ad failed to load: No ad service can be reached",
                ShadowLog.getLogsForTag("FacebookAd").get(0).msg);
    }

    @Test
    public void itemControlsPauseAndToggleTheFavourite() {
        MediaPlayer paused = carousel.mediaPlayer;
        // The first tap pauses the same player object rather than replacing it, and the second
        // releases it and starts a new one labelled Stop.
        centred(R.id.txtPlay).performClick();
        assertFalse(paused.isPlaying());
        assertEquals("Play", ((TextView) centred(R.id.txtPlay)).getText().toString());
        centred(R.id.txtPlay).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals("Stop", ((TextView) centred(R.id.txtPlay)).getText().toString());

        // A separate connection sees the activity's writes, so the table can be checked after each
        // toggle.
        SQLiteHelper db = new SQLiteHelper(carousel);
        db.open();
        centred(R.id.txtLike).performClick();
        assertEquals("Added as Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isFavourite(centredTone()));
        centred(R.id.txtLike).performClick();
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavourite(centredTone()));
        db.close();
    }

    @Test
    public void bannerSitsInItsContainerLeavingRoomForTheCarouselAndItsLoadFails() {
        LinearLayout container = carousel.findViewById(R.id.banner_container);
        // The AdView must be the container's first child, and a positive carousel height shows the
        // banner left room for it.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(carousel.dsvRingtone.getHeight() > 0);
        assertTrue(ShadowLog.getLogsForTag("FacebookAd").get(0).msg.startsWith("Banner ad failed to load: "));
    }

    @Test
    public void setsEachDefaultToneOnlyWhereSettingsMayBeWritten() {
        // With writing refused, choosing Ringtone opens the system screen for allowing it and
        // leaves the default ringtone unset.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        chooseOption(R.id.txtRingtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(carousel).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(carousel, RingtoneManager.TYPE_RINGTONE));

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Flat pairs: each even index holds a dialog option id and the next index the
        // RingtoneManager type that option must set; for example, i = 2 checks txtNotification
        // against TYPE_NOTIFICATION.
        int[] optionTypes = {R.id.txtRingtone, RingtoneManager.TYPE_RINGTONE, R.id.txtNotification, RingtoneManager.TYPE_NOTIFICATION, R.id.txtAlarmTone, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < optionTypes.length; i += 2) {
            // Resetting first makes sure the toast read below came from this option and not the
            // previous one.
            ShadowToast.reset();
            chooseOption(optionTypes[i]);
            assertEquals(Uri.parse("android.resource://com.elvorio.iphoneringtone/" + centredTone().getResId()),
                    RingtoneManager.getActualDefaultRingtoneUri(carousel, optionTypes[i + 1]));
            assertEquals("Tone set successfully!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void contactRingtoneAsksForContactsThenSetsTheToneOfThePickedNumbersContact() {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        chooseOption(R.id.txtContactRingtone);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(carousel).getLastRequestedPermission().requestedPermissions);
        answerPermissionRequest();

        Intent picker = shadowOf(carousel).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picked URI names phone row 42, and the provider answers every query with contact 7,
        // so an update aimed at Contacts/7 shows the app looked up the contact id instead of
        // reusing the row id.
        shadowOf(carousel).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "42")));
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), contacts.updatedUri);
        assertEquals("android.resource://com.elvorio.iphoneringtone/" + centredTone().getResId(),
                contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // The values must carry the tone alone, without a raw contact id.
        assertFalse(contacts.updated.containsKey(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals("Ringtone assigned to: Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageThenCopiesTheToneToTheAppFolder() throws Exception {
        chooseOption(R.id.txtSave);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(carousel).getLastRequestedPermission().requestedPermissions);
        answerPermissionRequest();

        // The copy is expected under the tone's display name with an .mp3 suffix, and its bytes
        // must match the raw resource byte for byte.
        File saved = new File(Environment.getExternalStorageDirectory(), "IphoneRingtone/" + centredTone().getName() + ".mp3");
        try (InputStream raw = carousel.getResources().openRawResource(centredTone().getResId())) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        assertEquals("File saved in IphoneRingtone", ShadowToast.getTextOfLatestToast());
    }
}
