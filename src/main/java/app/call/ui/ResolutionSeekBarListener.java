/*
 * Maps a seek bar position to a target bitrate and picks the best of six fixed capture formats for
 * it. The chosen size and frame rate are shown on the label and handed to the controller when the
 * bar is released. onProgressChanged writes the width, height, fps and bitrate fields that the
 * comparator and onStopTrackingTouch read.
 */
package app.call.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid.CaptureFormat;

public class ResolutionSeekBarListener implements SeekBar.OnSeekBarChangeListener{

    public TextView label;
    public CallBarCallback controller;
    public ResolutionSeekBarListener(TextView label, CallBarCallback controller){
        this.label = label;
        this.controller = controller;
    }

    public final List<CaptureFormat> formats = Arrays.asList(new CaptureFormat(1280, 720, 0, 30000),
            new CaptureFormat(960, 540, 0, 30000),
            new CaptureFormat(640, 480, 0, 30000),
            new CaptureFormat(480, 360, 0, 30000),
            new CaptureFormat(320, 240, 0, 30000),
            new CaptureFormat(256, 144, 0, 30000));
    public int width = 0, height = 0, fps = 0;
    public double bitrate = 0;

    public final int estimateFps(double bitrate, CaptureFormat format) {
        // Framerates are in thousandths of fps, so bits per pixel is capped at framerate.max and
        // divided by 1000; 1280x720 at full bitrate gives 30000, i.e. 30 fps.
        double bitPerPixel = bitrate / (format.width * format.height);
        int framerate = Math.min(format.framerate.max, (int)Math.round(bitPerPixel));
        double fps = framerate / 1000.0;
        fps = Math.round(fps);
        int rounded = (int)fps;
        return rounded;
    }

    // Larger area wins when both formats reach 15 fps or tie; otherwise the higher fps wins.
    public final Comparator<CaptureFormat> formatComparator = new Comparator<CaptureFormat>() {
        @Override
        public int compare(CaptureFormat a, CaptureFormat b) {
            int fpsA = estimateFps(bitrate, a);
            int fpsB = estimateFps(bitrate, b);
            if (fpsA >= 15 && fpsB >= 15 || fpsA == fpsB) {
                return a.width * a.height - b.width * b.height;
            } else {
                return fpsA - fpsB;
            }
        }
    };
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position 0 zeroes width, height and fps, so releasing the bar there applies 0x0 at 0
        // fps.
        if (progress == 0) {
            width = height = fps = 0;
            label.setText(R.string.muted);
            return;
        }

        // With this list the result is 1280*720*30000 = 27,648,000,000; long keeps the product
        // from overflowing int.
        long maxResolution = Long.MIN_VALUE;
        for (CaptureFormat format : formats) {
            maxResolution = Math.max(maxResolution, (long)format.width * format.height * format.framerate.max);
        }
        // Map progress exponentially onto the range up to maxResolution.
        final double MAX_LOG_BITRATE = 3.0;
        double logBitrate = (progress / 100.0) * MAX_LOG_BITRATE;
        // At progress 50: (e^1.5-1)/(e^3-1) ≈ 0.182, giving a bitrate of about 5.04e9.
        bitrate = (Math.exp(logBitrate) - 1)/(Math.exp(MAX_LOG_BITRATE)-1) * maxResolution;

        // At that bitrate, 640x480 at 16 fps beats 960x540 (10) and 1280x720 (5), and it wins on
        // area over smaller formats at 29 or 30.
        CaptureFormat format = Collections.max(formats, formatComparator);
        width = format.width;
        height = format.height;
        fps = estimateFps(bitrate, format);
        label.setText(String.format(label.getContext().getString(R.string.format_description), width, height, fps));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the values from the last progress change.
        controller.applyResolution(width, height, fps);
    }
}
