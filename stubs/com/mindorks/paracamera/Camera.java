/* Stand-in for the ParaCamera library, which no registry serves: the system capture app takes the photo. */
package com.mindorks.paracamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;

/** Asks the system capture app for a photo written to a file of the app's, and reads it back. */
public class Camera {
    /** The request code of the capture; setTakePhotoRequestCode changes it. */
    public static int REQUEST_TAKE_PHOTO = 1234;

    private final Activity activity;
    private final File file;
    private final int imageHeight;

    private Camera(Activity activity, Builder builder) {
        this.activity = activity;
        File directory = new File(activity.getFilesDir(), builder.directory);
        directory.mkdirs();
        file = new File(directory, builder.name + "." + builder.imageFormat);
        imageHeight = builder.imageHeight;
    }

    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** The photo, halved until it is about imageHeight tall; null when no photo was written. */
    public Bitmap getCameraBitmap() {
        if (!file.exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outHeight / (sample * 2) >= imageHeight) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public void deleteImage() {
        file.delete();
    }

    public static class Builder {
        private String directory = "";
        private String name = "photo";
        private String imageFormat = "jpeg";
        private int imageHeight = 1000;

        public Builder resetToCorrectOrientation(boolean reset) {
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            REQUEST_TAKE_PHOTO = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public Builder setCompression(int compression) {
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Camera build(Activity activity) {
            return new Camera(activity, this);
        }
    }
}
