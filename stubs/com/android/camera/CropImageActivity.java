// Stand-in for CropImageActivity of the AOSP crop code the app bundled (not on Maven Central).
// Crops the image given as data to the centre of the aspectX:aspectY ratio, scales it to
// outputX x outputY when "scale" is set, writes it as JPEG to EXTRA_OUTPUT and returns that Uri.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        setResult(crop(intent.getData(), output, intent.getExtras()) ? RESULT_OK : RESULT_CANCELED,
                new Intent().setData(output));
        finish();
    }

    public boolean crop(Uri source, Uri output, Bundle extras) {
        if (source == null || output == null) {
            return false;
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return false;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int aspectX = extras == null ? 0 : extras.getInt("aspectX"), aspectY = extras == null ? 0 : extras.getInt("aspectY");
            if (aspectX > 0 && aspectY > 0) {
                if (w * aspectY > h * aspectX) {
                    w = h * aspectX / aspectY;
                } else {
                    h = w * aspectY / aspectX;
                }
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            int outX = extras == null ? 0 : extras.getInt("outputX"), outY = extras == null ? 0 : extras.getInt("outputY");
            if (extras != null && extras.getBoolean("scale") && outX > 0 && outY > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, outX, outY, true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
