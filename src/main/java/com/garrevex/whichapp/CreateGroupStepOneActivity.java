/*
 * First step of group creation: the user enters a group name and may pick or shoot a photo, which
 * is cropped to a square and shown in place. Photo sources come from a popup menu and return
 * through onActivityResult with request codes 1 (gallery pick), 2 (camera) and 3 (crop). Codes 1
 * and 2 both hand tempPhotoFile to the cropper, and the crop result is decoded from that same
 * file. The create action builds a room JID from the account name, encoded group name and current
 * time, then starts CreateGroupStepTwoActivity with it, passing the bitmap through the ChatState
 * singleton.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.garrevex.whichapp.listeners.EmojiInputListener;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.emoji.EmojiconsFragment;
import com.garrevex.whichapp.emoji.Emoji;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import it.whichapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class CreateGroupStepOneActivity extends WhichAppActivity
        implements
        PopupMenu.OnMenuItemClickListener,
        EmojiInputListener {

    /**
     * Group name input; emoji selections are inserted into it as well.
     */
    private EditText mucRoomEdit;
    private String roomJid;
    private String accountJid;
    private String accountName;
    private ProgressDialog progressDialog;
    private String logTag = "MUCEditor";
    private ImageView photoView;
    private View emojiContainer;
    /**
     * Scratch file shared by every photo path: the camera is asked to write here, gallery picks
     * are copied here, and the cropped picture is decoded from it.
     */
    private File tempPhotoFile;
    /**
     * Cropped picture; stays null when no photo was chosen and is handed to step two either way.
     */
    private Bitmap selectedBitmap = null;

    /**
     * Request code 3 routes the crop result back to onActivityResult; aspectX and aspectY of 1 ask
     * for a square crop, and the cropper reads the image by file path.
     */
    private void startCropActivity() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 3);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            bytesRead = is.read(buffer);
            if (bytesRead == -1)
                break;
            os.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void emojiSelected(Emoji emoji) {
        EmojiconsFragment.input(mucRoomEdit, emoji);
    }

    @Override
    public EditText getEmojiEditText() {
        return mucRoomEdit;
    }

    @Override
    protected void hideKeyboard() {
        // Only hides when some view has focus, because the window token is taken from that view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled or failed results are dropped without calling super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picked image is copied into tempPhotoFile so the cropper gets a file
                    // path rather than a content URI. If the copy fails, the error is logged, both
                    // streams are closed and no crop starts.
                    try (InputStream is = getContentResolver().openInputStream(
                                imageReturnedIntent.getData());
                            FileOutputStream fos = new FileOutputStream(tempPhotoFile)) {
                        copyStream(is, fos);
                        fos.close();
                        is.close();
                        startCropActivity();

                    } catch (Exception e) {
                        Log.e(logTag, "Error while creating temp file", e);
                    }
                    break;
                case 2:
                    // Cropping starts directly on tempPhotoFile, relying on the camera having
                    // written its output there.
                    startCropActivity();
                    break;
                case 3:
                    // A crop result without an image-path extra leaves the current photo
                    // unchanged, and the early return also skips super.
                    if (imageReturnedIntent.getStringExtra("image-path") == null) {
                        return;
                    }
                    // The photo is decoded from tempPhotoFile rather than from the returned path,
                    // and the placeholder text over the image is hidden.
                    selectedBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                    photoView.setImageBitmap(selectedBitmap);
                    findViewById(R.id.image_text).setVisibility(View.GONE);
            }

            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.create_group_one);
        mucRoomEdit = (EditText) findViewById(R.id.muc_room);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.loading));

        // The scratch file lives on external storage when it is mounted, otherwise in the app's
        // private files directory; the camera request makes the same mounted check when choosing
        // its output target.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(),
                    "temp_photo.jpg");
        }

        photoView = (ImageView) findViewById(R.id.roudedIW);
        emojiContainer = findViewById(R.id.fragment_emoji);
        // The emoji panel starts hidden; showEmotionView toggles it.
        emojiContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_chat_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.photo:
                // Camera output goes to tempPhotoFile when storage is mounted, otherwise to the
                // internal content provider's URI; if no camera app exists the failure is only
                // logged.
                Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    intentPicture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                    ? Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
                    intentPicture.putExtra("return-data", true);
                    startActivityForResult(intentPicture, 2);
                } catch (ActivityNotFoundException ex) {
                    Log.d(logTag, "cannot take picture", ex);
                }
                return true;
            case R.id.picture:
                // Gallery pick limited to images; the result arrives as a content URI under
                // request code 1.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 1);
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.create:
                // The progress dialog is shown before validation and dismissed on both the error
                // path and the success path.
                progressDialog.show();
                // The name is encoded before the empty check and it is this encoded form that goes
                // into the room JID, while the groupName extra later carries the raw text.
                String roomName = AppUtils.encode(((EditText) findViewById(R.id.muc_room)).getText()
                        .toString());
                boolean valid = true;
                if (roomName.isEmpty()) {
                    valid = false;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
                    alertDialog.setTitle(R.string.warning_title);
                    alertDialog.setMessage(R.string.group_name_validation);
                    alertDialog.setPositiveButton("ok", new CreateGroupStepOneClickListener());
                    progressDialog.dismiss();
                    alertDialog.create().show();

                } else {
                    accountJid = DatabaseManager.getInstance().getUser().getJid();
                    // Example: account user1@host, encoded name Team and time T give user1_Team_T,
                    // followed by @ and the conference domain.
                    accountName = accountJid.split("@")[0];
                    roomJid = accountName + "_" + roomName + "_"
                            + Calendar.getInstance().getTimeInMillis();
                    roomJid += "@" + AppLogger.conferenceDomain;
                    AppLogger.logD(logTag, "account--> " + accountJid, CreateGroupStepOneActivity.class);
                    AppLogger.logD(logTag, "roomJID--> " + roomJid, CreateGroupStepOneActivity.class);
                }

                if (valid) {
                    // The JID is recorded in preferences, the bitmap (possibly null) is parked in
                    // ChatState for step two, and this activity finishes so going back does not
                    // return to it.
                    AppPreferences.getInstance().addGroupJid(roomJid);
                    progressDialog.dismiss();
                    Intent intent = new Intent(this, CreateGroupStepTwoActivity.class);
                    intent.putExtra("roomJid", roomJid);
                    ChatState.getInstance().picture = selectedBitmap;
                    intent.putExtra("account", accountJid);
                    intent.putExtra("groupName",
                            mucRoomEdit.getText().toString());
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Toggles the emoji panel and swaps the button icon: the emoji icon while the panel is hidden,
     * the text icon while it is shown.
     */
    public void showEmotionView(View view) {
        emojiContainer.setVisibility(emojiContainer.getVisibility() == View.GONE ? View.VISIBLE
                : View.GONE);
        ((ImageView) findViewById(R.id.chat_open_emoview))
                .setImageResource(emojiContainer
                        .getVisibility() == View.GONE ? R.drawable.emoji_btn
                        : R.drawable.text);
    }

    /**
     * Opens the photo-source menu; its item clicks arrive in onMenuItemClick.
     */
    public void showMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.setOnMenuItemClickListener(this);
        menu.inflate(R.menu.picture_menu_choiser);
        menu.show();
    }
}
