/*
 * Settings screen for call-through: the user picks an access number downloaded as XML over HTTPS,
 * a call mode each for Wi-Fi, mobile and offline, a pause count and an identifying number, and
 * every choice is stored in the "CALLTHROUGH" shared preferences. onCreate binds each spinner to
 * its preference key and starts FetchNumbersTask last. That task downloads and parses the list on
 * a background thread, then posts the parsed pairs through the activity's Handler to fill the
 * shared countries and numbers lists that NumberAdapter reads. The enable checkbox always starts
 * unchecked with every input disabled, and finish returns enable_callthru as false.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.base.BaseActivity;
import app.account2.CallthroughToggleListener;
import app.account2.ConnectionErrorToast;
import app.account2.SettingsManagerImpl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import unique.packagename.VippieApplication;

public class CallthroughActivity extends BaseActivity {

	public static final int NO_SELECTION = 0;
	
	public CheckBox enableCheckbox;
	/**
	 * Parallel to numbers: entry i here is the country label for access number i. Both lists are
	 * only changed on the main thread, by the runnable that parseResponse posts.
	 */
	public ArrayList<String> countries = new ArrayList<String>();
	public ArrayList<String> numbers = new ArrayList<String>();
	public EditText numberField;
	/**
	 * Bound to the looper of the thread that constructs the activity. The background task posts
	 * every UI change through it.
	 */
	public Handler handler = new Handler();
	public Spinner offlineSpinner;
	public Spinner wifiSpinner;
	public Spinner gsmSpinner;
	public Spinner accessSpinner;
	public Spinner pauseSpinner;
	/**
	 * Assigned in onCreate; both adapters inflate their rows with it, so they must not render
	 * before onCreate runs.
	 */
	public Context context;

	/**
	 * Static so the adapters and the fetch task can read the chosen access number through the
	 * application context; returns "-1" when no number has been stored yet.
	 */
	public static String getSavedAccess() {
		SharedPreferences prefs = VippieApplication.appContext.getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
		return prefs.getString("ACCESS", "-1");
	}
	
	/**
	 * No onPostExecute is defined, so the value returned by doInBackground is not used by the UI;
	 * all screen updates happen through handler posts made inside parseResponse.
	 */
	public class FetchNumbersTask extends AsyncTask<Void, Void, HttpResponse>{
		public final CallthroughActivity activity = CallthroughActivity.this;

		@Override
		public HttpResponse doInBackground(Void... params) {
			
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = null;
			
			try {
				HttpGet get = new HttpGet("https://account.voip-provider.example/access_ani.xml");
				response = client.execute(get);
				// Parsing happens here, before the finally block shuts down the connection
				// manager, because the response body stream must be read while the connection is
				// still open. parseResponse catches its own exceptions, so the catch below only
				// sees request failures.
				parseResponse(response);
						
			} catch (Exception e) {
				AppLogger.log.error("CallthroughActivity " + e);
				// Any failure from execute posts an error toast on the main thread, and the method
				// returns null.
				CallthroughActivity.this.handler.post(new ConnectionErrorToast(this));
				e.printStackTrace();
				response = null;
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			return response;
		}
		
		/**
		 * Builds a DOM from the response body and pairs the Country and Number elements by
		 * position. For example, the second Country text goes with the second Number text. Extra
		 * Number elements are ignored. If there are fewer Numbers than Countries, item(i) returns
		 * null, getTextContent throws, and the catch shows the parse toast instead.
		 */
		public void parseResponse(HttpResponse res) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not expand entity references from the downloaded document
				factory.setExpandEntityReferences(false);
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document = db.parse(res.getEntity().getContent());
				NodeList countryNodes = document.getElementsByTagName("Country");
				NodeList numberNodes = document.getElementsByTagName("Number");
				// Results are collected in local lists and handed to the main thread, so the
				// shared fields are never written from the background thread.
				final ArrayList<String> fetchedCountries = new ArrayList<String>();
				final ArrayList<String> fetchedNumbers = new ArrayList<String>();
				for(int i = 0; i < countryNodes.getLength(); i++) {
					fetchedCountries.add(countryNodes.item(i).getTextContent());
					fetchedNumbers.add(numberNodes.item(i).getTextContent());
				}
				CallthroughActivity.this.handler.post(new Runnable() {

					@Override
					public void run() {
						countries.addAll(fetchedCountries);
						numbers.addAll(fetchedNumbers);
						// NumberAdapter ignores data set observers, so a fresh adapter is set to
						// make the spinner read the new counts.
						accessSpinner.setAdapter(new NumberAdapter());
						// The default "-1" means no access number was saved, and the spinner stays
						// on its first row; otherwise the row holding the saved number is
						// selected.
						if(!"-1".endsWith(getSavedAccess())) {
							accessSpinner.setSelection(numbers.indexOf(getSavedAccess()));
						}
						// Same reveal as the 3-second timer in onCreate, whichever runs first.
						findViewById(R.id.callthrough_spinner_text_container).setVisibility(View.GONE);
						accessSpinner.setVisibility(View.VISIBLE);
					}
				});
			} catch(final Exception e) {
				CallthroughActivity.this.handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "Problem parsing the response", Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Adapts the parallel countries/numbers lists. Because registerDataSetObserver does nothing,
	 * later list changes reach the spinner only when a new adapter is set. isEmpty reports false
	 * even when there are zero rows.
	 */
	public class NumberAdapter implements SpinnerAdapter {

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View indiv = convertView;
			if(indiv == null) {
				indiv = LayoutInflater.from(context).inflate(R.layout.callthrough_number_row_closed, null);
			}
			String number = numbers.get(position);
			TextView nameText = (TextView) indiv.findViewById(R.id.spinner_name);
			TextView numberText = (TextView) indiv.findViewById(R.id.spinner_number);
			nameText.setText(countries.get(position));
			
			numberText.setText(number);
			return indiv;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of recycling convertView. This way the
			// check mark starts from the layout's own state and is only made visible on the row
			// whose number equals the saved access number.
			View indiv = LayoutInflater.from(context).inflate(R.layout.callthrough_number_row_open, null);
			String number = numbers.get(position);
			TextView nameText = (TextView) indiv.findViewById(R.id.spinner_name);
			TextView numberText = (TextView) indiv.findViewById(R.id.spinner_number);
			nameText.setText(countries.get(position));

			if (getSavedAccess().equals(numbers.get(position)))
				indiv.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
			numberText.setText(number);
			return indiv;
		}

	}

    @Override
    public void finish() {
        Intent intent = new Intent();

        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
        // Throws NullPointerException, before any result is set, if no SettingsManagerImpl
        // instance exists.
        Objects.requireNonNull(settingsManager);
        intent.putExtra("enable_callthru", false);

        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_callthrought_activity);

		context = this;
		findViewById(R.id.callthrough_countries_container).setVisibility(View.VISIBLE);
		accessSpinner = (Spinner) findViewById(R.id.callthrough_spinner);
		accessSpinner.setAdapter(new NumberAdapter());
		// Every selection, including one made programmatically through setSelection, commits the
		// number at that position as "ACCESS".
		accessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String num = numbers.get(position);
				SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
				prefs.edit().putString("ACCESS", num).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

			wifiSpinner = (Spinner) findViewById(R.id.callthrough_spinner_wifi);
		// A new CallModeAdapter defaults to MODE_VOIP. The selected position is stored as the int
		// "WIFI" and restored below with default 0.
		CallModeAdapter wifiAdapter = new CallModeAdapter();
		wifiSpinner.setAdapter(wifiAdapter);
		wifiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
				prefs.edit().putInt("WIFI", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The listener is attached before the saved position is restored, so restoring writes the
		// same value back.
		wifiSpinner.setSelection(getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE).getInt("WIFI", 0));

        gsmSpinner = (Spinner) findViewById(R.id.callthrough_spinner_gsm);
        CallModeAdapter gsmAdapter = new CallModeAdapter();
        // mode only decides which drop-down row shows the check mark; it has no effect on stored
        // values.
        gsmAdapter.mode = CallModeAdapter.MODE_MOBILE;
        gsmSpinner.setAdapter(gsmAdapter);
        gsmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
                prefs.edit().putInt("GSM", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gsmSpinner.setSelection(getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE).getInt("GSM", 0));

			offlineSpinner = (Spinner) findViewById(R.id.callthrough_spinner_offline);
		CallModeAdapter adapter = new CallModeAdapter();
		offlineSpinner.setAdapter(adapter);
		offlineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
				prefs.edit().putInt("Offline", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Offline defaults to position 1 rather than 0, which getItem maps to the call-through
		// label.
		offlineSpinner.setSelection(getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE).getInt("Offline", 1));



		numberField = (EditText) findViewById(R.id.callthrough_number);
		// With no stored "ID", the field is prefilled with "+" followed by the registration
		// username.
		String num = VippieApplication.appContext.getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE).getString("ID", "+" + SettingsManagerImpl.getInstance().getRegistrationUsername());
		numberField.setText(num);
		
		// After 3000 ms the placeholder is hidden and the access spinner is shown even if the
		// download has not finished, in which case the spinner is empty.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.callthrough_spinner_text_container).setVisibility(View.GONE);
				accessSpinner.setVisibility(View.VISIBLE);
			}
		}, 3000);
			List<String> pauseList = new ArrayList<String>();
		pauseList.add("1");
		pauseList.add("2");
		pauseList.add("3");

		pauseSpinner = (Spinner) findViewById(R.id.callthrough_spinner_pause);
		ArrayAdapter<String> pauseAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, pauseList);
		pauseSpinner.setAdapter(pauseAdapter);
		pauseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
				// "pause" holds the count itself, which is the position plus one. For example,
				// picking "3" at position 2 stores 3, and reading it back gives position 3-1 = 2.
				// With nothing stored, the default 1 selects position 0.
				prefs.edit().putInt("pause", position + 1).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		int pauseCount = VippieApplication.appContext.getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE).getInt("pause", 1);
		pauseSpinner.setSelection(pauseCount-1);




		enableCheckbox = (CheckBox) findViewById(R.id.callthrough_enable);


        // setSpinnersEnabled must come after every view has been looked up, including numberField
        // above, because it touches all six.
        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
        Objects.requireNonNull(settingsManager);
        boolean enabled = false;
        enableCheckbox.setChecked(enabled);
        setSpinnersEnabled(enabled);
		enableCheckbox.setOnCheckedChangeListener(new CallthroughToggleListener(this));
		
		// Started last, because its posted runnable uses accessSpinner and findViewById, which
		// must already be set up.
		new FetchNumbersTask().execute();
	}


    /**
     * Three fixed rows: position 0 is the VoIP label, 1 the call-through label and 2 the mobile
     * label. Stored preferences hold these positions.
     */
    public class CallModeAdapter implements SpinnerAdapter {

		static final private int MODE_VOIP = 0;
		static final private int MODE_MOBILE = 1;
		static final private int MODE_CALLTHROUGH = 2;

		public int mode = MODE_VOIP;

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
            switch(position) {
                case 1:
                    return getString(R.string.callthrough_use_callthrough);
                case 2:
                    return getString(R.string.callthrough_use_mobile);
                default:
                    return getString(R.string.callthrough_use_voip);
            }
		}



		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View indiv = convertView;
			if(indiv == null) {
				indiv = LayoutInflater.from(context).inflate(R.layout.callthrough_number_row_closed, null);
			}
			String mode = (String) getItem(position);
			TextView modeText = (TextView) indiv.findViewById(R.id.spinner_name);
			modeText.setText(mode);
			return indiv;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View indiv = LayoutInflater.from(context).inflate(R.layout.callthrough_number_row_open, null);
			String mode = (String) getItem(position);
			TextView modeText = (TextView) indiv.findViewById(R.id.spinner_name);
			modeText.setText(mode);

			// The check mark marks a fixed row per mode, not the stored selection. MODE_VOIP and
			// MODE_MOBILE both mark row 0, and MODE_CALLTHROUGH marks row 1.
			switch(this.mode) {
				case MODE_VOIP: {
					if(position == 0) {
						indiv.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
					}
					break;
				}
				case MODE_MOBILE: {
					if(position == 0) {
						indiv.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
					}
					break;
				}
				case MODE_CALLTHROUGH: {
					if(position == 1) {
						indiv.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			return indiv;
		}
    }

    /**
     * Requires onCreate to have assigned all six views; otherwise this throws
     * NullPointerException.
     */
    public final void setSpinnersEnabled(boolean enabled) {
        accessSpinner.setEnabled(enabled);
        wifiSpinner.setEnabled(enabled);
        gsmSpinner.setEnabled(enabled);
        offlineSpinner.setEnabled(enabled);
        pauseSpinner.setEnabled(enabled);
        numberField.setEnabled(enabled);
    }



	@Override
	public void onPause() {
		// Saves the trimmed ID only when the activity is finishing and the field is not blank. A
		// blank field leaves the previously stored ID unchanged.
		if(isFinishing() && !numberField.getText().toString().trim().equals("")) {
			String num = numberField.getText().toString().trim();
			SharedPreferences prefs = getSharedPreferences("CALLTHROUGH", Context.MODE_PRIVATE);
			prefs.edit().putString("ID", num).commit();
		}
		super.onPause();
	}


	@Override
	public String getTitleText() {
		return getString(R.string.callthrough_title);
	}


}
