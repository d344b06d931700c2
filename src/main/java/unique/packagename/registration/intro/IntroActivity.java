/*
 * Shows the intro in a ViewPager and, when the user leaves it, stores was_intro as true, starts
 * Main and finishes. The user leaves through back or through a right-to-left fling on the last
 * page. A GestureDetector fed by the pager's touch listener spots that fling, and a Handler runs
 * the exit 200 ms later.
 */
package unique.packagename.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cloudphone.xwebphone.R;

import app.base.TrackedActivity;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.intro.pages.IntroFreeCallFragment;
import app.intro.pages.IntroInviteFragment;
import app.intro.pages.IntroRatesFragment;
import app.intro.web.WebStepOneFragment;
import app.intro.web.WebStepThreeFragment;
import app.intro.web.WebStepTwoFragment;
import app.logging.AppLogger;

import unique.packagename.Main;

public class IntroActivity extends TrackedActivity
{
	public ViewPager pager;
	public IntroPagerAdapter pagerAdapter;
	public Handler handler = new Handler();

	@Override
	public void onBackPressed()
	{
		// Back does not call super, so pressing it also counts as finishing the intro.
		markIntroSeen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_main);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				try
				{
					
					// Swipes drifting more than 250 px vertically are ignored. A fling counts when
					// the finger travels over 120 px leftward, for example from x=400 to x=250, at
					// over 200 px/s horizontally.
					if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
						return false;
						
					// right to left swipe
					if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F)
					{
						String step = "current Item: " + pager.getCurrentItem() + "childCount: " + pager.getChildCount();
						AppLogger.log.debug(step);
						// With getCount at 1, current item 0 plus 1 equals the count, so every
						// qualifying fling exits.
						if (pager.getCurrentItem() + 1 == pagerAdapter.getCount())
						{
							/*To handle the last Swipe*/
				  		handler.postDelayed(new Runnable()
				  		{
				  			@Override
				  			public void run()
				  			{
				  				markIntroSeen();
				  			}
				  		}, 200);
						}
					}
				}
				catch (Exception e)
				{
					AppLogger.log.error("Intro Fling exception: ", e);
				}
				// Returning false leaves the fling unconsumed, and errors are only logged.
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				super.onLongPress(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDown(MotionEvent e)
			{
				// Returning true on down makes onTouchEvent report the start of the gesture as
				// handled, so the listener keeps receiving the rest of it.
				return true;
			}

		});



		pager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});





	}
	
	public void markIntroSeen()
	{
		SettingsStore ss = SettingsManagerImpl.getInstance().settingsStore;
		ss.settings.get("was_intro").setBoolean(true); 
		// The flag is saved before Main starts, and finish keeps back from returning to the intro.
		ss.saveSettings();
		
		startActivity(new Intent(this, Main.class));
		finish();
	}

	public class IntroPagerAdapter extends FragmentPagerAdapter
	{

		/**
		 * Both arrays create their fragments when the adapter is built. getItem reads
		 * introFragmentsAlt, so position must stay below 3.
		 */
		public Fragment[] introFragments = { new IntroFreeCallFragment(), new IntroInviteFragment(), new IntroRatesFragment() };
		public Fragment[] introFragmentsAlt = { new WebStepOneFragment(), new WebStepTwoFragment(), new WebStepThreeFragment() };

		public IntroPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// min(3, 1) is 1, so the pager shows only position 0, which is WebStepOneFragment.
			return Math.min(introFragments.length, 1);
		}

		@Override
		public Fragment getItem(int position)
		{
			return introFragmentsAlt[position];
		}
	}

	
}
