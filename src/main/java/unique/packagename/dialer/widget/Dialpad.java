/*
 * A dial pad view that builds a number in numberView from multi-tap key presses, formats it for
 * the user's country, and asks a RateService for that number's call rate. On each click the
 * listener is told of the new number, then updateCheckrate either shows the free-call label, when
 * the SipResolver already knows the number, or queues message 4 on checkrateHandler, which sends
 * the rate request after 2 s, or at once for the call button. onRate applies an answer only while
 * its prefix still matches the current number. Setters switch sounds, vibration and digits-only
 * input, and detaching drops the listener and the rate subscription.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import app.core2.AppServices;
import app.balance.CurrencyFormatter;
import app.rates.RateService;
import app.search.SipResolver;
import app.dialpad.actions.DeleteClickListener;
import app.dialpad.keys.MultiTapButton;
import o.a.sip.PhoneNumbers;
import app.account2.SettingsManagerImpl;
import app.chat.policy.ButtonGroupLayout;

import unique.packagename.dialer.widget.buttons.BackspaceButton;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.widget.Button;

/**
 * Registers with the rate service in the constructor so that finished rate checks arrive in
 * onRate.
 */
public class Dialpad extends ButtonGroupLayout implements RateService.RateListener {

    public interface DialpadListener {

        /**
         * The action is 0 when a key other than backspace changed the number, 1 for backspace, and
         * 2 when setNumber replaced it.
         */
        public void onNumberUpdated(String number, int action);

        public void onButtonPressed(int buttonId);

        public void onRateReceived(RateService.RateInfo rateInfo);

        public void onDialpadCleared();

        public void onOneKeyPressed();
    }

    /**
     * Order matters: buttonIds[i] is paired with characters[i] and digitsOnlyCharacters[i], and
     * backspace must stay last because setCharacters skips the last id and the constructor casts
     * it to BackspaceButton.
     */
    public static final int[] buttonIds = {
            R.id.dialpad_btn_0,
            R.id.dialpad_btn_1,
            R.id.dialpad_btn_2,
            R.id.dialpad_btn_3,
            R.id.dialpad_btn_4,
            R.id.dialpad_btn_5,
            R.id.dialpad_btn_6,
            R.id.dialpad_btn_7,
            R.id.dialpad_btn_8,
            R.id.dialpad_btn_9,
            R.id.dialpad_btn_ast,
            R.id.dialpad_btn_hash,
            R.id.dialpad_btn_balance,
            R.id.dialpad_btn_dialer_call,
            R.id.dialpad_btn_bckspace
    };

    /**
     * Row i holds the characters handed to button i; the last three rows, for balance, call and
     * backspace, hold only an empty string.
     */
    public static final String[][] characters = {
            {"0", "+", "-"},
            {"1"},
            {"2", "a", "b", "c"},
            {"3", "d", "e", "f"},
            {"4", "g", "h", "i"},
            {"5", "j", "k", "l"},
            {"6", "m", "n", "o"},
            {"7", "p", "q", "r", "s"},
            {"8", "t", "u", "v"},
            {"9", "w", "x", "y", "z"},
            {"*", "@"},
            {"#", "_", ".", ","},
            {""},
            {""},
            {""},
    };

    /**
     * Same row layout as characters, limited to each key's main symbol; 0 also keeps "+".
     */
    public static final String[][] digitsOnlyCharacters = {
            {"0", "+"},
            {"1"},
            {"2"},
            {"3"},
            {"4"},
            {"5"},
            {"6"},
            {"7"},
            {"8"},
            {"9"},
            {"*"},
            {"#"},
            {""},
            {""},
            {""},
    };

    /**
     * When true, the long press on 1 is also ignored.
     */
    public boolean onlyDigits;

    public SoundPool soundPool;
    public RateService checkrateManager;
    public SipResolver searchHelper;

    public TextView numberView;
    public TextView checkrateView;
    public DialpadListener listener;
    public LinearLayout numberLineView;
    public LinearLayout bottomLineView;
    public Button hideButton;
    /**
     * When false, updateCheckrate sends no request and hides the rate text.
     */
    public boolean checkrateEnabled = true;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing below runs, so no services or child views are
        // touched.
        if (isInEditMode()) {
            return;
        }
        searchHelper = new SipResolver();
        onlyDigits = false;
        numberView = findViewById(R.id.dialpad_number);
        checkrateView = findViewById(R.id.dialpad_checkrate);

