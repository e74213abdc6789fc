/*
 * Runs the sign-in screen. On create it either logs in with a ticket read from the launch intent,
 * jumps to the dashboard when a stored identity has a menu, or asks AppConfigManager for the app
 * config; the rest is driven by EventBus events this activity registers for. AppConfigLoadedEvent
 * installs a LoginFragment built from the config. login() gathers the form into a parameter map
 * for AuthManager, whose success and failure events start the next screen or show alerts and
 * restore the form. mAppConfig stays null until the config event arrives, and login() and the
 * failure handler find the fragment's views through the activity.
 */
package com.tordevio.app;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.web.WebActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.auth.AppConfig;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.TeamLoginSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import javax.inject.Inject;

public class LoginActivity extends InjectingFragmentActivity {
    private final static String LOG_TAG = LoginActivity.class.getName();

    /**
     * Keys of the launch intent's extras; ARG_APP_CONFIG and ARG_TEAM_LOGIN are also the
     * LoginFragment argument keys.
     */
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    public static final String ARG_APP_CONFIG = "ARG_APP_CONFIG";
    public static final String ARG_FINISH = "finish";
    public static final String ARG_TEAM_LOGIN = "ARG_TEAM_LOGIN";

    static protected final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the dashboard, matched in onActivityResult.
     */
    static final protected int START_DASHBOARD = 10;

    /**
     * Tag under which the form fragment is added, so getFragment can find it again after the
     * activity is recreated.
     */
    static final protected String TAG_LOGIN_FRAGMENT = "TAG_LOGIN_FRAGMENT";

    /**
     * These three are filled by LoginActivity$$InjectAdapter.injectMembers; onCreate and onDestroy
     * use them without null checks, so injection must already have happened.
     */
    @Inject
    protected AuthManager mAuth;

    @Inject
    protected AppConfigManager mAppConfigManager;

    @Inject
    protected IConfig mConfig;

    protected View mSpinner;
    protected View mFirstLogo;

    /**
     * Set only by AppConfigLoadedEvent; null on the ticket path and when a restored fragment
     * skipped the config fetch.
     */
    protected AppConfig mAppConfig;

    /**
     * True only when the launch intent carries ARG_TEAM_LOGIN; it changes the back behaviour, the
     * login call and the fragment's cancel link.
     */
    protected boolean mTeamLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Logs whether a form fragment survived from saved state.
        Log.d(LOG_TAG, "onCreate(): " + (getFragment() == null));

        setContentView(R.layout.activity_login);

        mSpinner = findViewById(R.id.config_spinner);
        mFirstLogo = findViewById(R.id.first_logo);

