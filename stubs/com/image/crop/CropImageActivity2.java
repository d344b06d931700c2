// Stand-in for CropImageActivity2 of the crop library the app bundled (not on Maven Central): the
// same crop as com.android.camera.CropImageActivity, with the source and destination given as
// "sourceImageUri" and "destinationImageUri" strings.
package com.image.crop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.camera.CropImageActivity;

public class CropImageActivity2 extends CropImageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri source = Uri.parse(intent.getStringExtra("sourceImageUri"));
        Uri output = Uri.parse(intent.getStringExtra("destinationImageUri"));
        intent.setData(source);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        super.onCreate(savedInstanceState);
    }
}
