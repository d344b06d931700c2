/*
 * Runs the welcome screen, which routes the user to phone-number or e-mail sign-up, login,
 * operator-code activation or region choice. The phone-number button works only once
 * READ_PHONE_STATE is granted. Until then it is marked activated, a hint is shown, and tapping it
 * either requests the permission (request code 7) or opens the app's system settings page. On
 * first creation a rationale dialog is shown, and its dismissal via onDismiss requests a batch of
 * permissions under code 6. onRequestPermissionsResult and onResume rewire the phone button
 * whenever the permission state may have changed.
 */
package unique.packagename.registration;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cloudphone.xwebphone.R;

import app.dialog.OpenScreenClickListener;
import app.dialog.PhoneEmailToggleListener;
import app.dialog.PrivacyLinkClickListener;
import app.dialog.WelcomeRationaleDialog;

import unique.packagename.activation.ActivationViaOperatorCodeActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.signup.SignUpActivity;

public class WelcomeActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_welcome);
        
        // The phone button gets one of two listeners depending on whether READ_PHONE_STATE is
        // already granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        		== PackageManager.PERMISSION_GRANTED) {

        	findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {

        			Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
        			startActivity(intent); 

        		}

        	});
        }else {
        	// The activated state marks the button as blocked, and the hint text explains why;
        	// onResume and a granted permission result undo both.
        	findViewById(R.id.phone_number).setActivated(true);
        	findViewById(R.id.enable_phone_permission_text).setVisibility(View.VISIBLE);
        	
        	findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			// The grant is checked again at click time because it may have changed since
        			// the listener was attached.
        			if(ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
        					!= PackageManager.PERMISSION_GRANTED) {
        				Activity activity = WelcomeActivity.this;
        				// shouldShowRequestPermissionRationale is false both before the first
        				// request and after the user has chosen not to be asked again; in that
        				// case the app details settings page is opened with a toast, since a
        				// request dialog may not appear.
        				if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
        					Intent i = new Intent();
        					CharSequence text = "For correctly working we require Telephony Permission";
        					int duration = Toast.LENGTH_LONG;
        					Toast toast = Toast.makeText(WelcomeActivity.this, text, duration);
        					toast.show();

        					i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        					Uri uri = Uri.fromParts("package", getPackageName(), null);
        					i.setData(uri);
        					startActivity(i);

        				} else {
        					String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
        					// Request code 7 is handled by the case 7 branch of
        					// onRequestPermissionsResult.
        					ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 7
        							);		
        				}
        			}
        		}
        	});
        }

        

        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(WelcomeActivity.this, SignUpActivity.class);
                // Start fragment 1 is passed to SignUpActivity, while the phone path uses
                // SignUpActivity.createIntent instead.
                i.putExtra("EXTRA_START_FRAGMENT", 1);
                startActivity(i);

            }
        });

        // The older login screen opens on its provisioning code page; region and operator code
        // are set before signing up.
        findViewById(R.id.welcome_login).setOnClickListener(new OpenScreenClickListener(this, SingleActivityLogin.class));
        findViewById(R.id.welcome_operator_code).setOnClickListener(new OpenScreenClickListener(this, ActivationViaOperatorCodeActivity.class));
        findViewById(R.id.welcome_region).setOnClickListener(new OpenScreenClickListener(this, ChooseLocationActivity.class));

        findViewById(R.id.sign_up_terms).setOnClickListener(new PrivacyLinkClickListener(this));

        ((CheckBox)findViewById(R.id.checkBoxTerms))
		.setOnCheckedChangeListener(new PhoneEmailToggleListener(this));

        TextView welcomeView = (TextView)findViewById(R.id.welcome_to);
        welcomeView.setText(getString(R.string.welcome_to_vippie, "Xwebphone"));
        
        // The fragment manager restores a showing dialog after recreation, such as rotation, so
        // the tag lookup stops a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag("Rationale dialog") == null) {
            WelcomeRationaleDialog dialog = new WelcomeRationaleDialog();
            dialog.show(getSupportFragmentManager(), "Rationale dialog");
        }
    }

	/**
	 * Called when the rationale dialog closes, since this activity is its dismiss listener.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		int writeContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		int readPhoneNumbers = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
		int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		// The batch is requested if any one of these nine permissions is missing; when all are
		// granted nothing is asked.
		if ( writeContacts != PackageManager.PERMISSION_GRANTED || readContacts != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED || readPhoneNumbers != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED  || fineLocation != PackageManager.PERMISSION_GRANTED || camera != PackageManager.PERMISSION_GRANTED  || readStorage != PackageManager.PERMISSION_GRANTED  || recordAudio != PackageManager.PERMISSION_GRANTED) {
			// Order matters: onRequestPermissionsResult reads grantResults[2] as READ_PHONE_STATE,
			// so moving that entry breaks the phone-button unlock.
			String[] permissions = new String[] {
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, 
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 
                    Manifest.permission.READ_SMS, 
					Manifest.permission.READ_PHONE_NUMBERS,
					Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA, 
					Manifest.permission.RECORD_AUDIO
			};
			// Request code 6 is handled by the case 6 branch of onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, permissions, 6);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean showExplanation;
		switch (requestCode) {
		case 6: {//Read contacts plus write contacts plus READ_PHONE_STATE permission
			// Android delivers an empty result array when the request is interrupted, and that
			// case takes the else branch.
			if (grantResults.length > 0 ) {
			    for (int i : grantResults){
			        showExplanation = i == PackageManager.PERMISSION_GRANTED;
			    }
				// Only READ_PHONE_STATE, at index 2 of the request made in onDismiss, decides
				// whether the phone button is unlocked; the other grants do not affect this
				// screen.
				if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
					findViewById(R.id.phone_number).setActivated(false);
					findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
							startActivity(intent); 
						}
					});
				}
	
			} else {
				findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
				findViewById(R.id.phone_number).setActivated(false);
				findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
						startActivity(intent); 
					}
				});

			}
			break;
		}
		case 7: {
			// Code 7 requested only READ_PHONE_STATE, so b ends true only if that single result is
			// granted.
			if (grantResults.length > 0 ) {
				boolean b = true;
			    for (int i : grantResults){
			        if (i != PackageManager.PERMISSION_GRANTED) {
			            b = false;
			        }
			    }
				if (b == true) {
					
					findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
					findViewById(R.id.phone_number).setActivated(false);
					findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
							startActivity(intent); 
						}
					});
				}

			} else {
				findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
				findViewById(R.id.phone_number).setActivated(false);
				findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
						startActivity(intent); 
					}
				});

			}
			break;
		}
			
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The grant is re-checked on every resume because the user may have changed it on the
		// settings page opened from the click handler. This also runs right after onCreate, so it
		// is this method that settles the button's state.
		if(ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
			findViewById(R.id.phone_number).setActivated(false);
			findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = SignUpActivity.createIntent(WelcomeActivity.this);
					startActivity(intent); 
				}
			});

		} else {
			findViewById(R.id.phone_number).setActivated(true);
			findViewById(R.id.enable_phone_permission_text).setVisibility(View.VISIBLE);
			findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED) {
						Activity activity = WelcomeActivity.this;
						if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
							Intent i = new Intent();
							CharSequence text = "For correctly working we require Telephony Permission";
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(WelcomeActivity.this, text, duration);
							toast.show();

							i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							i.setData(uri);
							startActivity(i);

						} else {
							String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
							ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 7
									);		
						}
					}
				}
			});
		}
	}
}
