/*
 * Runs the account screen of the reader. It picks one of four layouts from currentScreen (login,
 * forgot password, signup or logged in), binds that form's views into fields and checks input
 * before a request. onCreate must run before onCreateView, because it loads the activity, the
 * stored session values and the loggedIn flag that sets currentScreen. Each form builder calls
 * clearViews before storing its own views, so validateInputs and the error helpers only see the
 * current form. The static error helpers read status_msg from the shared responseValues map, show
 * the matching message and re-enable the form's button, and onDestroy shuts down the background
 * executor.
 */
package app.reader;

import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.FormBinding;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;


import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

import app.prefs.PreferenceStore;

public class AccountFragment extends androidx.fragment.app.Fragment {
    /**
     * Static, so every instance reads the same map. showLoginError and showForgotPasswordError
     * cast the value under status_msg to String.
     */
    public static final HashMap responseValues = new HashMap<>();
    /**
     * Static flag loaded from LOGGED_IN in onCreate; when it is true, the next onCreateView shows
     * the logged-in layout.
     */
    public static boolean loggedIn = false;
    public BibleReaderActivity activity;
    public DialogPlus loadingDialog;
    public TextView loadingText;
    public PreferenceStore sessionStore;
    public FirebaseAnalytics analytics;
    public String accessToken;
    public String sessionId;
    public String deviceName;
    /**
     * apiHostname and stationId are static, so each instance's onCreate overwrites them from the
     * activity's session values.
     */
    public static String apiHostname;
    public static String stationId;
    /**
     * Picks the layout in onCreateView. LOGIN, PWFORGOT, REGISTER and LOGGEDIN are handled there,
     * and any other value falls back to the login form.
     */
    public String currentScreen = "LOGIN";
    /**
     * These input, button and link fields hold only the views of the form built last. clearViews
     * nulls them first, and validateInputs skips any that are null.
     */
    public TextInputEditText nameInput;
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public TextInputEditText rePasswordInput;

    public Button loginButton;
    public Button signupButton;
    public Button forgotPasswordButton;

    public TextView loginLink;
    public TextView errorWindow;
    /**
     * Shut down in onDestroy with shutdownNow, which tries to stop any work still running.
     */
    public final DataLoaderTask backgroundTasks = new DataLoaderTask();
    public final Handler handler = new Handler();