        // The service can be null; every later use checks for null, so without it no rate is ever
        // requested.
        checkrateManager = ((AppServices) AppServices.getInstance()).balanceStore;
        IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
        if (checkrateManager != null) {
            checkrateManager.addListener(this);
        } else {
            AppLogger.log.error("Dialpad: problem obtaining checkrateHandler");
        }

        numberLineView = findViewById(R.id.dialpad_number_line_view);
        bottomLineView = findViewById(R.id.dialpad_bottom_line_view);
        hideButton = findViewById(R.id.hide_dialpad_button);

        hideButton.setOnClickListener(new DeleteClickListener(this));

        // The full letter set is the default until setOnlyDigits changes it.
        setCharacters(characters);

        // The backspace button is the last one and edits the number view
        ((BackspaceButton) getButton(buttonIds[buttonIds.length - 1])).setTextView(numberView);

    }

    private void setCharacters(String[][] characters) {
        // Stops at length - 1, so all 14 keys except backspace get the number view and a character
        // row.
        for (int i = 0; i < buttonIds.length - 1; i++) {
            MultiTapButton button = (MultiTapButton) getButton(buttonIds[i]);
            button.setTextView(numberView);
            button.setCharacters(characters[i]);
        }
    }

    private void setTextToDialpad(String text) {
        // Made visible here because updateCheckrate may have left the view invisible.
        checkrateView.setVisibility(View.VISIBLE);
        checkrateView.setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialer_dialpad;
    }

    @Override
    public boolean onButtonLongPress(Button button) {
        // The default result is the button's feedback flag; only key 1, outside digits-only mode
        // and with a listener, overrides it to true.
        boolean res = button.isFeedbackEnabled();
        switch (button.getId()) {

            case R.id.dialpad_btn_1:
                if (!onlyDigits) {
                    if (listener != null) {
                        listener.onOneKeyPressed();
                        res = true;
                    }
                }
                break;
        }
        return res;
    }

    @Override
    public void onButtonClick(Button button) {

        if (!button.soundPending) {
            button.clearFeedback();
        }
        // Call and balance clicks keep the current rate text; every other key changed the number,
        // so the old rate text is cleared.
        if (button.getId() == R.id.dialpad_btn_dialer_call ||
                button.getId() == R.id.dialpad_btn_balance) {

        } else {
            checkrateView.setText("");
            synchronized (searchHelper) {
                AppLogger.log.debug("LastSearchUser: set search in progress to: " + true);
            }
        }

        // Backspace reports action 1, any other button action 0.
        final boolean deleted = button.getId() == R.id.dialpad_btn_bckspace;

        if (listener != null) {
            listener.onNumberUpdated(getNumber(), deleted ? 1 : 0);
        }

        // The rate check runs on the number as the button left it, before the formatted text
        // replaces it.
        updateCheckrate(button);

        String countryCode = SettingsManagerImpl.getInstance().getCountryCode();
        String digits = getNumber();
        // Formatting uses the country code from settings, so the same digits can be grouped
        // differently per country.
        String formatedNumber = PhoneNumbers.formatNumber(digits, countryCode);


        // set formated number (must be set after updateCheckrate)
        numberView.setText(formatedNumber);

        // Called last, so the listener sees the number already in its formatted form.
        if (listener != null) {
            listener.onButtonPressed(button.getId());
        }

    }

    @Override
    public void onRate(RateService.RateInfo rateInfo, String lastAppliedRequestAtom) {
        // Rebuilds the same "int" + display-form key that updateCheckrate sent. If the display
        // form is 4412345, only a prefix of "int4412345" (spaces ignored) is applied; anything
        // else is an answer for an earlier number and is dropped.
        StringBuilder prefix = new StringBuilder("int").append(getPreparedDialpadNumber());
        if (prefix.toString().equals(rateInfo.prefix.replaceAll(" ", ""))) {
            // Update UI
            if (!"".equals(rateInfo.rate)) {
                // Same five-character threshold as updateCheckrate, so a rate that arrives after
                // the number was shortened is not shown.
                if (PhoneNumbers.formatForDisplay(getNumber()).length() >= 5) {
                    String rateTextNew = String.format("%s %s", CurrencyFormatter.withSymbol(rateInfo.rate), getResources().getString(R.string.dialpad_rate_suffix));

                    // The text is "<rate with currency symbol> <suffix>", with " - " and the
                    // destination added when a destination is given.
                    if (TextUtils.isEmpty(rateInfo.destination)) {
                        checkrateView.setText(rateTextNew);
                    } else {
                        checkrateView.setText(new StringBuilder(rateTextNew).append(" - ").append(rateInfo.destination).toString());
                    }
                    checkrateView.setVisibility(View.VISIBLE);
                }
            }

            // The listener hears about every matching answer, even when the rate is empty or the
            // number too short to show it.
            if (listener != null) {
                listener.onRateReceived(rateInfo);
            }
        } else {
            AppLogger.log.debug("Dialpad: Old checkrate, blocked");
        }
    }

    public String getSearchStatus(String number) {
        return searchHelper.resolve(number);
    }

    @Override
    public int[] getButtonsIds() {
        return buttonIds;
    }

    public String getCallMode() {
        // Returns whatever the rate view holds: the rate text, the free-call label or an empty
        // string.
        return checkrateView.getText().toString();
    }

    public String getNonFormattedNumber() {
        // Raw view text including formatting; getNumber below gives the normalized digits.
        return numberView.getText().toString();
    }

    public String getNumber() {
        return PhoneNumbers.normalizeDigits(numberView.getText().toString());
    }

    public String formatNumber(String number) {
        return PhoneNumbers.formatNumber(number, SettingsManagerImpl.getInstance().getCountryCode());
    }

    public String getPreparedDialpadNumber() {
        return PhoneNumbers.formatForDisplay(getNumber());
    }

    // Message 4 carries the prepared "int..." number to check the rate for
    public Handler checkrateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    final String number = (String) msg.obj;
                    // A null or empty number sends nothing.
                    if ((number == null) || (number.length() == 0)) {
                        return;
                    }

                    // Removing non-digits drops the "int" prefix and any separators before the
                    // resolver lookup.
                    String digits = number.replaceAll("\\D", "");
                    final boolean searchAlreadyHasResult;
                    // Any resolver status other than the two not-found values counts as a known
                    // user.
                    if (searchHelper.resolve(digits).equals("sip_not_found") || searchHelper.resolve(digits).equals("non_vippie_user")) {
                        searchAlreadyHasResult = false;
                    } else {
                        searchAlreadyHasResult = true;
                    }

                    String alreadyHave = "LastSearchUser: already have result for nubmer: " + digits + " :" + searchAlreadyHasResult;
                    AppLogger.log.debug(alreadyHave);
                    // A known user whose rate view already shows text needs no request.
                    if (searchAlreadyHasResult && !MyFirebaseMessagingService.MessagingUtils.isEmptyString(checkrateView.getText().toString()))
                        return;
                    // A failing request is logged and swallowed so the handler keeps working.
                    try {
                        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();

                        if (checkrateManager != null)
                            checkrateManager.checkRate(getContext(), settingsManager.getUserName(), settingsManager.getPassword(), number);

                        AppLogger.log.debug("Dialpad Checkrate message sent");
                    } catch (Exception e) {
                        AppLogger.log.logException(e);
                    }
                }
                break;
            }
        }
    };

    public final void updateCheckrate(Button button) {
        // send checkrate info
        if (checkrateEnabled && checkrateManager != null && PhoneNumbers.formatForDisplay(this.getNumber()).length() >= 5) {
            // Drops any queued request first, so during fast typing each key restarts the 2 s wait
            // and only the last number is checked.
            checkrateHandler.removeMessages(4);

            final String number = this.getNumber();

            final String searchStatus = searchHelper.resolve(number);
            final boolean hasResult = searchStatus.equals("sip_not_found") || searchStatus.equals("non_vippie_user") ? false : true;

            if (hasResult) {
                // A known user gets the free-call label and no rate request is queued.
                setTextToDialpad(getResources().getString(R.string.phone_type_free));
            } else {

                StringBuilder prefix = new StringBuilder("int").append(PhoneNumbers.formatForDisplay(this.getNumber()));
                String num = prefix.toString();

                if (num == null || num.length() == 0) {
                    return;
                }
                final Message sendRequestAtom = checkrateHandler.obtainMessage(4, num);

                // setNumber passes null and gets the 2 s delay; the call button sends at once so a
                // rate is asked for when the call starts; other keys wait 2 s.
                if (button == null) {
                    checkrateHandler.sendMessageDelayed(sendRequestAtom, 2000);
                    return;

                } else if (button.getId() == R.id.dialpad_btn_dialer_call) {

                    checkrateHandler.sendMessage(sendRequestAtom);
                } else {

                    checkrateHandler.sendMessageDelayed(sendRequestAtom, 2000);
                }
                AppLogger.log.debug("Checkrate message sent to handler");
            }
        } else {
            // Reached when checks are off, the service is missing or the number is under five
            // characters; INVISIBLE keeps the view's space in the layout.
            checkrateView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Besides the listener, the rate subscription is removed and the field nulled, so later
        // updateCheckrate calls send nothing.
        unbindListeners();
        listener = null;
        if (checkrateManager != null) {
            checkrateManager.removeListener(this);
            checkrateManager = null;
        }
    }

    public void setListener(DialpadListener listener) {
        this.listener = listener;
    }

    public void setNumber(String number) {
        String countryCode = SettingsManagerImpl.getInstance().getCountryCode();
        String formatedNumber = PhoneNumbers.formatNumber(number, countryCode);

        updateCheckrate(null);

        numberView.setText(formatedNumber);

        if (listener != null) {
            listener.onNumberUpdated(formatedNumber, 2); // 2 = number set directly, not by a button
        }
    }

    public void setOnlyDigits(boolean onlyDigits) {
        this.onlyDigits = onlyDigits;
        // Every key except backspace gets its row again from the chosen table.
        setCharacters(onlyDigits ? digitsOnlyCharacters : characters);

    }

    public void setSounds(boolean enabled) {

        if (enabled) {
            if (soundPool == null) {
                Context context = getContext();
                // Built once with up to 12 streams on the ring stream; enabling again while a pool
                // exists does nothing.
                soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);
                ((MultiTapButton) getButton(R.id.dialpad_btn_0)).setSoundIndex(soundPool.load(context, R.raw.btn_0, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_1)).setSoundIndex(soundPool.load(context, R.raw.btn_1, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_2)).setSoundIndex(soundPool.load(context, R.raw.btn_2, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_3)).setSoundIndex(soundPool.load(context, R.raw.btn_3, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_4)).setSoundIndex(soundPool.load(context, R.raw.btn_4, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_5)).setSoundIndex(soundPool.load(context, R.raw.btn_5, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_6)).setSoundIndex(soundPool.load(context, R.raw.btn_6, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_7)).setSoundIndex(soundPool.load(context, R.raw.btn_7, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_8)).setSoundIndex(soundPool.load(context, R.raw.btn_8, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_9)).setSoundIndex(soundPool.load(context, R.raw.btn_9, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_ast)).setSoundIndex(soundPool.load(context, R.raw.btn_ast, 1));
                ((MultiTapButton) getButton(R.id.dialpad_btn_hash)).setSoundIndex(soundPool.load(context, R.raw.btn_hash, 1));
                // Every key except backspace gets the pool, including call and balance, which were
                // given no sound index above.
                for (int i : buttonIds) {
                    if (i != R.id.dialpad_btn_bckspace) // backspace gets no sound pool
                    {
                        final MultiTapButton button = (MultiTapButton) getButton(i);
                        button.setSoundPool(soundPool);
                    }
                }
            }
        } else {
            if (soundPool == null) {
                // Disabling when no pool exists is a no-op.
                return;
            }
            for (int i : buttonIds) {
                if (i != R.id.dialpad_btn_bckspace) // backspace gets no sound pool
                {
                    ((MultiTapButton) getButton(i)).setSoundPool(null);
                }
            }
            // Keys are detached from the pool before it is released, so no key keeps a released
            // pool.
            soundPool.release();
            soundPool = null;
        }
    }

    public void setVibration(boolean enabled) {
        if (enabled) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The vibrator is set through a static method on Button, so it applies to all Button
            // instances, not only this pad.
            Button.setVibrator(v);
        } else {
            Button.setVibrator(null);
        }
    }
}
