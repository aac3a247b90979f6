/*
 * Drives the whole app through AppDriver to check how it is opened, locked and re-keyed: first run
 * with a new password, password login, fingerprint enrolment and login, the lock menu and
 * automatic lock, and password change, with their error paths. Each test reads the outcome from
 * the main view model's statusLive and dataLive, from fragments found by tag, from toasts and from
 * the default shared preferences. The helpers act for the user: login types into the login dialog,
 * close taps a dialog's toolbar button, touchSensor answers the biometric prompt, and restart or
 * leaveAndReturn walk the activity lifecycle.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.ui.AppState;
import app.ui.CategoryList;
import app.ui.DataViewModel;
import app.ui.PiFileStore;
import keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Jobs J01-J06: first run, password login, fingerprint login and enrolment, lock, password change. */
@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where the fingerprint flag and the epwd and eiv entries are
     * checked and changed.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        // Installed before each test, ahead of any app start that enrols a fingerprint or reads
        // the password it protects.
        AndroidKeyStoreStandIn.install();
    }

    // ---- the jobs, from the app's start ----

    @Test
    public void j01_firstRunCreatesTheDataFileWithDefaults() throws Exception {
        // A start without a data file leads to the new-password dialog instead of the login.
        AppDriver app = AppDriver.start();
        assertNotNull(dialog(app, "newpwd"));
        assertNull(app.fragment("login"));
        // typePasswords takes the old password, null here since a new file has none, then the new
        // one twice.
        app.typePasswords(dialog(app, "newpwd"), null, "secret", "secret");

        assertTrue(PiFileStore.getDbFile(context).exists());
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
        CategoryList list = vm(app).dataLive.getValue();
        // A new file shows two groups, the second titled with the general string, and holds one
        // collection and the default item types.
        assertEquals(2, list.groups.size());
        assertEquals(app.text(R.string.general), list.groups.get(1).title);
        PiFileStore store = vm(app).repository;
        assertTrue(store.checkPassword("secret".toCharArray()));
        assertEquals(1, store.db.getCollections().size());
        assertFalse(store.db.getAllTypes(store.textCodec).isEmpty());
    }

    @Test
    public void j02_passwordLoginOpensTheList() {
        // startWithNewFile creates the file with this password; destroying that activity makes the
        // next start a fresh launch that asks to log in.
        restart(AppDriver.startWithNewFile("secret"));
        AppDriver app = AppDriver.start();
        assertNotNull(app.fragment("login"));
        assertEquals(AppState.UNAUTHORISED, vm(app).statusLive.getValue());

        login(app, "secret");
        assertNull(app.fragment("login"));
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
        assertEquals(2, vm(app).dataLive.getValue().groups.size());
    }

    @Test
    public void j03_fingerprintLoginDecryptsTheStoredPassword() {
        fingerprintDevice();
        // Enrolment leaves the encrypted password in preferences, so the next start shows the
        // fingerprint dialog instead of the login.
        restart(enrolFingerprint("secret"));
        AppDriver app = AppDriver.start();
        assertNotNull(app.fragment("biologin"));
        assertNull(app.fragment("login"));

        // Touching the sensor alone opens the file; no password is typed.
        touchSensor(app);
        assertNull(app.fragment("biologin"));
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
        assertEquals(2, vm(app).dataLive.getValue().groups.size());
    }

    @Test
    public void j04_loginCheckboxEnrolsTheFingerprint() {
        fingerprintDevice();
        AppDriver app = enrolFingerprint("secret");
        assertTrue(prefs.getBoolean("use_fingerprint_to_authenticate_key", false));
        assertTrue(prefs.contains("eiv"));
        // epwd holds Base64 text; decoding it must not reveal the plain password.
        assertFalse("the password is not stored in the clear",
                new String(Base64.decode(prefs.getString("epwd", ""), Base64.DEFAULT)).contains("secret"));
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
    }

    @Test
    public void j05_lockMenuShowsTheLoginAtOnce() {
        AppDriver app = AppDriver.startWithNewFile("secret");
        // The lock menu shows the login at once and sets LOCKED without leaving the activity.
        app.menu(R.id.Lock);
        assertNotNull(app.fragment("login"));
        assertEquals(AppState.LOCKED, vm(app).statusLive.getValue());
        login(app, "secret");
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
    }

    @Test
    public void j06_changedPasswordOpensTheFileAndTheOldOneNoLonger() {
        AppDriver app = AppDriver.startWithNewFile("old");
        app.menu(R.id.chgpwd);
        // Old password first, then the new one twice.
        app.typePasswords(dialog(app, "chgpwd"), "old", "new", "new");
        assertNull(app.fragment("chgpwd"));
        assertEquals(2, vm(app).dataLive.getValue().groups.size());

        restart(app);
        app = AppDriver.start();
        // After a full restart the file must open only with the new password and still hold the
        // general group.
        login(app, "old");
        assertEquals(app.text(R.string.badpwd), app.lastToast());
        login(app, "new");
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
        assertEquals(app.text(R.string.general), vm(app).dataLive.getValue().groups.get(1).title);
    }

    // ---- first run and login: rules and error paths ----

    @Test
    public void newPasswordRejectsBlankAndDifferentEntries() {
        AppDriver app = AppDriver.start();
        // Blank entries are refused before the mismatch check; each failure leaves the dialog open
        // and the state NEWFILE.
        app.typePasswords(dialog(app, "newpwd"), null, "", "");
        assertEquals(app.text(R.string.noblankpwd), app.lastToast());
        app.typePasswords(dialog(app, "newpwd"), null, "one", "two");
        assertEquals(app.text(R.string.pwdsnotmatch), app.lastToast());
        assertNotNull(dialog(app, "newpwd"));
        assertEquals(AppState.NEWFILE, vm(app).statusLive.getValue());
    }

    @Test
    public void cancellingTheNewPasswordClosesTheApp() throws Exception {
        AppDriver app = AppDriver.start();
        // Closed at once: the dialog's delayed focus request comes due after it is gone.
        close(app, app.fragment("newpwd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cancelling here finishes the activity without creating the data file.
        assertTrue(app.activity().isFinishing());
        assertFalse(PiFileStore.getDbFile(context).exists());
    }

    @Test
    public void passwordDialogsClosedAtOnceOutliveTheirDelayedFocus() {
        AppDriver app = AppDriver.startWithNewFile("secret");
        app.menu(R.id.chgpwd);
        close(app, app.fragment("chgpwd"));
        // Idling a second lets the 500 ms focus request come due after the dialog has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.fragment("chgpwd"));

        restart(app);
        app = AppDriver.start();
        // The login's cancel button is tapped right away, before its focus delay too.
        app.tap(app.fragment("login").requireView().findViewById(R.id.cancel_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.fragment("login"));
    }

    @Test
    public void loginRejectsBlankAndWrongAndClosesAfterTheSixthWrong() {
        restart(AppDriver.startWithNewFile("secret"));
        AppDriver app = AppDriver.start();
        login(app, "");
        assertEquals(app.text(R.string.noblankpwd), app.lastToast());
        // Five wrong passwords after a blank one leave the app open; the next wrong one finishes
        // it and sets CLOSING.
        for (int i = 1; i <= 5; i++) {
            login(app, "wrong");
            assertEquals(app.text(R.string.badpwd), app.lastToast());
            assertFalse(app.activity().isFinishing());
        }
        login(app, "wrong");
        assertTrue(app.activity().isFinishing());
        assertEquals(AppState.CLOSING, vm(app).statusLive.getValue());
    }

    // ---- lock ----

    @Test
    public void leavingTheAppLocksItWhenLockAutoIsOn() {
        AppDriver app = AppDriver.startWithNewFile("secret");
        // LockAuto is not set here, so the lock comes from its default.
        leaveAndReturn(app);
        assertNotNull(app.fragment("login"));
        assertEquals(AppState.LOCKED, vm(app).statusLive.getValue());
    }

    @Test
    public void leavingTheAppDoesNotAskWhenLockAutoIsOff() {
        AppDriver app = AppDriver.startWithNewFile("secret");
        // commit writes synchronously, so the setting is in place before the activity stops.
        prefs.edit().putBoolean("LockAuto", false).commit();
        leaveAndReturn(app);
        assertNull(app.fragment("login"));
    }

    // ---- password change: error paths ----

    @Test
    public void changePasswordRejectsWrongOldAndDifferentNewPasswords() {
        AppDriver app = AppDriver.startWithNewFile("old");
        app.menu(R.id.chgpwd);
        app.typePasswords(dialog(app, "chgpwd"), "bad", "new", "new");
        assertEquals(app.text(R.string.badpwd), app.lastToast());
        app.typePasswords(dialog(app, "chgpwd"), "old", "new", "other");
        assertEquals(app.text(R.string.pwdsnotmatch), app.lastToast());
        assertNotNull(app.fragment("chgpwd"));
        // Neither failed attempt changes the stored password.
        assertTrue(vm(app).repository.checkPassword("old".toCharArray()));
    }

    // ---- fingerprint: the app's rules around the device's sensor and key store ----

    @Test
    public void fingerprintCheckboxShowsOnlyWithSecureKeyguardAndEnrolledFinger() {
        restart(AppDriver.startWithNewFile("secret"));
        // Each start checks the checkbox again: hidden with no secure keyguard, still hidden with
        // a secure one but no enrolled finger, and shown only when both hold.
        assertEquals(View.GONE, AppDriver.start().fragment("login").requireView()
                .findViewById(R.id.use_fingerprint_in_future_check).getVisibility());
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertEquals(View.GONE, AppDriver.start().fragment("login").requireView()
                .findViewById(R.id.use_fingerprint_in_future_check).getVisibility());
        ((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
        assertEquals(View.VISIBLE, AppDriver.start().fragment("login").requireView()
                .findViewById(R.id.use_fingerprint_in_future_check).getVisibility());
    }

    @Test
    public void settingsFlagOffAsksForThePasswordDespiteTheStoredOne() {
        fingerprintDevice();
        restart(enrolFingerprint("secret"));
        // Turning the settings flag off makes the start show the password login even though epwd
        // is still stored.
        prefs.edit().putBoolean(context.getString(R.string.use_fingerprint_to_authenticate_key), false).commit();
        AppDriver app = AppDriver.start();
        assertNull(app.fragment("biologin"));
        assertNotNull(app.fragment("login"));
    }

    @Test
    public void storedPasswordTheKeyCannotDecryptIsForgottenAndThePasswordAsked() {
        fingerprintDevice();
        restart(enrolFingerprint("secret"));
        byte[] epwd = Base64.decode(prefs.getString("epwd", ""), Base64.DEFAULT);
        // Cutting three bytes off the stored ciphertext leaves data the key cannot decrypt.
        prefs.edit().putString("epwd", Base64.encodeToString(java.util.Arrays.copyOf(epwd, epwd.length - 3), Base64.DEFAULT)).commit();
        AppDriver app = AppDriver.start();
        touchSensor(app);

        // The app then shows the new-fingerprint message, forgets epwd and eiv, and offers the
        // password login with the fingerprint box already ticked.
        assertEquals(app.text(R.string.new_fingerprint_enrolled_description).trim(), app.lastToast());
        assertFalse(prefs.contains("epwd"));
        assertFalse(prefs.contains("eiv"));
        Fragment login = app.fragment("login");
        assertNotNull(login);
        assertTrue(((CheckBox) login.requireView().findViewById(R.id.use_fingerprint_in_future_check)).isChecked());
        login(app, "secret");
        assertEquals(AppState.RUNNING, vm(app).statusLive.getValue());
    }

    @Test
    public void cancellingTheFingerprintDialogClosesTheApp() {
        fingerprintDevice();
        restart(enrolFingerprint("secret"));
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // With canAuthenticate now false, the fingerprint fragment's own view is shown, and its
        // cancel button closes the app.
        AppDriver app = AppDriver.start();
        View bio = app.fragment("biologin").requireView();
        assertEquals(View.VISIBLE, bio.findViewById(R.id.maincontainer).getVisibility());
        app.tap(bio.findViewById(R.id.cancel_button));

        assertNull(app.fragment("biologin"));
        assertTrue(app.activity().isFinishing());
        assertEquals(AppState.CLOSING, vm(app).statusLive.getValue());
    }

    // ---- helpers ----

    private static DataViewModel vm(AppDriver app) {
        return app.main().getViewModel();
    }

    /** A shown dialog once the user has looked at it (each focuses its field after 500 ms). */
    private static Fragment dialog(AppDriver app, String tag) {
        // One second of idle time is past the 500 ms focus delay, so the field is focused before
        // text is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
        return app.fragment(tag);
    }

    /**
     * Plays the fingerprint sensor: a matching finger, with the CryptoObject the app gave the prompt
     * handed back to it (Robolectric's ShadowBiometricPrompt has no crypto object to return).
     */
    private static void touchSensor(AppDriver app) {
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The BiometricViewModel scoped to the activity holds the prompt's state, including the
        // CryptoObject the app passed in.
        BiometricViewModel prompt = new ViewModelProvider(app.activity()).get(BiometricViewModel.class);
        // Built by reflection with the prompt's own CryptoObject and the biometric result type.
        Object result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, ReflectionHelpers.callInstanceMethod(prompt, "getCryptoObject")),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        // Posting the result to the view model lets the library hand it to the app's callback as a
        // success; settle then runs that.
        ReflectionHelpers.callInstanceMethod(prompt, "setAuthenticationResult",
                ClassParameter.from(BiometricPrompt.AuthenticationResult.class, result));
        app.settle();
    }

    /** Taps the close button of a password dialog's toolbar. */
    private static void close(AppDriver app, Fragment dialog) {
        ViewGroup toolbar = dialog.requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is tapped; the close button is expected to be one of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) app.tap(toolbar.getChildAt(i));
        }
    }

    private static void login(AppDriver app, String password) {
        // Fetched through dialog so the 500 ms focus delay has passed before typing.
        View root = dialog(app, "login").requireView();
        ((TextView) root.findViewById(R.id.password)).setText(password);
        app.tap(root.findViewById(R.id.okbtn));
    }

    private static void restart(AppDriver app) {
        // Destroying the activity ends this launch; the data file and preferences stay for the
        // next AppDriver.start.
        app.controller.pause().stop().destroy();
    }

    private static void leaveAndReturn(AppDriver app) {
        // Pause and stop, then restart, start and resume, as when the user switches away and back.
        app.controller.pause().stop();
        app.controller.restart().start().resume();
        app.settle();
    }

    /** A device with a secure keyguard, an enrolled fingerprint and a sensor ready to use. */
    private void fingerprintDevice() {
        // Tests call this before enrolFingerprint, since enrolment asserts that the checkbox is
        // visible.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
    }

    /** J04 from a stored file: log in with "use fingerprint in future" ticked and touch the sensor. */
    private AppDriver enrolFingerprint(String password) {
        restart(AppDriver.startWithNewFile(password));
        AppDriver app = AppDriver.start();
        View root = app.fragment("login").requireView();
        // The checkbox must show, which needs fingerprintDevice to have run first.
        assertEquals(View.VISIBLE, root.findViewById(R.id.use_fingerprint_in_future_check).getVisibility());
        ((CheckBox) root.findViewById(R.id.use_fingerprint_in_future_check)).setChecked(true);
        login(app, password);
        assertNotNull(app.fragment("biologin"));
        // epwd is still absent after the password login; it is written only once the sensor is
        // touched.
        assertFalse(prefs.contains("epwd"));
        touchSensor(app);
        assertNull(app.fragment("biologin"));
        // The returned app is logged in and running; callers may restart it to test the next
        // launch.
        return app;
    }
}
