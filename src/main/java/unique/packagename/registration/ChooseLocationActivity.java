/*
 * Lets the user pick a region from a spinner on its own action-bar screen. onCreate builds the
 * spinner on the inner RegionSpinnerAdapter and preselects an entry: the stored "region_iso"
 * setting is tried first, and the SIM card's country only when that setting is empty. The adapter
 * reads its entries from the regions string array and draws each dropdown row with a name and flag
 * through inherited CountrySpinnerAdapter helpers.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import app.base.BaseActivity;
import app.dialog.ChooseLocationClickListener;
import app.dialog.CountrySpinnerAdapter;
import app.account2.SettingsManagerImpl;

public class ChooseLocationActivity extends BaseActivity{
	
	public Spinner regionSpinner;
	public CountrySpinnerAdapter regionAdapter;
	public TextView agreeLocationView;
	 
	@Override
	public boolean isPresenceEnabled() {
		return false;
	}
	
	
	@Override
	public void setActionBarTitle(String title) {
		// Titles arrive from getTitleText; a null title leaves the current action-bar title
		// unchanged.
		if (title != null){
		    getSupportActionBar().setTitle(title);
		    
		}
    }

	   @Override
	   public void setupActionBar() {
	        if (getSupportActionBar() != null) {
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		getSupportActionBar().setHomeButtonEnabled(true);
	            // The title is always the app name, from getTitleText.
	            setActionBarTitle(getTitleText());
	    	   }
	    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_choose_location);
        setupActionBar();
        regionSpinner = (Spinner)findViewById(R.id.registration_region_spiner);
    	regionAdapter = new RegionSpinnerAdapter(this);
        regionSpinner.setAdapter(regionAdapter);
        
        SettingsManagerImpl sMan = SettingsManagerImpl.getInstance();
		// Preselection below depends on this stored ISO value; an empty value moves to SIM
		// detection instead.
		String regionValue = sMan.settingsStore.settings.get("region_iso").value;
		
		if (!TextUtils.isEmpty(regionValue)){
    		// The index found in regions_iso is used as a spinner position, so regions_iso must
    		// list regions in the same order as the regions array the adapter loads.
    		String regionEntries[] = this.getResources().getStringArray(R.array.regions_iso);
    		for (int i = 0; i < regionEntries.length; i++){
    			if (regionEntries[i].equals(regionValue)){
    				regionSpinner.setSelection(i);
    				break;
    			}
    		}
    		
    		 
    	}
    	else{
    		 	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    			String iso = tm.getSimCountryIso();//SIM card
    			int regionIndex = 0;
    			// With no SIM country code, regionIndex stays 0 and the first entry is selected.
    			if (!iso.equals("")){
    				for (int i = 0; i < regionAdapter.getCount(); i++){
    					String current = regionAdapter.getItem(i).toString();
    					// A SIM code of "pl" becomes "[pl]" and matches the first adapter item
    					// whose text contains that bracketed code.
    					String compareTo = "[" + iso + "]";
    					if (current.contains(compareTo)){
    						regionIndex = i;
    						break;
    					}
    				}
    			}
    	    	regionSpinner.setSelection(regionIndex, true);
    	}
    	
    	agreeLocationView = (TextView)findViewById(R.id.agree_location);
    	agreeLocationView.setOnClickListener(new ChooseLocationClickListener(this));
    	
        
    }
	@Override
	
	public String getTitleText() {
		return getString(org.webrtc.R.string.app_name);
	}
  public class RegionSpinnerAdapter extends CountrySpinnerAdapter{
		
    	public RegionSpinnerAdapter(Context context) {
			super(context);
		}

    	@Override
    	public void loadCountries(Context context){
    		try{
        		//the string array entries from resources
        		countries = context.getResources().getStringArray(R.array.regions);
        	}catch(Resources.NotFoundException nfe){
        		String regError = "RegistrationActivity error loading country spiner entries: " + nfe;
        		AppLogger.log.error(regError);
        		// A missing resource leaves an empty array, so the spinner shows no rows instead
        		// of crashing.
        		countries = new String[]{};
        	}
    	}
    	@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View me = convertView;
			if (me == null) {
				// A recycled row is reused; a new row is inflated only when convertView is null.
				me = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item, null);
			}
			// Each item is the raw entry from the regions array, passed unchanged to
			// getCountryName and loadFlag.
			String iso = (String) getItem(position);
			TextView regionName = (TextView)me.findViewById(R.id.label);
			regionName.setText(getCountryName(iso));
			loadFlag(me, iso);
			return me;
		}
	}
}
