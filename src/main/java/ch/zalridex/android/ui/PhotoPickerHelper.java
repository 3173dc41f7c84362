/*
 * Gets a photo for a numbered image slot, either from the camera (onDecrement) or from the gallery
 * (onIncrement), after checking runtime permissions. Missing permissions are requested under
 * separate request codes, with a rationale dialog first where the platform advises one. The slot
 * id is saved in preferences for the activity's result handlers to read. The camera output Uri is
 * stored both in a field and in preferences, so getPhotoUri can still return it when the field is
 * empty. cropImage hands the picked image to UCrop, whose result goes back to the activity;
 * clearPhotoUri resets the stored Uri.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.CountCallback;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.ShareFiles;
import ch.zalridex.android.util.cache.CacheUtils;

import com.crashlytics.android.Crashlytics;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerHelper implements CountCallback{

    private final Activity activity;
    private final View rootView;
    /**
     * Camera output location for the capture in progress; it is mirrored under the
     * "last_photo_uri" preference key.
     */
    private Uri photoUri;

    public PhotoPickerHelper(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onDecrement(int id) {
        ArrayList<String> permissionsRequired = new ArrayList<>();
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsRequired.add(android.Manifest.permission.CAMERA);
        }

        int hasStoragePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsRequired.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsRequired.isEmpty()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The slot id is saved before the capture starts, because the result comes back later
            // through the activity, not through this method.
            AppPreferences.putInt(activity, "last_photo_slot", id);

            photoUri = ShareFiles.getShareImageUri(activity);
            // A null Uri is saved as null so that a stale value is not left behind. The capture is
            // started even when no Uri could be created.
            AppPreferences.putString(activity, "last_photo_uri", photoUri == null ? null : photoUri.toString());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // 4 is the request code the activity uses to recognise the camera result.
            activity.startActivityForResult(cameraIntent, 4);
        } else {
            // This key differs from "last_photo_slot", so the slot waiting for a permission result
            // is kept apart from the slot of a capture in progress.
            AppPreferences.putInt(activity, "image_slot_permission_check", id);

            // With one permission missing, only that one is requested: camera with code 99,
            // storage with code 98. Each is shown with a rationale dialog first when the platform
            // advises one.
            if (permissionsRequired.size() == 1) {

                if (permissionsRequired.contains(android.Manifest.permission.CAMERA)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                        DialogUtils.createInfoMessageWithAction(activity, R.string.camera_permission_photo_rationale, R.string.ok, view ->
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{android.Manifest.permission.CAMERA},
                                        99));
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.CAMERA},
                                99);
                    }
                }

                if (permissionsRequired.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DialogUtils.createInfoMessageWithAction(activity, R.string.storage_permission_photo_rationale, R.string.ok, view ->
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        98));
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                98);
                    }
                }
            }

            // With both missing, the dialog names only the permissions that need a rationale.
            // Example: if only storage needs one, the message is the we_need_permission text, a
            // space, then the storage text. If neither needs one, both are requested at once with
            // code 97 and no dialog.
            if (permissionsRequired.size() == 2) {
                StringBuilder message = new StringBuilder();
                message.append(activity.getString(R.string.we_need_permission));
                message.append(" ");

                ArrayList<String> permissionNames = new ArrayList<>();

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionNames.add(activity.getString(R.string.storage));
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                    permissionNames.add(activity.getString(R.string.camera));
                }

                // Storage is added before camera, so in the two-name case it always comes first:
                // storage, "and", camera.
                if (permissionNames.size() == 2) {
                    message.append(permissionNames.get(0)).append(" ")
                            .append(activity.getString(R.string.and)).append(" ")
                            .append(permissionNames.get(1));
                }

                if (permissionNames.size() == 1) {
                    message.append(permissionNames.get(0));
                }

                if (permissionNames.size() == 0) {
                    ActivityCompat.requestPermissions(activity,
                            permissionsRequired.toArray(new String[permissionsRequired.size()]),
                            97);
                } else {
                    DialogUtils.createInfoMessageWithAction(activity, message.toString(), R.string.ok, view ->
                            ActivityCompat.requestPermissions(activity,
                                    permissionsRequired.toArray(new String[permissionsRequired.size()]),
                                    97));
                }
            }
        }
    }

    @Override
    public void onIncrement(int id) {
        AppPreferences.putInt(activity, "last_photo_slot", id);
        int hasStoragePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtils.createInfoMessageWithAction(activity, R.string.storage_permission_photo_rationale, R.string.ok, view ->
                        ActivityCompat.requestPermissions(activity, new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100));
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else {
            openGallery(id);
        }
    }

    /**
     * The id argument is not used. ACTION_GET_CONTENT with CATEGORY_OPENABLE lists only content
     * that can be opened as a stream, and the result comes back with request code 5.
     */
    private void openGallery(int id) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Falls back to the saved preference when the field is null, for example in a new instance
     * after the activity was recreated. The parsed value is cached in the field.
     */
    public Uri getPhotoUri() {
        if (photoUri == null) {
            String saved = AppPreferences.getString(activity, "last_photo_uri", null);
            if (saved != null) {
                photoUri = Uri.parse(saved);
            }
        }
        return photoUri;
    }

    /**
     * Crops to a square of at most 1440 by 1440 pixels, saved as JPEG at quality 80 under a new
     * file name in the app's cache directory. UCrop.start returns its result to the activity's
     * onActivityResult.
     */
    public void cropImage(Uri imageUri) {
        File destinationDir = CacheUtils.getCacheDirectory(activity);
        String destinationFilename = CacheUtils.createImageFileName();
        Uri destination = Uri.fromFile(new File(destinationDir, destinationFilename));
        UCrop uCrop = UCrop.of(imageUri, destination);
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(1440, 1440);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setToolbarColor(activity.getResources().getColor(R.color.white));
        options.setStatusBarColor(activity.getResources().getColor(R.color.black_translucent));
        // A single space gives the crop screen's toolbar an empty-looking title.
        options.setToolbarTitle(" ");
        options.setDimmedLayerColor(activity.getResources().getColor(R.color.white_translucent));
        options.setToolbarWidgetColor(activity.getResources().getColor(R.color.colorPrimary));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        uCrop.withOptions(options);
        uCrop.start(activity);
    }

    /**
     * The cause is logged only when UCrop attached one to the result, but the generic error dialog
     * is shown in every case.
     */
    public void onCropError(Intent data) {
        Throwable e = UCrop.getError(data);
        if (e != null) {
            Crashlytics.logException(e);
        }

        DialogUtils.showErrorMessage(activity, R.string.error_generic);
    }

    /**
     * Clears both copies of the Uri, so a later getPhotoUri cannot fall back to the old value.
     */
    public void clearPhotoUri() {
        photoUri = null;
        AppPreferences.putString(activity, "last_photo_uri", null);
    }
}
