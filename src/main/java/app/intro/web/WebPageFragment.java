/*
 * Base for the web tutorial steps: each subclass supplies a step index and a URL, and this class
 * does the rest. onCreateView inflates the layout and keeps its views in fields. onActivityCreated
 * then labels the button from the step index, wires it to WebNextClickListener, loads the URL and
 * attaches WebProgressChromeClient, which drives the progress bar kept here.
 */
package app.intro.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.base.TrackedFragment;
import app.logging.AppLogger;

/**
 * Intro page that shows a web page.
 */
@SuppressLint("ValidFragment")
public abstract class WebPageFragment extends TrackedFragment {

	public TextView     buttonLabel;
	public String       currentUrl;
	public ProgressBar  progressBar;
	public LinearLayout nextButton;
	public WebView      webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_web, container, false);
		buttonLabel = (TextView) view.findViewById(R.id.go);
		webView = (WebView) view.findViewById(R.id.view);
		nextButton = (LinearLayout) view.findViewById(R.id.skip);
		ImageView dotsView = (ImageView) view.findViewById(R.id.dots);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		AppLogger.log.error("Fragment rate activity created");
		// Step 1 gets the intro_end label and every other index gets intro_next; for example, step
		// 3 shows intro_next.
		if (1 == getStepIndex()) {
			buttonLabel.setText(R.string.intro_end);
		} else {
			buttonLabel.setText(R.string.intro_next);
		}

		// THis sets the button act.
		nextButton.setOnClickListener(new WebNextClickListener(this));

		currentUrl = getUrl();
		webView.loadUrl(currentUrl);
		// The chrome client reads progressBar from this fragment, so onCreateView must have run
		// first.
		webView.setWebChromeClient(new WebProgressChromeClient(this));

		super.onActivityCreated(savedInstanceState);
	}

	public abstract int getStepIndex();

	public abstract String getUrl();
}
