// Stand-in for BarcodeHelper of the Mobile Vision barcode-reader sample library the app bundled
// (not on Maven Central). There is no camera scanner here: starting a scan does nothing, and no
// activity result is ever taken as a scan result.
package com.google.android.gms.samples.vision.barcodereader;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class BarcodeHelper {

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

    public static BarcodeWrapper handleResult(int requestCode, int resultCode, Intent data) {
        return new BarcodeWrapper(false, null);
    }

    public void startBarCodeForResult() {
    }

    public static class Builder {
        public Builder(Fragment fragment) {
        }

        public Builder withAutoFocus(boolean autoFocus) {
            return this;
        }

        public Builder withQROnly(boolean qrOnly) {
            return this;
        }

        public Builder withInfo(String info) {
            return this;
        }

        public BarcodeHelper build() {
            return new BarcodeHelper();
        }
    }
}
