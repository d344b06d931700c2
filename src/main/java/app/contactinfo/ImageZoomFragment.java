/*
 * Shows the image at the "uri" argument in a pinch-zoomable ImageViewTouch fitted to the screen,
 * with quick scale enabled. The image loads asynchronously through AppImageLoader with
 * listPhotoOptions. ImageLoadListener then puts the loaded bitmap into this fragment's imageView.
 */
package app.contactinfo;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import unique.packagename.util.imageloader.AppImageLoader;

public class ImageZoomFragment extends Fragment {

    public Uri imageUri;

    public ImageViewTouch imageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Arguments are required and must hold the image URI under "uri".
        Uri imageUri = (Uri) bundle.getParcelable("uri");
        this.imageUri = imageUri;
        View view = inflater.inflate(R.layout.image_zoom_fragment, container, false);
        // imageView must be assigned before displayImage runs, because ImageLoadListener reads it
        // from this fragment when the load completes.
        imageView = (ImageViewTouch) view.findViewById(R.id.image);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setQuickScaleEnabled(true);

        AppImageLoader imageLoader = AppImageLoader.getInstance();
        imageLoader.displayImage(imageUri.toString(), imageView, AppImageLoader.listPhotoOptions, new ImageLoadListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