    /**
     * Three instances, each built with this fragment, that differ only in their integer argument.
     */
    public final AuthPollTask forgotPasswordCallback = new AuthPollTask(this, 2);
    public final AuthPollTask loginCallback = new AuthPollTask(this, 0);
    public final AuthPollTask signupCallback = new AuthPollTask(this, 1);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast needs the host to be a BibleReaderActivity; any other host throws
        // ClassCastException here.
        this.activity = (BibleReaderActivity) this.getActivity();
        this.sessionStore = new PreferenceStore(this.activity);
        // Both session values are cast to String, so they must be strings or null.
        apiHostname = (String) this.activity.getSessionValue("apkHostname");
        stationId = (String) this.activity.getSessionValue("sID");
        this.analytics = this.activity.getAnalytics();
        // Non-cancelable wait dialog shown while a request is running
        DialogPlusBuilder builder = DialogPlus.newDialog(this.activity);
        builder.setContentHolder(new ViewHolder(R.layout.please_wait));
        builder.setGravity(17);
        // Set not cancelable; the error helpers close it with dismiss.
        builder.setCancelable(false);
        this.loadingDialog = builder.create();
        // The text view inside the wait dialog's content, looked up once so callers can change the
        // message.
        this.loadingText = (TextView) this.loadingDialog.getHolderView().findViewById(R.id.text);
        // A missing key gives an empty string for each of the three strings and false for
        // LOGGED_IN.
        this.accessToken = this.sessionStore.prefs.getString("ACCESS_TOKEN", "");
        this.sessionId = this.sessionStore.prefs.getString("SESSION_ID", "");
        this.deviceName = this.sessionStore.prefs.getString("DEVICE_NAME", "");
        loggedIn = this.sessionStore.prefs.getBoolean("LOGGED_IN", false);
        // Only the logged-in case changes currentScreen here. Otherwise it keeps its current
        // value, which is LOGIN on a new instance.
        if (loggedIn) {
            this.currentScreen = "LOGGEDIN";
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the action bar before inflating, the same way for every screen.
        this.activity.createActionBar(R.drawable.ic_account, R.drawable.ic_home, R.string.my_account);
        View view = null;
        switch(this.currentScreen) {
            case "LOGIN":
                view = this.createLoginView(inflater, container);
                break;
            case "PWFORGOT":
                view = this.createForgotPasswordView(inflater, container);
                break;
            case "REGISTER":
                view = this.createSignupView(inflater, container);
                break;
            case "LOGGEDIN":
                // This branch neither calls clearViews nor stores any views, so the form fields
                // keep whatever the last built form set.
                View loggedInView = inflater.inflate(R.layout.my_account_logged_in, container, false);
                // The inflated root must exist and be a ConstraintLayout for the cast below.
                if (loggedInView == null) {
                    throw new NullPointerException("rootView");
                }
                view = (ConstraintLayout) loggedInView;
                break;
            default:
                view = this.createLoginView(inflater, container);
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stop any request still running in the background
        androidx.fragment.app.l_2 tasks = this.backgroundTasks;
        // shutdownNow runs only while the executor is still active, so a repeated call finds
        // nothing to stop.
        if (!((ExecutorService) tasks.s).isShutdown()) {
            ((ExecutorService) tasks.s).shutdownNow();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.activity.refreshUi();
        // The same bundle goes with both events, so each one carries screen_name and screen_class
        // set to MyAccount.
        Bundle params = new Bundle();
        params.putString("screen_name", "MyAccount");
        params.putString("screen_class", "MyAccount");
        this.analytics.logEvent("SCREEN_VIEW", params);
        this.analytics.logEvent("MyAccount", params);
    }

    /**
     * Resets every view field that a form builder sets, so views left from an earlier form can't
     * reach validateInputs or the error helpers. For example, nameInput and rePasswordInput stay
     * null unless the signup form is built.
     */
    public final void clearViews() {
        this.rePasswordInput = null;
        this.passwordInput = null;
        this.emailInput = null;
        this.nameInput = null;
        this.forgotPasswordButton = null;
        this.signupButton = null;
        this.loginButton = null;
        this.errorWindow = null;
        this.loginLink = null;
    }

    /**
     * Inflates the login layout, checks that each required view exists, then stores the button,
     * inputs and error view and wires the click listeners. A missing view throws
     * NullPointerException naming its resource.
     */
    public final ConstraintLayout createLoginView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.my_account_login, container, false);
        int missingId;
        // Leaves the block at the first required view the layout lacks
        lookup: {
            // missingId is set before each lookup, so on a break it names the view that wasn't
            // found. The barrier, logo and input layouts are only checked, not kept.
            missingId = R.id.barrier01;
            if ((Barrier) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.btn_login;
            Button loginBtn = (Button) c4_2.w(root, missingId);
            if (loginBtn == null) {
                break lookup;
            }
            missingId = R.id.error_window;
            TextView errorText = (TextView) c4_2.w(root, missingId);
            if (errorText == null) {
                break lookup;
            }
            missingId = R.id.imageLogo;
            if ((ImageView) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.input_email;
            TextInputEditText emailText = (TextInputEditText) c4_2.w(root, missingId);
            if (emailText == null) {
                break lookup;
            }
            missingId = R.id.input_password;
            TextInputEditText passwordText = (TextInputEditText) c4_2.w(root, missingId);
            if (passwordText == null) {
                break lookup;
            }
            missingId = R.id.link_forgot_password;
            TextView forgotLink = (TextView) c4_2.w(root, missingId);
            if (forgotLink == null) {
                break lookup;
            }
            missingId = R.id.link_signup;
            TextView signupLink = (TextView) c4_2.w(root, missingId);
            if (signupLink == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout2;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            // The cast assumes the layout's root is a ConstraintLayout.
            ConstraintLayout layout = (ConstraintLayout) root;
            FormBinding binding = new FormBinding(layout, loginBtn, errorText, emailText, passwordText, forgotLink,
                    signupLink);
            // Clearing first leaves nameInput and rePasswordInput null, so on this form
            // validateInputs checks only email and password.
            clearViews();
            this.loginButton = loginBtn;
            this.emailInput = emailText;
            this.passwordInput = passwordText;
            this.errorWindow = errorText;
            // The login button uses ButtonClickListener mode 2. The two links get
            // AccountClickListener modes 0 and 1, together with the binding, inflater and
            // container.
            this.loginButton.setOnClickListener(new ButtonClickListener(this, 2));
            // Both inputs are reset to R.string.empty on every build, so rebuilding the form drops
            // any typed text.
            this.emailInput.setText(this.getString(R.string.empty));
            this.passwordInput.setText(this.getString(R.string.empty));
            signupLink.setOnClickListener(new AccountClickListener(this, binding, inflater, container, 0));
            forgotLink.setOnClickListener(new AccountClickListener(this, binding, inflater, container, 1));
            return layout;
        }
        // Reached only through a break. missingId holds the first view found missing; for example,
        // it holds input_password when the email field exists but the password field doesn't.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Follows the login builder's pattern for the forgot-password layout, which has one email
     * input, a submit button and a link back to login.
     */
    public final ConstraintLayout createForgotPasswordView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.my_account_forgot_password, container, false);
        int missingId;
        // Leaves the block at the first required view the layout lacks
        lookup: {
            missingId = R.id.barrier01;
            if ((Barrier) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.btn_password;
            Button passwordBtn = (Button) c4_2.w(root, missingId);
            if (passwordBtn == null) {
                break lookup;
            }
            missingId = R.id.error_window;
            TextView errorText = (TextView) c4_2.w(root, missingId);
            if (errorText == null) {
                break lookup;
            }
            missingId = R.id.imageLogo;
            if ((ImageView) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.input_email;
            TextInputEditText emailText = (TextInputEditText) c4_2.w(root, missingId);
            if (emailText == null) {
                break lookup;
            }
            missingId = R.id.link_login;
            TextView loginText = (TextView) c4_2.w(root, missingId);
            if (loginText == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout0;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            ConstraintLayout layout = (ConstraintLayout) root;
            FormBinding binding = new FormBinding(layout, passwordBtn, errorText, emailText, loginText);
            // After clearing, emailInput is the only input set, so validateInputs checks just the
            // email.
            clearViews();
            this.forgotPasswordButton = passwordBtn;
            this.emailInput = emailText;
            this.loginLink = loginText;
            this.errorWindow = errorText;
            // Mode 0 here, while the login and signup buttons use 2 and 1.
            this.forgotPasswordButton.setOnClickListener(new ButtonClickListener(this, 0));
            this.emailInput.setText(this.getString(R.string.empty));
            // The link uses AccountClickListener mode 2, the same mode as the signup form's login
            // link.
            this.loginLink.setOnClickListener(new AccountClickListener(this, binding, inflater, container, 2));
            return layout;
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Builds the signup layout with the same pattern, requiring four inputs, four input layouts
     * and a login link.
     */
    public final ConstraintLayout createSignupView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.my_account_signup, container, false);
        int missingId;
        // Leaves the block at the first required view the layout lacks
        lookup: {
            missingId = R.id.barrier01;
            if ((Barrier) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.btn_signup;
            Button signupBtn = (Button) c4_2.w(root, missingId);
            if (signupBtn == null) {
                break lookup;
            }
            missingId = R.id.error_window;
            TextView errorText = (TextView) c4_2.w(root, missingId);
            if (errorText == null) {
                break lookup;
            }
            missingId = R.id.imageLogo;
            if ((ImageView) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.input_email;
            TextInputEditText emailText = (TextInputEditText) c4_2.w(root, missingId);
            if (emailText == null) {
                break lookup;
            }
            missingId = R.id.input_name;
            TextInputEditText nameText = (TextInputEditText) c4_2.w(root, missingId);
            if (nameText == null) {
                break lookup;
            }
            missingId = R.id.input_password;
            TextInputEditText passwordText = (TextInputEditText) c4_2.w(root, missingId);
            if (passwordText == null) {
                break lookup;
            }
            missingId = R.id.input_re_password;
            TextInputEditText rePasswordText = (TextInputEditText) c4_2.w(root, missingId);
            if (rePasswordText == null) {
                break lookup;
            }
            missingId = R.id.link_login;
            TextView loginText = (TextView) c4_2.w(root, missingId);
            if (loginText == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout0;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout1;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout2;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.textInputLayout3;
            if ((TextInputLayout) c4_2.w(root, missingId) == null) {
                break lookup;
            }
            ConstraintLayout layout = (ConstraintLayout) root;
            FormBinding binding = new FormBinding(layout, signupBtn, errorText, emailText, nameText, passwordText,
                    rePasswordText, loginText);
            // All four inputs are stored after clearing, so validateInputs runs every check,
            // including the password match.
            this.clearViews();
            this.signupButton = signupBtn;
            this.nameInput = nameText;
            this.emailInput = emailText;
            this.passwordInput = passwordText;
            this.rePasswordInput = rePasswordText;
            this.loginLink = loginText;
            this.errorWindow = errorText;
            this.signupButton.setOnClickListener(new ButtonClickListener(this, 1));
            // Name, email and password are reset; rePasswordInput keeps whatever text the layout
            // gives it.
            this.nameInput.setText(this.getString(R.string.empty));
            this.emailInput.setText(this.getString(R.string.empty));
            this.passwordInput.setText(this.getString(R.string.empty));
            this.loginLink.setOnClickListener(new AccountClickListener(this, binding, inflater, container, 2));
            return layout;
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns true when any check fails, not when all pass. Every check runs even after a failure,
     * so each bad field gets its error set in one pass and each good field has its error cleared.
     */
    public final boolean validateInputs() {
        // The error text is reset first, so a message from an earlier request doesn't stay up
        // alongside the field errors.
        this.errorWindow.setText(R.string.empty);
        this.errorWindow.setVisibility(8);
        boolean hasError = false;
        if (this.nameInput != null) {
            String nameValue = this.nameInput.getText().toString();
            // A name needs three or more characters: "Al" (2) fails and "Ann" (3) passes.
            if (!nameValue.isEmpty() && nameValue.length() >= 3) {
                this.nameInput.setError(null);
            } else {
                this.nameInput.setError(this.getString(R.string.validate_name));
                hasError = true;
            }
        }

        if (this.emailInput != null) {
            String emailValue = this.emailInput.getText().toString();
            // The address must match Android's EMAIL_ADDRESS pattern; an empty string fails before
            // the pattern is tried.
            if (!emailValue.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailValue).matches()) {
                this.emailInput.setError(null);
            } else {
                this.emailInput.setError(this.getString(R.string.validate_email));
                hasError = true;
            }
        }

        if (this.passwordInput != null) {
            String passwordValue = this.passwordInput.getText().toString();
            // A password needs six or more characters: "12345" fails and "123456" passes.
            if (!passwordValue.isEmpty() && passwordValue.length() >= 6) {
                this.passwordInput.setError(null);
            } else {
                this.passwordInput.setError(this.getString(R.string.validate_password));
                hasError = true;
            }
        }

        // Runs only on the signup form, the one form that sets rePasswordInput. The match is
        // checked even when the password failed the length test, so "abc" typed twice flags only
        // the password field.
        if (this.passwordInput != null && this.rePasswordInput != null) {
            String password = this.passwordInput.getText().toString();
            if (!this.rePasswordInput.getText().toString().equals(password)) {
                this.rePasswordInput.setError(this.getString(R.string.validate_rePassword));
                hasError = true;
            } else {
                this.rePasswordInput.setError(null);
            }
        }

        return hasError;
    }

    /**
     * Restores the forgot-password form after a failed request. It enables the button, empties the
     * email, closes the wait dialog and shows the message for status_msg. It needs that form to be
     * the one built, since it uses forgotPasswordButton and emailInput.
     */
    public static void showForgotPasswordError(AccountFragment fragment) {
        fragment.forgotPasswordButton.setEnabled(true);
        fragment.emailInput.setText("");
        fragment.loadingDialog.dismiss();
        String statusMsg = (String) responseValues.get("status_msg");
        int stringResId;

        // A switch on a null String throws NullPointerException, so status_msg must be present.
        // Codes outside the three listed here show unknownError, including not_activated, which
        // the login helper does map.
        switch (statusMsg) {
            case "missing_station_id":
                stringResId = R.string.missing_station_id;
                break;
            case "invalid_request":
                stringResId = R.string.invalid_request;
                break;
            case "server_unavailable":
                stringResId = R.string.server_unavailable;
                break;
            default:
                stringResId = R.string.unknownError;
                break;
        }
        fragment.errorWindow.setText(stringResId);
        fragment.errorWindow.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // EmptyTextRunnable gets mode 3 and runs after 60000 ms (one minute) on the looper of the
        // thread that called this method.
        handler.postDelayed(new EmptyTextRunnable(fragment, 3), 60000);
    }

    /**
     * Same flow for the login form. It re-enables loginButton, clears only the password so the
     * email stays, closes the dialog and maps status_msg across six known codes; any other code
     * shows unknownError.
     */
    public static void showLoginError(AccountFragment fragment) {
        fragment.loginButton.setEnabled(true);
        fragment.passwordInput.setText("");
        fragment.loadingDialog.dismiss();
        String statusMsg = (String) responseValues.get("status_msg");
        int stringResId;

        switch (statusMsg) {
            case "not_activated":
                stringResId = R.string.not_activated;
                break;
            case "missing_station_id":
                stringResId = R.string.missing_station_id;
                break;
            case "invalid_login_request":
                stringResId = R.string.invalid_login_request;
                break;
            case "server_unavailable":
                stringResId = R.string.server_unavailable;
                break;
            case "invalid_user_response":
                stringResId = R.string.invalid_user_response;
                break;
            case "invalid_request":
                stringResId = R.string.invalid_request;
                break;
            default:
                stringResId = R.string.unknownError;
                break;
        }
        fragment.errorWindow.setText(stringResId);
        fragment.errorWindow.setVisibility(0);
        // Mode 0 here, compared with 3 in the forgot-password helper; the runnable fires one
        // minute later.
        new Handler().postDelayed(new EmptyTextRunnable(fragment, 0), 60000);
    }
}
