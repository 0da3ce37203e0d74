/*
 * Signs a user in with a Google account and hands the resulting id token and user id to a
 * LoginCallback. The constructor prepares the clients only when the SDK's channel type is 0, the
 * Play Services auth classes load and a client id is configured. Otherwise isInitialized stays
 * false: signIn reports error 12, and onActivityResult and signOut return early. signIn tries One
 * Tap with already authorized accounts, then One Tap sign-up with any account, then the classic
 * Google sign-in screen. Each path ends in an activity result that the host must forward to
 * onActivityResult, where handleSignInResult parses it by request code and reports through the
 * stored callback.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

public class GoogleLoginManagerImpl implements LoginManager {
    private String TAG = GoogleLoginManagerImpl.class.getSimpleName();

    /**
     * Builds both sign-in paths from the same client id. The classic client serves the fallback
     * screen, and the two One Tap requests differ in whether accounts are filtered to ones already
     * authorized for this app.
     */
    private void init() {
        boolean needGoogleLogin;
        // Probing both classes by name turns a missing Play Services auth dependency into a
        // tracked failure here. A ClassNotFoundException lands in the catch and is reported with
        // its message.
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
            Class.forName("com.google.android.gms.auth.api.identity.SignInClient");
            needGoogleLogin = true;
        } catch (Exception e) {
            needGoogleLogin = false;
            ReportHelper.track("gl_login_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
        LogUtils.d("needGoogleLogin: " + needGoogleLogin);
        if (!needGoogleLogin) {
            isInitialized = false;
            return;
        }
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        String googleClientId = MetaUtils.googleClientId();
        // Without a client id no id token can be requested, so init stops before any client is
        // created and every client field stays null.
        if (TextUtils.isEmpty(googleClientId)) {
            isInitialized = false;
            ReportHelper.track("gl_login_init_fail", ParamsHelper.createParams("msg", "Cannot config google client id in AndroidManifest.xml"));
            LogUtils.d("Cannot find Google Client Id in AndroidManifest.xml");
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        ReportHelper.track("gl_login_init_suc");

        // signInRequest accepts saved passwords or authorized Google accounts, allows automatic
        // selection, and is the first attempt in signIn.
        oneTapClient = Identity.getSignInClient(activity);
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleClientId)
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .setAutoSelectEnabled(true)
                .build();

        // signUpRequest offers any Google account on the device, with no password option, and is
        // used only after signInRequest fails.
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleClientId)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();
        // Set last, so the flag is true only once both clients and both requests are assigned.
        isInitialized = true;
    }

    /**
     * handleSignInResult matches on 9002 for One Tap and on the literal 9001 for the classic
     * intent. Changing either code means changing both the launch and the match.
     */
    private static final int REQ_ONE_TAP = 9002;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    private BeginSignInRequest signUpRequest;
    private boolean isInitialized = false;

    private GoogleSignInClient mGoogleSignInClient;
    private LoginCallback mCallback;

    public GoogleLoginManagerImpl() {
        // Any channel type other than 0 skips init entirely, so this manager then answers signIn
        // with error 12.
        if (Q1Sdk.sharedInstance().getConfig().getChannelType() != 0) {
            LogUtils.e("非Acme平台,不初始化google");
            return;
        }
        init();
    }

    @Override
    public void signIn(LoginCallback callback) {
        LogUtils.d("google login");
        // Stored before the init check so that even the not-initialized error reaches this caller.
        // A later signIn replaces it, and any result arriving afterwards goes to the newer
        // callback.
        mCallback = callback;
        if (!isInitialized) {
            dispatchGoogleLoginError(12,
                    "GoogleLoginManagerImpl:signIn, GoogleLoginManagerImpl not init");
            return;
        }
        final Activity activity = Q1Sdk.sharedInstance().getActivity();
        // Play Services must report SUCCESS. Any other status, such as missing or out of date,
        // fails with 10003 before any flow is tried.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) !=
                ConnectionResult.SUCCESS) {
            dispatchGoogleLoginError(10003,
                    "GoogleLoginManagerImpl:signIn, google service is not available");
            LogUtils.d("google service is not available");
            return;
        }
        ReportHelper.track("gl_launch_login");
        // The listeners are bound to the activity, so the Tasks API removes them if the activity
        // stops before the task completes.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // The One Tap sheet returns through onActivityResult with REQ_ONE_TAP.
                            // The fill-in intent and flag arguments are left empty.
                            activity.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                    null, 0, 0, 0);
                            ReportHelper.track("gl_onetapsignin_launch_suc");
                        } catch (IntentSender.SendIntentException e) {
                            LogUtils.e(TAG + ":Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            ReportHelper.track("gl_onetapsignin_launch_fail");
                            // If the sheet can't be launched, sign-up is skipped and the classic
                            // screen opens directly.
                            googleSignIn();
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // No saved credentials found: try the One Tap sign-up flow,
                        // falling back to the classic Google sign-in.
                        LogUtils.d(TAG + ":" + e.getLocalizedMessage());
                        ReportHelper.track("gl_onetapsignin_launch_fail");
                        oneTapClient.beginSignIn(signUpRequest)
                                .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                                    @Override
                                    public void onSuccess(BeginSignInResult result) {
                                        try {
                                            activity.startIntentSenderForResult(
                                                    result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                                    null, 0, 0, 0);
                                            ReportHelper.track("gl_onetapsignup_launch_suc");
                                        } catch (IntentSender.SendIntentException e) {
                                            LogUtils.e(TAG + ":Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                            ReportHelper.track("gl_onetapsignup_launch_fail");
                                            googleSignIn();
                                        }
                                    }
                                })
                                .addOnFailureListener(activity, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        LogUtils.d(TAG + ":" + e.getLocalizedMessage());
                                        ReportHelper.track("gl_onetapsignup_launch_fail");
                                        // Both One Tap attempts have now failed, so the classic
                                        // intent is the last resort. Its own failure arrives later
                                        // as an ApiException in handleSignInResult.
                                        googleSignIn();
                                    }
                                });
                    }
                });
    }

    /**
     * Relies on init having created mGoogleSignInClient. This holds because every caller runs
     * after signIn's isInitialized check. The result returns with request code 9001.
     */
    private void googleSignIn() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without init there are no clients to parse with, so results are ignored even for this
        // manager's request codes. resultCode is never consulted; the outcome is read from data
        // alone.
        if (!isInitialized) {
            return;
        }

        handleSignInResult(requestCode, data);
    }

    @Override
    public void signOut() {
        if (!isInitialized) {
            return;
        }
        LogUtils.d("google signOut");
        // Signs out of both clients because the user may have signed in through either path.
        oneTapClient.signOut();
        mGoogleSignInClient.signOut();
    }

    private void handleSignInResult(int requestCode, Intent data) {
        // The two checks are separate ifs, but at most one matches because the codes differ.
        // Unknown codes fall through and do nothing, so the host can forward every result here.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            LogUtils.d("google login isSuccessful:" + task.isSuccessful());
            try {
                // getResult throws the ApiException carried by a failed task, so cancellations and
                // errors land in the catch with their status code.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // The email is present because the options in init called requestEmail.
                AccountUtils.saveEmail(account.getEmail());

                LoginParams params = new LoginParams();
                // The id token is present because the options requested it with the configured
                // client id.
                params.token = account.getIdToken();
                params.userId = account.getId();

                dispatchGoogleLoginSuccess(params);
                ReportHelper.track("gl_old_login_suc");
            } catch (ApiException e) {
                ReportHelper.track("gl_old_login_fail", ReportHelper.getPropertiesMap("Google old login failed", e.getStatusCode()));
                dispatchGoogleLoginError(e.getStatusCode(), e.getMessage());
                LogUtils.e("google login error:" + e);
            }
        }
        if (requestCode == REQ_ONE_TAP) {
            try {
                // Throws ApiException when data holds no credential, for example when the user
                // dismissed the sheet.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                String googleUserName = credential.getId();
                // A credential without an id token, such as a saved password chosen from the
                // sheet, dispatches nothing, so the callback is not called for that outcome.
                if (idToken != null) {
                    // Got an ID token from Google; hand it to the login callback.
                    LogUtils.d("google login isSuccessful");

                    LoginParams params = new LoginParams();
                    params.token = idToken;
                    params.userId = googleUserName;

                    dispatchGoogleLoginSuccess(params);
                    ReportHelper.track("gl_onetap_login_suc");
                }
            } catch (ApiException e) {
                ReportHelper.track("gl_onetap_login_fail", ReportHelper.getPropertiesMap("Google onetap login failed", e.getStatusCode()));
                dispatchGoogleLoginError(e.getStatusCode(), e.getMessage());
                LogUtils.e("google login error:" + e);
            }
        }
    }

    /**
     * Both dispatchers drop the result when no callback has been set, for example when a result
     * arrives before any signIn call.
     */
    private void dispatchGoogleLoginError(int errorCode, String msg) {
        if (mCallback != null) {
            mCallback.onFailed(errorCode, msg);
        }
    }

    private void dispatchGoogleLoginSuccess(LoginParams loginParams) {
        if (mCallback != null) {
            mCallback.onSucceed(loginParams);
        }
    }
}
