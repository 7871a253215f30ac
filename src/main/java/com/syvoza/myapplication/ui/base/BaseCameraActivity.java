/*
 * Base for screens that take a picture from the gallery or the camera, crop it, and hand the
 * cropped file to cropResult. startChooseDialog offers both sources, and each source asks for
 * runtime permissions first and toasts which ones were refused. onActivityResult then chains the
 * steps by request code: a gallery or camera result starts a crop into a new crop file, and a
 * successful crop passes that file on. mPhotoUri and mCropFile carry state between these separate
 * results.
 */
package com.syvoza.myapplication.ui.base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.syvoza.myapplication.utils.PhotoUtils;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.ChooseDialog;

import java.io.File;
import java.util.List;

public abstract class BaseCameraActivity extends BaseTitleActivity {
    /**
     * The request codes must differ so onActivityResult can tell the three returns apart.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Set in startCamera and read when the camera result arrives, as the source for the crop.
     */
    private Uri mPhotoUri;
    /**
     * Set when a crop starts and passed to cropResult when that crop succeeds.
     */
    private File mCropFile;
    private Uri mCropUri;

    protected void startChooseDialog() {
        new ChooseDialog(this).setTitles(new String[]{"本地相册", "相机"})
                .setOnItemClickListener(new ChooseDialog.OnItemClickListener() {
                    @Override
                    public void onTopClick() {
                        startGalleryWithPermission();
                    }

                    @Override
                    public void onBottomClick() {
                        startCameraWithPermission();
                    }
                }).showChooseDialog();
    }

    protected void startCameraWithPermission() {
        // Example of the refusal toast: if both permissions are refused, the message names the
        // camera permission, then the storage permission, then the fixed suffix.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                // A missing SD card is reported with a toast instead of starting the camera.
                if(Util.hasSDCard()) {
                    startCamera();
                }else {
                    ToastUtils.showShortToast("设备没有sd卡，无法完成拍摄");
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                StringBuilder stringBuilder = new StringBuilder();
                for(String permission : deniedPermissionList) {
                    if(Manifest.permission.CAMERA.equals(permission)) {
                        stringBuilder.append("相机权限 ");
                    }else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        stringBuilder.append("存储权限 ");
                    }
                }
                stringBuilder.append("被拒绝，无法打开相机");
                ToastUtils.showShortToast(stringBuilder.toString());
            }
        });
    }

    private void startCamera() {
        File photoFile = Util.getPhotoFile();
        if (Build.VERSION.SDK_INT >= 24) {
            mPhotoUri = FileProvider.getUriForFile(this
                    , "com.syvoza.myapplication.provider"
                    , photoFile);
        } else {
            mPhotoUri = Uri.fromFile(photoFile);
        }
        PhotoUtils.takePicture(this, mPhotoUri, CODE_CAMERA_REQUEST);
    }

    protected void startGalleryWithPermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                startGallery();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                StringBuilder stringBuilder = new StringBuilder();
                for(String permission : deniedPermissionList) {
                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        stringBuilder.append("存储权限 ");
                    }
                }
                stringBuilder.append("被拒绝，无法打开相册");
                ToastUtils.showShortToast(stringBuilder.toString());
            }
        });
    }

    private void startGallery() {
        PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not listed in the switch pass through with no action.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                if(resultCode == RESULT_OK) {
                    mCropFile = Util.getCropFile();
                    mCropUri = Uri.fromFile(mCropFile);
                    // The picked content Uri is turned into a file path, and on API 24 and up it
                    // is wrapped again as a FileProvider Uri for the crop app.
                    Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                    //android 7.0以上通过provider
                    if (Build.VERSION.SDK_INT >= 24) {
                        newUri = FileProvider.getUriForFile(this
                                , "com.syvoza.myapplication.provider"
                                , new File(newUri.getPath()));
                    }
                    PhotoUtils.cropImageUri(this, newUri, mCropUri, CODE_RESULT_REQUEST);
                }else {
                    ToastUtils.showShortToast("取消选择");
                }
                break;
            case CODE_CAMERA_REQUEST:
                if(resultCode == RESULT_OK) {
                    mCropFile = Util.getCropFile();
                    mCropUri = Uri.fromFile(mCropFile);
                    // The crop reads from the Uri the camera was given, kept in mPhotoUri.
                    PhotoUtils.cropImageUri(this, mPhotoUri, mCropUri, CODE_RESULT_REQUEST);
                }else {
                    ToastUtils.showShortToast("取消拍摄");
                }
                break;
            case CODE_RESULT_REQUEST:
                if(resultCode == RESULT_OK) {
                    // mCropFile is the file created when this crop was started.
                    cropResult(mCropFile);
                }else {
                    ToastUtils.showShortToast("取消裁剪");
                }
                break;
        }
    }

    /**
     * Called only after a successful crop, with the file the crop was written to.
     */
    protected abstract void cropResult(File cropFile);
}
