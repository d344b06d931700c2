// Stand-in for BarcodeHelper of the Mobile Vision barcode-reader sample library the app bundled
// (not on Maven Central). A scan takes a photo with the camera app (ACTION_IMAGE_CAPTURE) and
// reads the QR code in it with ZXing (com.google.zxing:core); only the members the app calls.
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeHelper {

    /** The request code of the camera capture, told apart from the host's own results. */
    public static final int REQUEST_CODE = 0x0BC0;

    public static class Barcode {
        public String displayValue;
    }

    public static class BarcodeWrapper {
        private final boolean handled;
        private final Barcode barcode;

        BarcodeWrapper(boolean handled, Barcode barcode) {
            this.handled = handled;
            this.barcode = barcode;
        }

        public boolean isHandled() {
            return handled;
        }

        public boolean hasBarcode() {
            return barcode != null;
        }

        public Barcode getBarcode() {
            return barcode;
        }
    }

    /** A cancelled capture, or a photo without a readable QR code, is handled without a barcode. */
    public static BarcodeWrapper handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return new BarcodeWrapper(false, null);
        }
        Object photo = resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                ? data.getExtras().get("data") : null;
        return new BarcodeWrapper(true, photo instanceof Bitmap ? decode((Bitmap) photo) : null);
    }

    static Barcode decode(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Barcode barcode = new Barcode();
            barcode.displayValue = new QRCodeReader().decode(new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            return barcode;
        } catch (ReaderException e) {
            return null;
        }
    }

    private final Fragment fragment;

    BarcodeHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void startBarCodeForResult() {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    public static class Builder {
        private final Fragment fragment;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder withAutoFocus(boolean autoFocus) {
            return this;
        }

        /** Only QR codes are read in any case. */
        public Builder withQROnly(boolean qrOnly) {
            return this;
        }

        public Builder withInfo(String info) {
            return this;
        }

        public BarcodeHelper build() {
            return new BarcodeHelper(fragment);
        }
    }
}
