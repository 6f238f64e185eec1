/*
 * A picture flow that runs across three activity results. A tap dismisses the dialog and opens the
 * camera (writing into a new file) or the gallery. onActivityResult then sends that photo to
 * BaseClipImageActivity with a fresh output file. The crop result reaches the listener as the
 * file's path plus the bitmap decoded from it. cameraFile and cropFile carry state between these
 * steps, so each result must go to the same dialog instance that started the step.
 */
package com.yy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.app.R;
import com.yy.ui.BaseClipImageActivity;
import com.yy.util.file.FileUtil;
import com.yy.util.image.BitmapUtil;

import java.io.File;

/**
 * Offers the camera or the gallery, crops the picture with BaseClipImageActivity and hands the cropped
 * file to the listener. The host activity passes its onActivityResult on to {@link #onActivityResult}.
 */
public class InsertPictureDialog extends Dialog implements View.OnClickListener {

    public interface OnAddImageListener {
        void onAddImageFinish(String path, Bitmap bitmap);
    }

    /**
     * One request code per step. Any other code is left to the host, since onActivityResult
     * returns false for it.
     */
    private static final int REQUEST_CAMERA = 0x7f01;
    private static final int REQUEST_GALLERY = 0x7f02;
    private static final int REQUEST_CROP = 0x7f03;

    private final Activity activity;
    private final OnAddImageListener listener;
    private File cameraFile;
    private File cropFile;

    public InsertPictureDialog(Activity activity, OnAddImageListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yy_insert_picture_dialog);
        findViewById(R.id.yy_insert_camera).setOnClickListener(this);
        findViewById(R.id.yy_insert_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.yy_insert_camera) {
            cameraFile = newImageFile();
            // EXTRA_OUTPUT has the camera app save the picture into cameraFile, which the
            // REQUEST_CAMERA result hands on to crop.
            start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CAMERA);
        } else {
            start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_GALLERY);
        }
    }

    /** Returns true when the result belongs to this dialog. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return false;
        }
        // A cancelled or otherwise non-OK step is still claimed as handled, but it ends the flow
        // without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        if (requestCode == REQUEST_CROP) {
            String path = cropFile.getAbsolutePath();
            listener.onAddImageFinish(path, BitmapUtil.getBitmap(path));
        } else if (requestCode == REQUEST_CAMERA) {
            crop(Uri.fromFile(cameraFile));
        } else if (data != null && data.getData() != null) {
            crop(data.getData());
        }
        return true;
    }

    private void crop(Uri source) {
        cropFile = newImageFile();
        Intent intent = new Intent(activity, BaseClipImageActivity.class);
        intent.putExtra("imagePath", source);
        // Crop size in pixels comes from the img_w and img_h dimensions, truncated to int.
        intent.putExtra("outputX", (int) activity.getResources().getDimension(R.dimen.img_w));
        intent.putExtra("outputY", (int) activity.getResources().getDimension(R.dimen.img_h));
        // The crop screen gets cropFile's Uri as imageOutput; the REQUEST_CROP branch reads the
        // result back from that same file.
        intent.putExtra("imageOutput", Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private File newImageFile() {
        File dir = new File(FileUtil.getStorageDir(activity), "image");
        dir.mkdirs();
        // Files are named by the current millisecond timestamp inside the storage directory's
        // image folder, which is created first if needed.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
