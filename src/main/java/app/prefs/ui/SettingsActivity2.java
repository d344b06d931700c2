/*
 * A PreferenceActivity that sends content view, menu, title and lifecycle calls to an
 * AppCompatDelegate so it can use AppCompat features. On creation it copies the app's current
 * settings into the default SharedPreferences, and it reports its foreground state to the
 * application on resume and pause.
 */
package app.prefs.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import app.account2.SettingsManagerImpl;

import unique.packagename.VippieApplication;

public class SettingsActivity2 extends PreferenceActivity {
	public AppCompatDelegate delegate;
	public SettingsActivity2() {
	}

	/**
	 * The delegate is created on first use and reused afterwards; every override goes through this
	 * getter, so they all share one instance.
	 */
	public final AppCompatDelegate getDelegate() {
		if (this.delegate == null) {
			this.delegate = AppCompatDelegate.create(this, null);
		}

		return this.delegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		this.getDelegate().addContentView(view, params);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return this.getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		this.getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onAttachFragment(Fragment f) {
		super.onAttachFragment(f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The configuration change goes to both the framework activity and the delegate.
		this.getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// installViewFactory and the delegate's onCreate both run before super.onCreate, so the
		// delegate is in place before the framework creates any views.
		this.getDelegate().installViewFactory();
		this.getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The settings store's values are pushed into the default SharedPreferences so that the
		// preference screens show the current settings.
		SettingsManagerImpl.getInstance().settingsStore.writeSettings(PreferenceManager.getDefaultSharedPreferences(this));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getDelegate().onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		this.getDelegate().onPostResume();
	}

	@Override
	public void onResume() {
		// Foreground is flagged before super.onResume and cleared after super.onPause, in both
		// cases tagged with the class's simple name.
		VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.getDelegate().onStop();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		this.getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		this.getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		this.getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		this.getDelegate().setContentView(view, params);
	}

}
