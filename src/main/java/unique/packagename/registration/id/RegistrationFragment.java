/*
 * Provides a deprecated sign-up form for account ids, with username, password, confirmation and
 * email fields whose rows are shown or hidden by the inner VisibilityStep controller. onCreateView
 * binds the views, wires focus, editor and click listeners that each receive this fragment,
 * creates the presenter and shows step 3. onPause and onResume toggle whether step changes take
 * effect. buildParameters reads the fields into RegistrationParameters and, when asked, validates
 * them and toasts the first failure. The host activity must implement IndexChangedListener, which
 * onAttach enforces.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.dialog.BaseRegistrationFragment;
import app.registration.listener.IndexChangedListener;
import app.registration.login.ConfirmPasswordFocusListener;
import app.registration.login.EditorActionListener;
import app.registration.login.EmailFocusListener;
import app.registration.login.PasswordFocusListener;
import app.registration.login.RegistrationCallbacks;
import app.registration.login.SignUpClickListener;
import app.registration.login.UsernameFocusListener;
import app.registration.handler.RegistrationPresenter;

import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.widget.DefocusableEditText;

@Deprecated
public class RegistrationFragment extends BaseRegistrationFragment
{
	public static final int DEFAULT_STEP = 0;
    public IndexChangedListener registrationListener;
	
	public DefocusableEditText userLoginField;
	public DefocusableEditText passwordField;
	public DefocusableEditText passwordConfField;
	public DefocusableEditText emailField;
	public LinearLayout nextButton;
	
	public TextView emailLabel;

	public TableRow countrySpinnerRow;
	public TableRow userLoginRow;
	public TableRow countryRow;
	public TableRow passwordConfRow;
	public TableRow emailRow;
	
	public RegistrationPresenter registrationPresenter;

	/**
	 * Built inactive, so any setStep call made before onCreateView is dropped without even
	 * recording the step. As an inner class it reaches the fragment's rows directly.
	 */
	public RegistrationFragment.VisibilityStep stepController = new RegistrationFragment.VisibilityStep(null);

	/**
	 * Country choices are ignored by this form.
	 */
	@Override
  public void onCountrySelected(int position, String countryIso)
	{
	}

	// Shows the form rows for step 1 (create account) or step 3 (username)
	public class VisibilityStep
  {
    /**
     * False before onCreateView and while paused, and setStep then returns at once.
     */
    public boolean active = false;
    public int step = 3;

    /**
     * The listener argument is not kept.
     */
    public VisibilityStep(SignUpClickListener listener)
    {
    }

    /**
     * Step 1 shows every row and the next button, while step 3 keeps only userLoginRow and
     * countryRow, which holds the password row view. Both steps hide the base class's
     * termsContainer and the email label. Any other value, such as 10, is stored but changes no
     * view.
     */
    public void setStep(int s)
    {
      if (!active)
        return;
      step = s;
      switch (step)
      {
        case 1:
          countrySpinnerRow.setVisibility(View.VISIBLE);
          userLoginRow.setVisibility(View.VISIBLE);
          countryRow.setVisibility(View.VISIBLE);
          passwordConfRow.setVisibility(View.VISIBLE);
          emailRow.setVisibility(View.VISIBLE);
          nextButton.setVisibility(View.VISIBLE);
          termsContainer.setVisibility(View.GONE);
          emailLabel.setVisibility(View.GONE);

          break;

        case 3:
          countrySpinnerRow.setVisibility(View.GONE);
          userLoginRow.setVisibility(View.VISIBLE);
          countryRow.setVisibility(View.VISIBLE);
          passwordConfRow.setVisibility(View.GONE);
          emailRow.setVisibility(View.GONE);
          nextButton.setVisibility(View.GONE);
          termsContainer.setVisibility(View.GONE);
          emailLabel.setVisibility(View.GONE);
          break;
      }
    }


  }
	
	@Override
	public String getTitle(Context context)
	{
		return null;
	}
	
	@Override
	public int getLayoutResId()
	{
		return R.layout.registration_activity_id_register;
	}
	
	@Override
	public String getActivatedAccountMessage()
	{
        return getString(R.string.registration_logged_in);
	}

  // Validates the input when requested; skipVerification is set only if every check passes
  public static RegistrationParameters buildParameters(RegistrationFragment rf, boolean allowSkipEmail)
  {
    String username = rf.userLoginField.getText().toString();
    RegistrationParameters p = new RegistrationParameters(
                    username,
                    rf.passwordField.getText().toString(),
                                   rf.passwordConfField.getText().toString(),
                                   rf.emailField.getText().toString());
    // Checks run in order, each only if the one before passed, so at most one toast appears:
    // username, then password length, then password against p.countryCode, then p.displayName as
    // an email. Example: a valid username with a too-short password toasts
    // registration_password_bad and leaves skipVerification false, while autoLogin is still set to
    // true. With allowSkipEmail false no check runs, and both flags keep whatever the constructor
    // gave them.
    if (allowSkipEmail)
    {
      boolean un = false, pa = false, em = false;
      int res = MyFirebaseMessagingService.MessagingUtils.validateUsername(username);
      if (res == R.string.set_username_msg_username_correct)
      {
        un = true;
      }
      else
      {
        rf.showToast(rf.getErrorString(res));
      }
      if (un)
      {
        pa = rf.checkPassword(p.password, true);
        if (pa)
        {
          if (p.password.equals(p.countryCode))
            pa = true;
          else
          {
            rf.showToast(rf.getString(R.string.registration_password_not_match));
            pa = false;
          }
          if (pa)
          {
            if (MyFirebaseMessagingService.MessagingUtils.isValidEmail(p.displayName))
              em = true;
            else
            {
              rf.showToast(rf.getString(R.string.registration_invalid_email));
              em = false;
            }
          }
        }
      }
      boolean skip = un && pa && em;
      p.skipVerification = skip;
      p.autoLogin = true;
    }
    return p;
  }

  public String getErrorString(int code)
  {
    // The app name goes in as both the first and second format argument, so messages with one or
    // two placeholders both fill in, and String.format ignores unused arguments.
    String appName = getString(org.webrtc.R.string.app_name);
    return getString(code, appName, appName);
  }
	
	/**
	 * Passing showError as false lets a caller test the length rule silently.
	 */
	public final boolean checkPassword(String p, boolean showError)
  {
    if (MyFirebaseMessagingService.MessagingUtils.hasMinimumLength(p))
      return true;
    else
    {
      if (showError)
        showToast(getString(R.string.registration_password_bad));
      return false;
    }
	}

	public final void setupPresenter()
	{
		// Called from onCreateView, so each time the view is recreated a fresh presenter, built on
		// callbacks wrapping this fragment, replaces the old one.
		RegistrationCallbacks callbacks = new RegistrationCallbacks(this);
		registrationPresenter = new RegistrationPresenter(activity, callbacks);
	}

	public final void showToast(String msg)
  {
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
  }

	public void closeActivity()
  {
    activity.finish();
  }

	@Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The host activity receives index changes. A host that does not implement
      // IndexChangedListener fails here with a ClassCastException naming it.
      registrationListener = (IndexChangedListener) activity;
    } catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() +
                                           " must implement IOnRegistrationBtnListener");
    }
  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// The base class builds the view. Every lookup below expects the layout to hold these ids,
		// since setStep uses the rows without null checks.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		emailLabel = (TextView) view.findViewById(R.id.registration_email);
		
		userLoginField = (DefocusableEditText) view.findViewById(R.id.registration_user_login);
		passwordField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value);
		passwordConfField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value_conf);
		emailField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_email_value);

		nextButton = (LinearLayout) view.findViewById(R.id.registration_vippie_next);
		nextButton.setOnClickListener(new SignUpClickListener(this));

		emailLabel.setText(String.format((activity.getString(R.string.registration_activation_by_email)),
		                                                           activity.getString(org.webrtc.R.string.app_name)));

		emailField.setOnEditorActionListener(new EditorActionListener(this));
		
		countrySpinnerRow = (TableRow) view.findViewById(R.id.registration_country_spiner_row);
		userLoginRow = (TableRow) view.findViewById(R.id.registration_user_login_row);
		// countryRow is bound to the password value row, which is what step 3 shows beside the
		// username.
		countryRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_row);
		passwordConfRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_conf_row);
		emailRow = (TableRow) view.findViewById(R.id.registration_vippie_email_value_row);
		
		userLoginField.setOnFocusChangeListener(new UsernameFocusListener(this));
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
		passwordConfField.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));
		emailField.setOnFocusChangeListener(new EmailFocusListener(this));
		
		setupPresenter();
		
		// active must be set before setStep, or the step 3 layout would not be applied.
		stepController.active = true;
		stepController.setStep(3);
		
		return view;
	}

	@Override
	public void onPause()
  {
    // While paused, setStep calls are discarded and the step value is not updated. onResume allows
    // them again but does not reapply a step.
    stepController.active = false;
    super.onPause();
  }

  @Override
  public void onResume()
  {
    stepController.active = true;
    super.onResume();
  }
}
