/*
 * Starts the photo flow: once storage and camera permissions are held, the user either takes a
 * picture with a camera app or picks one from the gallery. The chosen file is decoded into the
 * static Const.ORIGINAL_IMG before DashboardActivity starts. The buttons are wired only when all
 * three permissions are granted, either at creation or in the permission result. Camera captures
 * go to one fixed file whose path survives recreation through the saved instance state, and
 * onActivityResult tells the two sources apart by request code.
 */
package com.ixnotec.hairstyle.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.util.Const;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult; they only
     * need to differ from each other. The permission request uses its own code, 1, on a separate
     * callback.
     */
    private int GALLERY = 1, CAMERA = 2;
    private Button takePhotoBtn, uploadPhotoBtn;
    /**
     * Path of the fixed capture file, empty until the first capture and restored under the
     * "fileName" key after recreation.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Set by takePhotoFromCamera and null after the activity is recreated, in which case the
     * camera branch rebuilds it from mCurrentPhotoPath.
     */
    private File mImageFile;
    private String TAG = getClass().getSimpleName();
    /** Shown when a taken or picked photo can't be loaded. */
    private static final String LOAD_ERROR = "Unable to load photo, Please try again or use different application.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // If any permission is missing, the request is already on screen, and the buttons stay
        // unwired until onRequestPermissionsResult sees every one granted.
        if (checkPermissions()) {
            bindView();
        }
    }

    private void bindView() {
        takePhotoBtn = (Button) findViewById(R.id.take_btn);
        takePhotoBtn.setOnClickListener(this);
        uploadPhotoBtn = (Button) findViewById(R.id.upload_btn);
        uploadPhotoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == takePhotoBtn) {
            takePhotoFromCamera();
        } else if (v == uploadPhotoBtn) {
            choosePhotoFromGallary();
        }
    }

    public void choosePhotoFromGallary() {
        // The picked image comes back as a content URI in the result's data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        mCurrentPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "temp.png";
        mImageFile = new File(mCurrentPhotoPath);
        // Every capture reuses this one file, and deleting it first lets onActivityResult treat a
        // non-empty file as a new capture. Without it, a leftover photo would pass the length
        // check even if the camera wrote nothing. The false return for a missing file is ignored.
        mImageFile.delete();
        Uri tempURI = Uri.fromFile(mImageFile);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the image to this file rather than into the
        // result Intent, so the camera branch reads the file and ignores data.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
        startActivityForResult(captureIntent, CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The process can be killed while the camera app is in front, and saving the path lets the
        // result still find the file.
        outState.putString("fileName", mCurrentPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPhotoPath = savedInstanceState.getString("fileName");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves this screen as it is.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY) {
            // A gallery result without a data Intent is dropped with no message.
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // The content URI is resolved to a file path, which is used both to decode the
                    // bitmap and by Const.modifyOrientation. The result goes into the static
                    // Const.ORIGINAL_IMG before DashboardActivity starts.
                    Const.ORIGINAL_IMG = Const.modifyOrientation(BitmapFactory.decodeFile(Const.getRealPathFromURI(HomeActivity.this, contentURI)),
                            Const.getRealPathFromURI(HomeActivity.this, contentURI));
                    startActivity(new Intent(HomeActivity.this, DashboardActivity.class));
                    // Only a successful decode leaves this screen. On IOException the user is told,
                    // stays here and can try again.
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, LOAD_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {
            // After recreation only the restored path is left, so the File is rebuilt from it.
            if (mImageFile == null)
                mImageFile = new File(mCurrentPhotoPath);

            // length() is 0 for a missing file as well as an empty one, so both end in the error
            // toast.
            if (mImageFile.length() > 0) {
                Log.e("Take Picture", "file Exist");
                try {
                    Const.ORIGINAL_IMG = Const.modifyOrientation(BitmapFactory.decodeFile(mImageFile.getAbsolutePath()), mImageFile.getAbsolutePath());
                    startActivity(new Intent(HomeActivity.this, DashboardActivity.class));
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, LOAD_ERROR, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("Take Picture", "file not Exist");
                Toast.makeText(this, LOAD_ERROR, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Collects only the permissions not yet granted and asks for them in one call under request
     * code 1. It returns true only when none are missing. For example, with just CAMERA missing
     * the array is {CAMERA} and the result is false. The user's answer arrives later in
     * onRequestPermissionsResult, not through this return value.
     */
    private boolean checkPermissions() {
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean result = true;
        List<String> permissionNeeded = new ArrayList<String>();

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionExternalStorage != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.CAMERA);
        }
        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    1);
            result = false;
        }
        return result;
    }

    // handles the user's response to the permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            // Every permission starts out as granted, and each result from the system overwrites
            // its entry. The loop stops at the first denial. Empty results mean the request was
            // interrupted, so nothing counts as granted.
            case 1: {
                boolean isAllPermissionGranted = grantResults.length > 0;
                Map<String, Integer>
                        perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // permissions and grantResults are read as parallel arrays, where the same
                    // index refers to the same permission.
                    for (int i = 0; i < permissions.length; i++) {
                        Log.e(TAG, permissions[i] + "==" + grantResults[i]);
                        perms.put(permissions[i], grantResults[i]);
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isAllPermissionGranted = false;
                            break;
                        }
                    }
                }

                if (isAllPermissionGranted) {
                    // permissions granted, set up the buttons.
                    bindView();
                } else {
                    // showing the alert to get permissions, from this user can grant the permissions.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so Retry is the only way out of the dialog.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.permission_denied).setMessage(R.string.permission_message)
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Asks again only for what is still missing, and the new
                                    // answer comes back through this method. The boolean it
                                    // returns is ignored.
                                    checkPermissions();
                                }
                            });
                    builder.show();
                }
                return;
            }
        }
    }
}