        // The check keeps the activity from being registered twice on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.d(LOG_TAG, "Registered...");
            EventBus.getDefault().register(this);
        }

        final String ticket = LoginTicketHandler.handleTicket(this, this.getIntent());

        // A ticket in the intent wins over everything else; the early return skips the config
        // fetch and identity checks, and the outcome comes back through the onEvent handlers.
        if (Strings.isValid(ticket)) {
            loginWithTicket(ticket);
            return;
        }

        // Only the extra's presence counts, not its value; team login always fetches the config,
        // even when an identity is stored.
        if (getIntent().hasExtra(ARG_TEAM_LOGIN)) {
            Log.d(LOG_TAG, "Is team login");

            mTeamLogin = true;
            mAppConfigManager.execute();

        } else {

            if (Prefs.hasIdentity(this)) {
                // A stored identity without a menu is not used to enter the app; a LogoutEvent is
                // posted instead.
                if (Prefs.getIdentity(this).getMenu() == null) {
                    EventBus.getDefault().post(new LogoutEvent());
                } else {
                    SessionEventListener.enableFCM();
                    startNextActivity();
                }
            } else {
                // A fragment restored after recreation already holds its config, so no fetch is
                // made. The spinner and logo are hidden here because no AppConfigLoadedEvent will
                // do it, and mAppConfig stays null.
                if (getFragment() == null) {
                    mAppConfigManager.execute();
                } else {
                    mSpinner.setVisibility(View.GONE);
                    mFirstLogo.setVisibility(View.GONE);
                }

                // The null check shows the message alert only on a first launch, not again after
                // rotation.
                if (savedInstanceState == null && getIntent().hasExtra(ARG_MESSAGE)) {
                    SimpleAlert.showAlert(this, getIntent().getStringExtra(ARG_MESSAGE));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        mAppConfigManager.clearRetryCount();

        // Pairs with the registration in onCreate, so a destroyed activity no longer receives bus
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed Called: " + mTeamLogin);
        // Team login goes back normally to its caller. Otherwise the home screen is launched in a
        // new task, which moves this task to the background instead of finishing the login screen.
        if (mTeamLogin) {
            super.onBackPressed();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void login(View v) {
        CheckBox termsBox = (CheckBox) findViewById(R.id.termsCheckBox);
        // The fragment shows the terms checkbox only when the config has a terms URL; if it is
        // visible and unchecked, the box shakes and no request is sent.
        if (termsBox.getVisibility() == View.VISIBLE && !termsBox.isChecked()) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            termsBox.startAnimation(shake);
            return;
        }

        // Assumes the form fragment exists, which holds whenever its login button can be pressed.
        getFragment().showProgress(true);

        EditText usernameField = (EditText) findViewById(R.id.username);
        EditText passwordField = (EditText) findViewById(R.id.password);

        // Hidden while the request runs; the failure handler shows it again when the config has a
        // help URL.
        findViewById(R.id.link_login_help).setVisibility(View.INVISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", usernameField.getText().toString());
        params.put("password", passwordField.getText().toString());

        // The push token is added only when one is available.
        String token = MessageSubscriptionManager.Companion.getToken(this);
        if (token != null) {
            params.put("gcm_registration_id", token);
        }
        // After the check above, a visible checkbox is always checked here, so acceptance is sent
        // only when terms were shown.
        if (termsBox.getVisibility() == View.VISIBLE) {
            params.put("terms_accepted", "true");
        }
        mAuth.login(params, mTeamLogin);
    }


    /**
     * Ticket login sends the ticket both as an argument and inside the parameter map, with no
     * username or password.
     */
    private void loginWithTicket(String ticket) {
        HashMap<String, String> params = new HashMap<>();
        String token = MessageSubscriptionManager.Companion.getToken(this);
        if (token != null) {
            params.put("gcm_registration_id", token);
        }

        params.put("ticket", ticket);

        mAuth.loginDriveAxle(ticket, params);
    }

    /**
     * Installs the form for the loaded config. commitAllowingStateLoss avoids the
     * IllegalStateException a normal commit throws when the event arrives after the activity saved
     * its state; the cost is that such a transaction can be lost on restore.
     */
    public void onEvent(AppConfigLoadedEvent event) {

        Log.d(LOG_TAG, "AppConfigLoadedEvent");

        mSpinner.setVisibility(View.GONE);
        mAppConfig = event.getAppConfig();

        mFirstLogo.setVisibility(View.GONE);

        Application application = (Application) getApplicationContext();
        // Theme is optional, and without it the tint is left unchanged.
        if (mAppConfig.theme != null) {
            application.setTintColor(mAppConfig.theme.getPrimaryColorHex());
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.login_container, LoginFragment.newInstance(mAppConfig, mTeamLogin), TAG_LOGIN_FRAGMENT).commitAllowingStateLoss();
    }

    /**
     * There is no form without a config, so the only choice offered closes the app: finishAffinity
     * finishes this activity and those below it in the task with the same affinity.
     */
    public void onEvent(AppConfigFailedEvent event) {
        mSpinner.setVisibility(View.GONE);

        SimpleAlert.showAlert(this, getString(R.string.title_app_config_error), getString(R.string.label_app_config_error), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishAffinity();
            }
        });
    }

    public void onEvent(LoginSucceededEvent event) {
        // Clears data kept by WebView storage APIs and any earlier ticket auth before the
        // dashboard starts, so nothing from a previous session carries over.
        WebStorage.getInstance().deleteAllData();
        LoginTicketHandler.clearOldDriveAxleAuth(this);
        startNextActivity();
    }

    public void onEvent(TeamLoginSucceededEvent event) {
        Log.d(LOG_TAG, "TeamLoginSucceededEvent");
        Intent intent = new Intent(this, HOSActivity.class);
        // The extra names the dashboard class as the caller of the HOS screen.
        intent.putExtra("ARG_CALLING_ACTIVITY", DashboardActivity.class.getName());

        Authentication auth = event.getAuthentication();
        // Team login never opens the dashboard. Only a present hours-of-service URL opens the next
        // screen; otherwise the event is logged and the form is shown again.
        if (auth != null && auth.getTelematics() != null && auth.getTelematics().hoursOfServiceUrl != null) {
            intent.putExtra("ARG_TEAM_URL", auth.getTelematics().hoursOfServiceUrl);
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_DETAILS);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Log.i(LOG_TAG, "Could not find hours_of_service_url for team driver...");
            LoginFragment fragment = getFragment();
            if (fragment != null) {
                fragment.showProgress(false);
            }
        }

    }

    /**
     * Chooses between a bad-login alert, a config refetch and a generic error, then restores the
     * form.
     */
    public void onEvent(LoginFailedEvent event) {

        VolleyError error = event.getVolleyError();
        Log.d(LOG_TAG, "Failed logging in: " + error);

        // Brings back the help link that login() hid.
        if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
            findViewById(R.id.link_login_help).setVisibility(View.VISIBLE);
        }

        if (event.isBadLogin()) {

            String message = getString(R.string.label_sign_in_failed);

            // Without a config there is no form to return to, as on the ticket path, so the old
            // ticket auth is cleared and the config fetched, which installs the form without any
            // alert.
            if (mAppConfig == null) {
                LoginTicketHandler.clearOldDriveAxleAuth(this);
                mAppConfigManager.execute();
            } else {
                // Message precedence: the default sign-in-failed text, replaced by the
                // incorrect-login text on HTTP 403, and both replaced by the event's own message.
                // A 403 with an event message shows that message; a 500 with no message shows the
                // default.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403) {
                        message = getString(R.string.label_incorrect_login);
                    }
                }
                if (event.getMessage() != null)  {
                    message = event.getMessage();
                }
                // A reset URL turns the alert into a two-button dialog whose negative button opens
                // the reset page and whose positive button only dismisses.
                if (mAppConfig.resetPasswordUrl != null) {

                    String resetPasswordLabel;

                    if (mAppConfig.resetPasswordLabel != null) {
                        resetPasswordLabel = mAppConfig.resetPasswordLabel;
                    } else {
                        resetPasswordLabel = getString(R.string.label_reset_password);
                    }
                    SimpleAlert.getBuilder(this, getString(R.string.title_sign_in_failed), message)
                            .setNegativeButton(resetPasswordLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(LoginActivity.this, WebDetailActivity.class);
                                    intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                                    startActivity(intent);
                                }
                            })
                            .setPositiveButton(getString(R.string.login_retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    SimpleAlert.showAlert(this, getString(R.string.title_sign_in_failed), message);
                }
                // With mAppConfig set, the form fragment is expected to exist here.
                getFragment().showProgress(false);
            }
        } else {
            // Failures that are not bad logins get a fixed error text. The fragment is
            // null-checked because this can follow a ticket login, where no form exists.
            SimpleAlert.showAlert(this, getString(R.string.title_sign_in_error), getString(R.string.label_sign_in_error));
            LoginFragment fragment = getFragment();
            if (fragment != null) {
                fragment.showProgress(false);
            }
        }
    }

    /**
     * Returns null until AppConfigLoadedEvent has added the fragment, and on the ticket path.
     */
    protected LoginFragment getFragment() {
        return (LoginFragment)getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
    }

    protected void startNextActivity() {
        Intent i = new Intent(this, DashboardActivity.class);
        // Started for a result so that closing the dashboard can close this screen too.
        startActivityForResult(i, START_DASHBOARD);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishes only when ARG_FINISH is present and true; otherwise the login screen stays
        // under the dashboard.
        if (getIntent().hasExtra(ARG_FINISH) && getIntent().getBooleanExtra(ARG_FINISH, false)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (START_DASHBOARD == requestCode) {
            // Only a cancelled dashboard, for example one left with back and no result set,
            // finishes login, so the user is not dropped back on the form; other result codes keep
            // it.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /***
     * Fragment holding the login form.
     */
    public static class LoginFragment extends Fragment {

        /**
         * Read from the arguments in onCreate; onCreateView dereferences it without a check, so
         * the fragment must be created through newInstance with a config.
         */
        protected AppConfig mAppConfig;
        protected boolean mTeamLogin;

        protected TextView mCancel;
        protected TextView mHelpLink;
        protected TextView mTermsAndConditionsLink;
        protected TextView mResetPasswordLink;
        protected EditText mUsername;
        protected EditText mPassword;
        protected View mLoginForm;
        protected View mProgress;
        protected ScrollView mScrollView;

        /**
         * Reset in onCreate, kept by showProgress and reapplied at the end of onCreateView, so a
         * rebuilt view shows the same progress or form state.
         */
        protected boolean mLoggingIn;

        /**
         * The framework recreates fragments through this no-argument constructor and restores
         * their arguments, which is why all state goes through newInstance.
         */
        public LoginFragment() { }

        public static LoginFragment newInstance(AppConfig appConfig, boolean teamLogin) {

            LoginFragment fragment = new LoginFragment();

            Bundle args = new Bundle();

            // Stored as arguments rather than fields so they survive recreation of the fragment.
            args.putParcelable(ARG_APP_CONFIG, appConfig);
            args.putBoolean(ARG_TEAM_LOGIN, teamLogin);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mLoggingIn = false;

            // The containsKey guards leave the field defaults (null, false) when an argument is
            // absent.
            if (getArguments().containsKey(ARG_APP_CONFIG)) {
                mAppConfig = getArguments().getParcelable(ARG_APP_CONFIG);
            }

            if (getArguments().containsKey(ARG_TEAM_LOGIN)) {
                mTeamLogin = getArguments().getBoolean(ARG_TEAM_LOGIN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            View view = inflater.inflate(R.layout.fragment_login, container, false);

            mScrollView = (ScrollView)view.findViewById(R.id.login_scroll);
            mLoginForm = view.findViewById(R.id.login_form);

            mUsername = (EditText)view.findViewById(R.id.username);
            if (mAppConfig.usernameLabel != null) {
                mUsername.setHint(mAppConfig.usernameLabel);
            }

            mPassword = (EditText)view.findViewById(R.id.password);

            mProgress = view.findViewById(R.id.progress);

            final Button button = (Button)view.findViewById(R.id.login);

            mHelpLink = (TextView)view.findViewById(R.id.link_login_help);
            // The help link appears only with a valid help URL, and its label falls back to a
            // string resource. The span covers the whole label, from 0 to its length, so it is
            // styled as a link, and the click listener opens the URL in WebDetailActivity.
            if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
                String helpText;

                if (Strings.isValid(mAppConfig.loginHelpLabel)) {
                    helpText = mAppConfig.loginHelpLabel;
                } else {
                    helpText = getString(R.string.label_sign_up);
                }
                SpannableString signupLink = new SpannableString(helpText);

                signupLink.setSpan(new URLSpan(""), 0, helpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mHelpLink.setText(signupLink);
                mHelpLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                        intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.loginHelpUrl);
                        startActivity(intent);
                    }
                });
            } else {
                mHelpLink.setVisibility(View.GONE);
            }

            mTermsAndConditionsLink = (TextView)view.findViewById(R.id.termsAndConditionsLink);
            // Without a terms URL the link and the checkbox are both hidden, and login() reads the
            // checkbox's visibility to decide whether acceptance is required.
            if (mAppConfig != null && Strings.isValid(mAppConfig.termsUrl)) {
                String termsText;

                if (Strings.isValid(mAppConfig.termsLabel)) {
                    termsText = mAppConfig.termsLabel;
                } else {
                    termsText = getString(R.string.label_terms_and_conditions);
                }

                SpannableString signupLink = new SpannableString(termsText);

                signupLink.setSpan(new URLSpan(""), 0, termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTermsAndConditionsLink.setText(signupLink);
                mTermsAndConditionsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                        intent.putExtra(WebActivity.URL_EXTRA, mAppConfig.termsUrl);
                        startActivity(intent);
                    }
                });
            } else {
                mTermsAndConditionsLink.setVisibility(View.GONE);
                view.findViewById(R.id.termsCheckBox).setVisibility(View.GONE);
            }

            mResetPasswordLink = (TextView)view.findViewById(R.id.link_reset_passwod);
            // Same pattern as the help link, opening the reset-password URL.
            if (mAppConfig != null && Strings.isValid(mAppConfig.resetPasswordUrl)) {
                String resetPasswordLabel;
                if (Strings.isValid(mAppConfig.resetPasswordLabel)) {
                    resetPasswordLabel = mAppConfig.resetPasswordLabel;
                } else {
                    resetPasswordLabel = getString(R.string.label_reset_password);
                }

                SpannableString resetPasswordLink = new SpannableString(resetPasswordLabel);

                resetPasswordLink.setSpan(new URLSpan(""), 0, resetPasswordLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mResetPasswordLink.setText(resetPasswordLink);

                mResetPasswordLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                        intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                        startActivity(intent);
                    }
                });
            } else {
                mResetPasswordLink.setVisibility(View.GONE);
            }

            mCancel = (TextView)view.findViewById(R.id.link_login_cancel);

            // Cancel exists only for team login; it calls the activity's onBackPressed, which in
            // team mode does a normal back.
            if (mTeamLogin) {
                mCancel.setVisibility(View.VISIBLE);
                String cancelText = getString(R.string.cancel);
                SpannableString cancelLink = new SpannableString(cancelText);

                cancelLink.setSpan(new URLSpan(""), 0, cancelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCancel.setText(cancelLink);
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            } else {
                mCancel.setVisibility(View.GONE);
            }

            // Enables the login button only while the username is non-empty; the password is not
            // checked.
            mUsername.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || s.length() == 0) {
                        button.setEnabled(false);
                    } else {
                        button.setEnabled(true);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });

            AppConfig.KeyboardType keyboardType = mAppConfig.getKeyboardType();
            // EMAIL gives an email keyboard and STANDARD plain text; any other type gets plain
            // text with all letters capitalised.
            switch (keyboardType) {
                case EMAIL:
                    mUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case STANDARD:
                    mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                default:
                    mUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    break;
            }

              // Covers a username already present when the view is built; later edits go through
              // the watcher.
              if (mUsername.length() > 0) {
                button.setEnabled(true);
            }

            showProgress(mLoggingIn);

            return view;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public void showProgress(final boolean show) {
            mLoggingIn = show;

            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
