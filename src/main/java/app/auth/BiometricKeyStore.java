/*
 * Creates and keeps an AES key in the Android KeyStore for encryption and decryption. The
 * constructor gets the KeyStore and a KeyGenerator bound to the AndroidKeyStore provider, reads
 * the default shared preferences, and generates the key under the alias "anpifile_key" only when
 * those preferences have no "eiv" entry. getCipher returns an uninitialized cipher whose block
 * mode and padding match the key; the caller initializes it.
 */
package app.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * KeyGenParameterSpec and the AndroidKeyStore key generator need API level 23, which is why the
 * class targets it.
 */
@TargetApi(23)
public final class BiometricKeyStore {

	/**
	 * Android KeyStore instance
	 */
	public KeyStore keyStore;

	public String pendingPassword;

	public KeyGenerator keyGenerator;

	public BiometricPrompt prompt;

	public final SharedPreferences prefs;

	public BiometricKeyStore(Context context) {
		// init KeyStore
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (KeyStoreException e) {
			// Failures are wrapped as unchecked exceptions, so a constructed instance always has
			// both keyStore and keyGenerator set.
			throw new RuntimeException("Failed to get an instance of KeyStore", e);
		}

		// init KeyGenerator
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
		}

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Create the keys if necessary
		if (!prefs.contains("eiv"))
			createKey();
	}

	public static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		// This resolves to "AES/CBC/PKCS7Padding" and must match the block mode and padding the
		// key was generated with, or initializing the cipher with that key fails.
		String cipherString = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
				+ KeyProperties.ENCRYPTION_PADDING_PKCS7;

		try {
			return Cipher.getInstance(cipherString);
		} catch (Exception e) {
			if (e instanceof NoSuchAlgorithmException || e instanceof NoSuchPaddingException) {
				throw new RuntimeException("Failed to get an instance of Cipher", e);
			}
			// Any other exception is rethrown unchanged.
			throw e;
		}
	}

	/**
	 * Create a new encryption key in the AndroidKeyStore.
	 */
	public final void createKey() {
		// Set the alias of the entry in Android KeyStore where the key will appear and
		// the constrains (purposes) in the constructor of the Builder
		try {
			// AndroidKeyStore takes no stream or password, so null only initializes the store.
			keyStore.load(null);
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("anpifile_key",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setUserAuthenticationRequired(true)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

			// Because user authentication is required, every use of this key in a cipher needs a
			// successful user authentication first, and generateKey stores the key inside the
			// AndroidKeyStore under the alias.
			keyGenerator.init(builder.build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
				| CertificateException | IOException e) {
			throw new RuntimeException(e);
		}
	}


}
