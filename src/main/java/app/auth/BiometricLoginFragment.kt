/*
 * Runs a dialog that either unlocks with a password stored under a biometric-bound key or stores a
 * typed password under that key. onViewCreated reads the "IsLogin" argument and tries to init a
 * cipher with the key "anpifile_key": decrypt mode with the saved "eiv" IV when logging in,
 * encrypt mode when saving. It then either starts the biometric prompt or shows the password
 * container, and records the chosen path in state. authCallback acts on state: STATE_LOGIN
 * decrypts "epwd" and checks it against the repository, and STATE_SAVE_FINGERPRINT encrypts
 * pendingPassword and writes "epwd" and "eiv". Results leave through finishWithResult, or through
 * resultCode 2 and dismiss.
 */
package app.auth

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.ExecutorCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText
import app.ui.BaseResultDialog
import app.ui.ClickHandler
import app.ui.ClickDispatcher
import app.ui.DataViewModel
import app.ui.DialogKeyListener
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.concurrent.Executor
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Fills the resultCode and resultBundle of BaseResultDialog before dismissing; the bundle keys it
 * produces are "Password" and "EnrollBiometrics".
 */
class BiometricLoginFragment : BaseResultDialog() {
  /**
   * Chooses how onAuthenticationSucceeded handles a result; it is set in onViewCreated before any
   * prompt is started, so the callback sees the matching path.
   */
  var state = STATE_LOGIN
  /**
   * Only saved under "Retry" and restored in onViewCreated.
   */
  var retryCount = 0
  /**
   * Filled in onViewCreated; focusPasswordTask uses it to raise the keyboard.
   */
  var inputMethodManager: InputMethodManager? = null

  override fun getLayoutId() = R.layout.pwddialog
  override fun getResultKey() = "BiometricsLogin"

  /**
   * Created lazily on first use, which must come after the fragment is attached because it calls
   * requireContext().
   */
  val biometricHelper by lazy { BiometricKeyStore(requireContext()) }

