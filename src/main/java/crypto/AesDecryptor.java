/*
 * Decrypts AES-CBC data under a key derived from a password and salt, either a byte array into a
 * UTF-16BE string or one file stream into another. initCipher must run first. It copies the salt,
 * derives a 256-bit key with 1511 PBKDF2 iterations and sets up decryptCipher with the given IV,
 * which decrypt and decryptStream then share. Both of those methods are synchronized on the
 * instance because they use that one Cipher.
 */
package crypto;

import kotlin.text.Charsets;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {

    public Cipher decryptCipher;
    public SecretKey secretKey;
    public byte[] salt;

    /**
     * Reads the input through a CipherInputStream in chunks of up to 1024 bytes and writes each
     * plain chunk out, stopping once read returns zero or less. The finally closes both streams
     * even when decryption fails, so the caller must not reuse them afterwards.
     */
    public final synchronized void decryptStream(FileInputStream inputStream, FileOutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            try{
                CipherInputStream cipherInputStream = new CipherInputStream(inputStream, this.decryptCipher);
                int readLen = cipherInputStream.read(buffer);
                while(readLen > 0){
                    outputStream.write(buffer, 0, readLen);
                    readLen = cipherInputStream.read(buffer);
                }
            } finally {
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final synchronized String decrypt(byte[] encData) {
        try {
            byte[] decrypted = this.decryptCipher.doFinal(encData);
            // Decodes with UTF-16BE, the same charset AesEncryptor.encrypt uses, so every two
            // decrypted bytes become one char.
            return new String(decrypted, Charsets.UTF_16BE);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void initCipher(char[] pwd, byte[] saltBytes, byte[] ivBytes) {
        try {
            this.salt = new byte[saltBytes.length];
            System.arraycopy(saltBytes, 0, this.salt, 0, saltBytes.length);
            PBEKeySpec keySpec = new PBEKeySpec(pwd, this.salt, 1511, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            SecretKey key = factory.generateSecret(keySpec);
            this.secretKey = key;
            try {
                // Prefers the provider named "BC" and falls back to the default provider only when
                // that one is not installed.
                this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            } catch (NoSuchProviderException ex) {
                this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getEncoded(), "AES"), new IvParameterSpec(ivBytes));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
