/*
 * Encrypts strings and file streams with AES-CBC and PKCS7 padding under a key derived from a
 * password by PBKDF2 (1511 iterations, 256 bits). One of the two init methods must run first to
 * set salt, secretKey and encryptCipher, and encrypt and encryptStream then reuse that cipher.
 * initRandomSalt picks a fresh 32-byte salt and lets the cipher choose the IV, so the caller must
 * read getSalt and getVector and keep both for decryption. initWithSalt instead rebuilds the
 * cipher from a known salt and IV.
 */
package crypto;

import kotlin.text.Charsets;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {

    public Cipher encryptCipher;
    public SecretKey secretKey;
    public byte[] salt;

    /**
     * Feeds the input through update in chunks of up to 1024 bytes, then doFinal writes the last
     * padded block. Both streams are closed afterwards, whether or not encryption succeeded.
     */
    public final void encryptStream(FileInputStream inputStream, FileOutputStream outputStream) throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] buffer = new byte[1024];
        try {
            for(int readLen = inputStream.read(buffer); readLen > 0; readLen = inputStream.read(buffer)) {
                byte[] encBytes = this.getEncryptCipher().update(buffer, 0, readLen);
                // update returns null when the input so far has not completed a new 16-byte block,
                // and nothing is written for that chunk.
                if (encBytes != null) {
                    outputStream.write(encBytes);
                }
            }
            byte[] encBuffer = this.getEncryptCipher().doFinal();
            outputStream.write(encBuffer);
        } finally {
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
    }

    public final byte[] encrypt(String strData) {
        try {
            Cipher cipher = this.getEncryptCipher();
            // UTF-16BE takes two bytes per char, so "ab" gives 4 bytes, which PKCS7 pads to one
            // 16-byte block. An input of exactly 16 bytes gains a whole extra block and yields 32.
            byte[] bytes = strData.getBytes(Charsets.UTF_16BE);
            return cipher.doFinal(bytes);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void initRandomSalt(char[] pwd) {
        try {
            SecureRandom secRandom = new SecureRandom();
            this.salt = new byte[32];
            // Fills the new array in place through getSalt, which returns the same array the key
            // derivation then uses.
            secRandom.nextBytes(getSalt());
            PBEKeySpec keySpec = new PBEKeySpec(pwd, getSalt(), 1511, 256);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            SecretKey key = keyFactory.generateSecret(keySpec);
            this.secretKey = key;
            try {
                this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            } catch (NoSuchProviderException ex) {
                this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            Cipher cipher = getEncryptCipher();
            byte[] encoded = secretKey.getEncoded();
            // No IV is passed, so the cipher generates a random one, and getVector is how it is
            // read back for decryption.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encoded, "AES"));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void initWithSalt(char[] pwd, byte[] saltBytes, byte[] ivBytes) {
        try {
            salt = new byte[saltBytes.length];
            System.arraycopy(saltBytes, 0, getSalt(), 0, saltBytes.length);
            PBEKeySpec keySpec = new PBEKeySpec(pwd, getSalt(), 1511, 256);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            SecretKey key = keyFactory.generateSecret(keySpec);
            secretKey = key;

            try {
                this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            } catch (NoSuchProviderException ex) {
                this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            Cipher cipher = getEncryptCipher();
            byte[] encoded = secretKey.getEncoded();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encoded, "AES"), new IvParameterSpec(ivBytes));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final Cipher getEncryptCipher() {
        return encryptCipher;
    }

    public final byte[] getVector() {
        // Returns the IV of the current cipher; after initWithSalt this is the IV that was passed
        // in.
        return getEncryptCipher().getIV();
    }

    public final byte[] getSalt() {
        return salt;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
