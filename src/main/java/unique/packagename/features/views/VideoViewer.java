package unique.packagename.features.views;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.contactinfo.AudioPlayerFragment;

/**
 * Plays the video given as a Uri under "extra_uri" (a contact's or a group's video), as ImageViewer
 * shows an image.
 */
public class VideoViewer extends AppCompatActivity {

	public Uri videoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUri = getIntent().getParcelableExtra("extra_uri");
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment(videoUri)).commit();
	}

	public Fragment createFragment(Uri uri) {
		Fragment f = new AudioPlayerFragment();
		Bundle args = new Bundle();
		// Played once; the fragment puts the play icon back when it ends.
		args.putParcelable("uri", uri);
		args.putBoolean("looping", false);
		f.setArguments(args);
		return f;
	}
}
