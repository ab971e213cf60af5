/*
 * The picture named by the file extra is decoded once in onCreate and shown. The save button crops
 * its centre square, writes that square as a JPEG to the topath extra and closes with RESULT_OK.
 * An unreadable picture or a failed write shows a toast and keeps the screen open, so the caller
 * gets RESULT_OK only after a successful save.
 */
package net.duohuo.core.build;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.duohuo.magapp.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The image_zoom screen: shows the picture; confirming saves its centre square to topath. */
public class ImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        final Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("file"));
        ((ImageView) findViewById(R.id.image)).setImageBitmap(picture);
        findViewById(R.id.save).setOnClickListener(v -> {
            if (picture == null) {
                Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
                return;
            }
            int side = Math.min(picture.getWidth(), picture.getHeight());
            // The crop is centred along the longer side: a 400×300 picture gives side 300 and a
            // crop starting at x 50, y 0.
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
            int quality;
            try {
                // A missing or non-numeric compress extra falls back to quality 100, since
                // parseInt(null) also throws NumberFormatException.
                quality = Integer.parseInt(getIntent().getStringExtra("compress"));
            } catch (NumberFormatException e) {
                quality = 100;
            }
            try (OutputStream out = new FileOutputStream(getIntent().getStringExtra("topath"))) {
                square.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (Exception e) {
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
