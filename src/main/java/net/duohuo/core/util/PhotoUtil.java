package net.duohuo.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PhotoUtil {

    /** Scales the picture at path to width x height and saves it there as JPEG of the given quality. */
    public static File onPhotoZoom(String path, int width, int height, int quality) {
        File file = new File(path);
        // An unreadable or non-picture file decodes to null; the file is then returned unchanged.
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) return file;
        try (OutputStream out = new FileOutputStream(file)) {
            // Scales to exactly width x height, so a different aspect ratio stretches the picture.
            // The JPEG replaces the file at path.
            Bitmap.createScaledBitmap(picture, width, height, true).compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /** The picture decoded at the smallest power-of-two step that still covers maxWidth x maxHeight. */
    public static Bitmap getLocalImage(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Doubles while the next step still leaves both sides at or above the limit: 4000x3000
        // with 1000x700 gives 4 (1000x750). If the size can't be read, outWidth is -1 and sample
        // stays 1.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