  /**
   * View model shared with the activity
   */
  val viewModel by lazy { ViewModelProvider(requireActivity()).get(DataViewModel::class.java) }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // The base class inflates the layout; the password container is hidden first so that nothing
    // shows until onViewCreated decides whether biometrics can be used.
    val view = super.onCreateView(inflater, container, savedInstanceState)
    view?.findViewById<RelativeLayout>(R.id.maincontainer)?.visibility = View.GONE
    biometricHelper.apply {
      // Callbacks run on the main thread
      val context = requireContext()
      // API 28 and up offers a main executor on the context; older releases wrap a Handler on the
      // main looper to reach the same thread.
      val executor: Executor = if (Build.VERSION.SDK_INT >= 28) {
        ContextCompat.getMainExecutor(context)
      } else {
        ExecutorCompat.create(Handler(context.mainLooper))
      }
      // The prompt must exist before onViewCreated calls authenticate, which holds because
      // onCreateView runs first.
      prompt = BiometricPrompt(
          this@BiometricLoginFragment,
          executor, authCallback)
    }
    return view
  }

  override fun onResume() {
    super.onResume()
    dialog?.setOnKeyListener(DialogKeyListener(this, 1))
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The keys "Retry" and "State" must match the ones read back in onViewCreated.
    outState.putInt("Retry", retryCount)
    outState.putInt("State", state)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.app_name)
    // The !! throws if the system service is missing.
    inputMethodManager = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)!!

    // Restored values replace the defaults, but every path of the branch below assigns state
    // again.
    if (savedInstanceState != null) {
      state = savedInstanceState.getInt("State")
      retryCount = savedInstanceState.getInt("Retry")
    }

    view.findViewById<Button>(R.id.cancel_button).setOnClickListener(
        ClickHandler(
            13, this
        )
    )
    (view.findViewById<Button>(R.id.okbtn)).setOnClickListener(
        ClickDispatcher(
            5, this
        )
    )

    // Ask for password if no PW is available
    val isLogin = requireArguments().getBoolean("IsLogin", true)
    // True means the password entry must be shown; false means the biometric prompt has taken
    // over.
    val showPasswordField = if (isLogin) {
      val cipher = BiometricKeyStore.getCipher()
      val promptInfo = BiometricPrompt.PromptInfo.Builder()
          .setTitle(getString(R.string.sign_in))
          .setDescription(getString(R.string.fingerprint_description))
          .setNegativeButtonText(getString(R.string.use_password))
          .setConfirmationRequired(false)
          .build()
      // True only when the stored key exists and the cipher accepts it with the saved IV; a null
      // key gives false.
      val haveExistingKey = with(biometricHelper) {
        try {
          // Throws as well
          val iv = Base64.decode(prefs.getString("eiv", null), Base64.DEFAULT)

          // Retrieve stored key and try to use it. May throw if the key has been invalidated
          keyStore.load(null)
          keyStore.getKey("anpifile_key", null)?.let { key ->
            cipher.init(
                Cipher.DECRYPT_MODE,
                key as SecretKey,
                IvParameterSpec(iv)
            )
            true
          } ?: false
        } catch (e: Exception) {
          // An invalidated key or a key store error both count as having no key, which leads to
          // creating a new one. Other setup errors are wrapped in a RuntimeException, and anything
          // else is rethrown.
          when (e) {
            is KeyPermanentlyInvalidatedException -> false
            is KeyStoreException -> false
            is CertificateException, is UnrecoverableKeyException, is IOException,
            is NoSuchAlgorithmException, is InvalidKeyException
            -> throw RuntimeException("Failed to init Cipher", e)
            else -> throw e
          }
        }
      }

      if (haveExistingKey) {
        val biometricManager = BiometricManager.from(requireContext())

        // Any status other than BIOMETRIC_SUCCESS, such as no enrolled biometric, falls back to
        // the password with STATE_NO_BIOMETRICS.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
          // Fingerprint logic, sets the state
          state = STATE_LOGIN
          with(biometricHelper) {
            // The cipher, inited for decryption, travels in the CryptoObject, so
            // onAuthenticationSucceeded gets it back unlocked to decrypt "epwd".
            prompt.authenticate(
                promptInfo, BiometricPrompt.CryptoObject(cipher))
          }
          false
        } else {
          state = STATE_NO_BIOMETRICS
          // Show password entry to the user
          true
        }
      } else {
        // With no usable key, a fresh key is created through the helper and the password field is
        // shown.
        state = STATE_NEW_KEY
        biometricHelper.createKey()
        true
      }
    } else {
      // create biometric key
      val cipher = with(biometricHelper) {
        // The password that will be encrypted, or an empty string when
        // none was passed.
        pendingPassword = requireArguments().getString("Password") ?: ""
        // pendingPassword is set before this call and read back in the STATE_SAVE_FINGERPRINT
        // branch of the callback.
        BiometricKeyStore.getCipher()
      }
      // Unlike the login branch, no IV is passed. In encrypt mode the cipher makes its own IV,
      // which is read back after doFinal and saved as "eiv".
      val haveKey = with(biometricHelper) {
        try {
          keyStore.load(null)

          cipher.init(
              Cipher.ENCRYPT_MODE, keyStore.getKey("anpifile_key", null) as SecretKey
          )
          true
        } catch (e: Exception) {
          // Here a KeyStoreException is wrapped and rethrown rather than treated as a missing key;
          // only an invalidated key leads to a new key.
          when (e) {
            is KeyPermanentlyInvalidatedException -> false
            is KeyStoreException, is CertificateException, is UnrecoverableKeyException,
            is IOException, is NoSuchAlgorithmException, is InvalidKeyException
            -> throw RuntimeException("Failed to init Cipher", e)
            else -> throw e
          }
        }
      }

      if (haveKey) {
        // Fingerprint logic, sets the state
        state = STATE_SAVE_FINGERPRINT

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.sign_in))
            .setDescription(getString(R.string.fingerprint_description))
            .setNegativeButtonText(getString(R.string.use_password))
            .setConfirmationRequired(false)
            .build()
        with(biometricHelper) {
          // The encrypt-mode cipher goes into the CryptoObject; authentication unlocks it for the
          // doFinal in STATE_SAVE_FINGERPRINT.
          prompt.authenticate(
              promptInfo, BiometricPrompt.CryptoObject(
              cipher
          )
          )
        }
        false
      } else {
        state = STATE_NEW_KEY
        // Create key to write it in listener
        biometricHelper.createKey()
        true
      }
    }

    // The fingerprint checkbox is shown only on this path; after the negative button of the prompt
    // it is hidden instead.
    if (showPasswordField) {
      view.findViewById<RelativeLayout>(R.id.maincontainer).visibility = View.VISIBLE
      view.findViewById<CheckBox>(R.id.use_fingerprint_in_future_check).visibility = View.VISIBLE
      view.findViewById<TextInputEditText>(R.id.password).requestFocus()
      // Set a delay of 0.5 sec before showing the keyboard
      view.findViewById<TextInputEditText>(R.id.password).postDelayed(focusPasswordTask, 500)
    }
  }

  // Shows the soft keyboard for the password field
  val focusPasswordTask = Runnable {
    // Uses view? so it does nothing when the view is gone before the 500 ms delay ends.
    view?.findViewById<TextInputEditText>(R.id.password)?.let {
      inputMethodManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  // Looks a view up in the dialog's view and keeps it in the cache once found
  @Suppress("UNCHECKED_CAST")
  fun <T : View> findCachedView(id: Int): T? =
      cache.getOrPut(id) { view?.findViewById<View>(id) ?: return null } as T

  /**
   * Sets RESULT_OK with the password, which may be null, and whether biometrics should be
   * enrolled. For example, a failed decrypt calls it with null and true.
   */
  fun finishWithResult(pass: String?, enrolled: Boolean) {
    resultCode = Activity.RESULT_OK
    resultBundle = bundleOf("Password" to pass, "EnrollBiometrics" to enrolled)

    dismiss()
  }

  /**
   * Callbacks arrive on the executor built in onCreateView, which is the main thread, so views and
   * toasts are touched directly.
   */
  val authCallback: BiometricPrompt.AuthenticationCallback =
      object : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
          when (errorCode) {
            // The "use password" button shows the password container and hides the checkbox.
            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
              requireView().findViewById<RelativeLayout>(R.id.maincontainer).visibility = View.VISIBLE
              requireView().findViewById<CheckBox>(R.id.use_fingerprint_in_future_check).visibility = View.GONE
              requireView().findViewById<TextInputEditText>(R.id.password).apply {
                requestFocus()
                postDelayed(
                    focusPasswordTask, 500
                )
              }
            }
            BiometricPrompt.ERROR_CANCELED -> {
              // the prompt was canceled, do nothing
            }
            else -> {
              // Any other error shows the prompt's message and closes with resultCode 2, the same
              // code used for a wrong password.
              Toast.makeText(requireContext(), errString, Toast.LENGTH_SHORT).show()
              resultCode = 2
              dismiss()
            }
          }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
          val context = requireContext()
          val preferences = PreferenceManager.getDefaultSharedPreferences(context)
          // If old version preferences exist in old pref location, copy them
          if (preferences.getInt("Version", 0) == 0) {
            val oldPreferences = context.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE)
            preferences.edit().apply {
              putBoolean("LockAuto", oldPreferences.getBoolean("LockAuto", true))
              putBoolean("FullCheck", oldPreferences.getBoolean("FullCheck", false))
              putInt("PwdLen", oldPreferences.getInt("PwdLen", 10))
              putString("Symbols", oldPreferences.getString("Symbols", "!@#\$%^&*()-+="))
              putBoolean("IncSymbols", oldPreferences.getBoolean("IncSymbols", false))
              putBoolean("IncAZ", oldPreferences.getBoolean("IncAZ", true))
              putBoolean("Incaz", oldPreferences.getBoolean("Incaz", true))
              putBoolean("IncNum", oldPreferences.getBoolean("IncNum", true))
              putInt("Version", 101)
              commit()
            }
          }

          // There is no branch for STATE_NEW_KEY or STATE_NO_BIOMETRICS, because no prompt is
          // started on those paths.
          when (state) {
            STATE_LOGIN -> {
              // Log in with the stored password
              result.cryptoObject?.apply {
                // When cryptoObject is null, this block is skipped and the dialog stays open.
                val ePwd64 = preferences.getString("epwd", null)
                try {
                  // Decrypts the Base64 "epwd" with the cipher the prompt unlocked, which was
                  // inited with the stored "eiv".
                  val password =
                      cipher!!.doFinal(Base64.decode(ePwd64, Base64.DEFAULT))
                          .toString(Charsets.UTF_8)
                  // The repository is opened before the check; a mismatch closes the dialog with
                  // resultCode 2.
                  viewModel.repository.open(requireContext())
                  if (!viewModel.repository.checkPassword(password.toCharArray())) {
                    Toast.makeText(requireContext(), R.string.badpwd, Toast.LENGTH_SHORT).show()
                    resultCode = 2
                    dismiss()
                  } else {
                    finishWithResult(password, false)
                  }
                } catch (e: IllegalBlockSizeException) {
                  // A decrypt failure means the stored ciphertext no longer fits the key, so both
                  // stored values are removed and no password is returned.
                  Toast.makeText(
                      requireContext(),
                      getString(R.string.new_fingerprint_enrolled_description).trim(),
                      Toast.LENGTH_LONG
                  ).show()

                  // Cancel Biometrics
                  preferences.edit().apply {
                    remove("epwd")
                    remove("eiv")
                    apply()
                  }
                  // Ask for the password and enroll biometrics again
                  finishWithResult(null, true)
                } catch (e: BadPaddingException) {
                  // Handled exactly like IllegalBlockSizeException above.
                  Toast.makeText(
                      requireContext(),
                      getString(R.string.new_fingerprint_enrolled_description).trim(),
                      Toast.LENGTH_LONG
                  ).show()
                  // Cancel Biometrics
                  preferences.edit().apply {
                    remove("epwd")
                    remove("eiv")
                    apply()
                  }
                  // Ask for the password and enroll biometrics again
                  finishWithResult(null, true)
                }
              }
            }
            STATE_SAVE_FINGERPRINT -> {
              result.cryptoObject?.apply {
                // Encrypt and store password
                val encryptedPassword = cipher!!.doFinal(
                    biometricHelper.pendingPassword?.toByteArray(Charsets.UTF_8)
                )
                // This is the IV the cipher chose at init; the login path needs it to init
                // decryption.
                val iv = cipher!!.iv

                // Save this to disk.
                preferences.edit().apply {
                  putString(
                      "epwd", Base64.encodeToString(encryptedPassword, Base64.DEFAULT)
                  )
                  putString(
                      "eiv", Base64.encodeToString(iv, Base64.DEFAULT)
                  )
                  apply()
                }

                // Enable encrypted key
                preferences.edit().apply {
                  putBoolean("use_fingerprint_to_authenticate_key", true)
                  apply()
                }

                finishWithResult(
                    biometricHelper.pendingPassword ?: "", false
                )

                // finishWithResult reads the password first. It is cleared only after that, so the
                // plain password is not kept in the helper.
                biometricHelper.pendingPassword = null
              }
            }
          }
        }
      }

  /**
   * Saved under "State". Success handling acts only on STATE_LOGIN and STATE_SAVE_FINGERPRINT.
   */
  companion object {
    // Logging in with the stored password
    const val STATE_LOGIN = 0
    // Asking for the password, a new key was created
    private const val STATE_NEW_KEY = 1
    // Asking for the password, biometrics can't be used
    private const val STATE_NO_BIOMETRICS = 2
    // Storing the password under biometrics
    private const val STATE_SAVE_FINGERPRINT = 3
  }
}
