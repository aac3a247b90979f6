/*
 * Encrypts a phrase under a password with a fresh random salt, then reads it back with the
 * encryptor's salt and vector, once under the right password and once under a wrong one.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    private static String decrypt(String password, byte[] salt, byte[] iv, byte[] data) {
        AesDecryptor decryptor = new AesDecryptor();
        decryptor.initCipher(password.toCharArray(), salt, iv);
        try {
            return decryptor.decrypt(data);
        } catch (Exception wrongKey) {
            return null;
        }
    }

    @Test
    public void textReadsBackUnderItsPasswordOnly() {
        AesEncryptor encryptor = new AesEncryptor();
        encryptor.initRandomSalt("master".toCharArray());
        byte[] data = encryptor.encrypt("Bank PIN 1234");

        assertEquals("Bank PIN 1234", decrypt("master", encryptor.getSalt(), encryptor.getVector(), data));
        assertNotEquals("Bank PIN 1234", decrypt("other", encryptor.getSalt(), encryptor.getVector(), data));
    }
}
