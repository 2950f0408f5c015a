/*
 * Shows a horizontal carousel of ringtones handed over by the launching intent and plays the
 * centred or tapped item through a single shared MediaPlayer. Every start sets the adapter's play
 * position to that item, and every stop or completion resets it to -1; each change is followed by
 * notifyDataSetChanged so the item views match the player. A chooser dialog sets the centred item
 * as ringtone, notification or alarm tone, assigns it to a picked contact, or copies it to
 * external storage. Contact and storage actions may first ask for runtime permissions and then
 * continue in onRequestPermissionsResult or onActivityResult, where they act on whatever item is
 * centred at that moment. Favourites are toggled in SQLiteHelper, and a banner ad is loaded at
 * start.
 */
package com.elvorio.iphoneringtone.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.adapter.RingtoneCarousalAdapter;
import com.elvorio.iphoneringtone.constant.Constant;
import com.elvorio.iphoneringtone.database.SQLiteHelper;
import com.elvorio.iphoneringtone.globle.AppMethod;
import com.elvorio.iphoneringtone.model.RingtoneModel;
import com.elvorio.iphoneringtone.utils.Utils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RingtoneCarousalActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

  private Toolbar           mToolbar;
  /**
   * Ringtones taken from the intent extra; carousel adapter positions index straight into this
   * list.
   */
  ArrayList<RingtoneModel>  ringtoneModels;
  /**
   * The one player shared by tap, scroll, stop and completion handling; null until the first play,
   * and replaced by release-then-create on every new play.
   */
  MediaPlayer               mediaPlayer;
  DiscreteScrollView        dsvRingtone;
  RingtoneCarousalAdapter   ringtoneCarousalAdapter;
  /**
   * Last position handled by the item-changed listener; it starts at -1 so the first position
   * reported always counts as new.
   */
  int                       prevPos     = -1;
  AlertDialog               alertDialog;
  /**
   * Starting carousel position from the intent, 0 when the extra is absent.
   */
  int                       currentPos;
  /**
   * Identifies the contact picker's reply in onActivityResult; the two codes below tell the
   * permission replies apart.
   */
  private final static int  CONTACT_PICKER_RESULT = 1001;
  private final static int CONTACT_REQUEST_CODE = 2001;
  private final static int STORAGE_REQUEST_CODE = 9924;
  private AdView            adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ringtone_carousal);

    // Order matters: initArguments must run before init, because the adapter needs ringtoneModels
    // and the carousel scrolls to currentPos.
    initArguments();
    initActionBar();
    init();
    initAd();
  }

  private void initArguments() {
    currentPos = getIntent().getIntExtra("currentPos", 0);
    // The caller must put the list under the key "ringtoneModels" as a serializable ArrayList; the
    // cast is unchecked.
    ringtoneModels = (ArrayList<RingtoneModel>) getIntent().getSerializableExtra("ringtoneModels");
  }

  private void initActionBar() {
    mToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setTitle("Iphone Ringtone");
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toolbar arrow goes through onBackPressed, which finishes the activity.
        onBackPressed();
      }
    });
  }

  private void init() {
    ringtoneCarousalAdapter = new RingtoneCarousalAdapter(this, ringtoneModels, new RingtoneCarousalAdapter.RingtoneCarousalItemListener() {
      @Override
      public void onPlayPauseClick(int position) {
        try {
          if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
              if (dsvRingtone.getCurrentItem() == position) {
                mediaPlayer.stop();
                ringtoneCarousalAdapter.setPlayPos(-1);
              } else {
                mediaPlayer.stop();
                // Each switch releases the stopped player and creates a fresh one for the item's
                // raw resource.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(position).getResId());
                mediaPlayer.start();
                ringtoneCarousalAdapter.setPlayPos(position);
              }
            } else {
              // A player that is not playing (stopped or finished) is released and rebuilt,
              // because a stopped MediaPlayer cannot be started again without preparing it.
              mediaPlayer.release();
              mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(position).getResId());
              mediaPlayer.start();
              ringtoneCarousalAdapter.setPlayPos(position);
            }
            // The listener is set again because each branch above may have created a new player
            // instance.
            mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
          } else {
            mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(position).getResId());
            mediaPlayer.start();
            ringtoneCarousalAdapter.setPlayPos(position);
            mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
          }
          // Redraws all items so that only the play marker position shows as playing.
          ringtoneCarousalAdapter.notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onDownloadClick(int position) {
        // The position is ignored; the dialog's actions always read dsvRingtone.getCurrentItem().
        showOptionDialog();
      }

      @Override
      public void onLikeClick(int position) {
        try {
          // The helper is opened per tap and closed afterwards. The tap toggles the favourite
          // state, and a toast appears only when the add or remove call returns true.
          SQLiteHelper sqLiteHelper = new SQLiteHelper(RingtoneCarousalActivity.this);
          sqLiteHelper.open();
          if (sqLiteHelper.isFavourite(ringtoneModels.get(position))) {
            if (sqLiteHelper.removeFavourite(ringtoneModels.get(position))) {
              Toast.makeText(RingtoneCarousalActivity.this, "Removed from Favourite successfully!", Toast.LENGTH_SHORT).show();
            }
          } else {
            if (sqLiteHelper.addFavourite(ringtoneModels.get(position))) {
              Toast.makeText(RingtoneCarousalActivity.this, "Added as Favourite successfully!", Toast.LENGTH_SHORT).show();
            }
          }
          sqLiteHelper.close();
          // Redraws items so the like state reflects the database.
          ringtoneCarousalAdapter.notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onDetailsClick(int position) {}

    });
    dsvRingtone = findViewById(R.id.dsvRingtone);
    dsvRingtone.setOrientation(DSVOrientation.HORIZONTAL);
    dsvRingtone.setAdapter(ringtoneCarousalAdapter);
    // Items beside the centred one are scaled down to 80% of full size.
    dsvRingtone.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
    dsvRingtone.scrollToPosition(currentPos);
    dsvRingtone.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
      @Override
      public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        try {
          // Scrolling to a new item starts its ringtone automatically. A repeated report of the
          // same position leaves playback untouched.
          if (prevPos != adapterPosition) {
            if (mediaPlayer != null) {
              // Both branches release the old player and build a new one for the newly centred
              // item; stop() is called first only when it is still playing.
              if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(adapterPosition).getResId());
                mediaPlayer.start();
              } else {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(adapterPosition).getResId());
                mediaPlayer.start();
              }
              ringtoneCarousalAdapter.setPlayPos(adapterPosition);
              mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
            } else {
              mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(adapterPosition).getResId());
              mediaPlayer.start();
              ringtoneCarousalAdapter.setPlayPos(adapterPosition);
              mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
            }
            prevPos = adapterPosition;
            ringtoneCarousalAdapter.notifyDataSetChanged();
            // Calls Constant.showInterstitialAd when the carousel lands on positions 5, 10, 15 and
            // so on; position 0 is excluded by the first check.
            if (adapterPosition > 0 && adapterPosition % 5 == 0) {
              Constant.showInterstitialAd(RingtoneCarousalActivity.this);
            }
          } else {
            prevPos = adapterPosition;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Builds a 50dp-high banner whose placement id comes from a string resource, logs its events,
   * places it in banner_container and then requests an ad.
   */
  private void initAd(){
    // Create a banner's ad view
    adView = new AdView(RingtoneCarousalActivity.this, getString(R.string.ad_banner_id), AdSize.BANNER_HEIGHT_50);

    // Set a listener to get notified on changes or when the user interact with the ad.
    adView.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e("FacebookAd", "Banner ad failed to load: " + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Ad loaded callback
        Log.e("FacebookAd", "Banner ad loaded");
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.e("FacebookAd", "Banner ad clicked");
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.e("FacebookAd", "Banner ad impression logged!");
      }
    });

    LinearLayout adContainer = findViewById(R.id.banner_container);
    // Add the ad view to your activity layout
    adContainer.addView(adView);

    // Request an ad
    adView.loadAd();
  }

  @Override
  public void onBackPressed() {
    // Finishes directly; the player and banner are released in onDestroy.
    finish();
  }

  @Override
  protected void onDestroy() {
    // Releases the banner and the player before the activity is torn down.
    if(adView != null) {
      adView.destroy();
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    super.onDestroy();
  }

  /**
   * Builds a new dialog on each call and keeps it in alertDialog so the click listeners can
   * dismiss it. The field is assigned before show(), so it is set before any click can happen.
   */
  private void showOptionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View alertView = getLayoutInflater().inflate(R.layout.dialog_tone_options, null);
    builder.setView(alertView);
    TextView txtRingtone = alertView.findViewById(R.id.txtRingtone);
    TextView txtNotification = alertView.findViewById(R.id.txtNotification);
    TextView txtContactRingtone = alertView.findViewById(R.id.txtContactRingtone);
    TextView txtAlarmTone = alertView.findViewById(R.id.txtAlarmTone);
    TextView txtSave = alertView.findViewById(R.id.txtSave);
    TextView txtCancel = alertView.findViewById(R.id.txtCancel);

    txtRingtone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setAsDefaultTone(RingtoneManager.TYPE_RINGTONE);
        alertDialog.dismiss();
      }
    });
    txtNotification.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setAsDefaultTone(RingtoneManager.TYPE_NOTIFICATION);
        alertDialog.dismiss();
      }
    });
    txtContactRingtone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both contact permissions are needed: reading the picked row and writing the custom
        // ringtone. Without them they are requested, and the picker opens from
        // onRequestPermissionsResult instead.
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (AppMethod.hasPermissions(RingtoneCarousalActivity.this, permissions)) {
          Uri contacts = Uri.parse("content://contacts");
          Intent intent = new Intent(Intent.ACTION_PICK, contacts);
          intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
          startActivityForResult(intent, CONTACT_PICKER_RESULT);
        } else {
          ActivityCompat.requestPermissions(RingtoneCarousalActivity.this, permissions, CONTACT_REQUEST_CODE);
        }
        // The dialog closes whether the picker opened or a permission request was shown.
        alertDialog.dismiss();
      }
    });
    txtAlarmTone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setAsDefaultTone(RingtoneManager.TYPE_ALARM);
        alertDialog.dismiss();
      }
    });
    txtSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(AppMethod.hasPermissions(RingtoneCarousalActivity.this, storagePermissions)) {
          // Saves the raw resource of the centred item under that item's name.
          copyFiletoExternalStorage(ringtoneModels.get(dsvRingtone
                  .getCurrentItem()).getResId(), ringtoneModels.get(dsvRingtone
                  .getCurrentItem()).getName());
        } else {
          ActivityCompat.requestPermissions(RingtoneCarousalActivity.this, storagePermissions, STORAGE_REQUEST_CODE);
        }
      }
    });
    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
    alertDialog = builder.create();
    alertDialog.show();
  }

  private void setAsDefaultTone(int toneType) {
    // Returns silently when Utils.checkSystemWritePermission reports false, so no tone is changed
    // and no toast appears.
    if (!Utils.checkSystemWritePermission(this)) return;
    RingtoneManager.setActualDefaultRingtoneUri(this, toneType, Uri.parse("android.resource://" + getPackageName() + "/" + ringtoneModels
            .get(dsvRingtone.getCurrentItem()).getResId()));
    Toast.makeText(this, "Tone set successfully!", Toast.LENGTH_SHORT).show();
  }

  private void copyFiletoExternalStorage(int resourceId, String resourceName){
    try {
      // The folder is the app name with spaces removed, for example "My Ringtones" becomes
      // "MyRingtones" under the external storage root.
      String pathSDCard = getString(R.string.app_name);
      pathSDCard = pathSDCard.replace(" ","");
      String dest_file_path = Environment.getExternalStorageDirectory().toString()+"/" + pathSDCard;
      File dest_file_dir = new File(dest_file_path);
      dest_file_dir.mkdirs();

      //if your directory structure isn't in place
      //and you want to create it automatically
      if( !dest_file_dir.exists() ){
        dest_file_dir.mkdirs();
      }

      // The file is named after the ringtone plus ".mp3"; FileOutputStream without append replaces
      // an existing file of that name.
      String dest = dest_file_dir.getPath() + File.separator + resourceName + ".mp3";
      FileOutputStream out = new FileOutputStream(dest);
      InputStream in = getResources().openRawResource(resourceId);

      // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte resource is
      // written as 1024, 1024 and 452 bytes.
      byte[] buff = new byte[1024];
      int read = 0;

      try {
        while ((read = in.read(buff)) > 0) {
          out.write(buff, 0, read);
        }
      }  finally {
        // Both streams are closed even when a read or write throws; the exception then reaches the
        // catches below and is shown as a toast.
        in.close();
        out.close();
      }
      Toast.makeText(this, "File saved in " + pathSDCard, Toast.LENGTH_SHORT).show();
    } catch (FileNotFoundException ex){
      ex.printStackTrace();
      Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    } catch(IOException e){
      e.printStackTrace();
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if(requestCode == CONTACT_REQUEST_CODE) {
      // The action is repeated only when every requested permission was granted and both
      // permissions are actually held now.
      if(AppMethod.isAllPermissionGranted(grantResults) && AppMethod.hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
        Uri contacts = Uri.parse("content://contacts");
        Intent intent = new Intent(Intent.ACTION_PICK, contacts);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, CONTACT_PICKER_RESULT);
      }
    } else if(requestCode == STORAGE_REQUEST_CODE) {
      if(AppMethod.isAllPermissionGranted(grantResults) && AppMethod.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Performs the save the user chose before the permission prompt, using the item centred
        // now.
        copyFiletoExternalStorage(ringtoneModels.get(dsvRingtone
                .getCurrentItem()).getResId(), ringtoneModels.get(dsvRingtone
                .getCurrentItem()).getName());
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a completed pick is handled; a cancelled picker returns another result code and is
    // ignored.
    if (requestCode == CONTACT_PICKER_RESULT && resultCode == RESULT_OK) {
      try {
        Uri ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + ringtoneModels.get(dsvRingtone.getCurrentItem()).getResId());
        // The picker lists phone numbers, so the URI addresses a phone data row, not a contact.
        Uri contactData = data.getData();
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };
        Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
        // The picker returns a single row, so only the first row is read.
        cursor.moveToFirst();
        int column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        String contactId = cursor.getString(column);
        column = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
        String name = cursor.getString(column);
        // The update targets the contact that owns the picked phone number.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        // Writes CUSTOM_RINGTONE on the contact itself, so the tone applies to all of that
        // contact's numbers.
        getContentResolver().update(uri, values, null, null);

        Toast.makeText(this, "Ringtone assigned to: " + name, Toast.LENGTH_LONG).show();
      } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Playback stops when the screen is no longer visible, and no item shows as playing. The player
    // object is kept and replaced on the next play.
    if (mediaPlayer != null)
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
        // The completion callback fires only when playback reaches the end, not on stop(), so it
        // is called by hand to reset the play marker.
        onCompletion(mediaPlayer);
      }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    try {
      ringtoneCarousalAdapter.setPlayPos(-1);
      ringtoneCarousalAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
