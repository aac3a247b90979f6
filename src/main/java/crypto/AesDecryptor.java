package crypto;

import kotlin.jvm.internal.Intrinsics;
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

    public final synchronized void decryptStream(FileInputStream inputStream, FileOutputStream outputStream) {
        try {
            byte[] challengeBytes = new byte[1024];
            try{
                CipherInputStream cipherInputStream = new CipherInputStream(inputStream, this.decryptCipher);
                int challengeBytesLen = cipherInputStream.read(challengeBytes);
                while(challengeBytesLen > 0){
                    outputStream.write(challengeBytes, 0, challengeBytesLen);
                    challengeBytesLen = cipherInputStream.read(challengeBytes);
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
            Intrinsics.checkNotNullParameter(encData, "encData");
            byte[] decrypted = this.decryptCipher.doFinal(encData);
            Intrinsics.checkNotNullExpressionValue(decrypted, "decryptAlg.doFinal(encData)");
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
            Intrinsics.checkNotNullExpressionValue(factory, "getInstance(\"PBKDF2WithHmacSHA1And8bit\")");
            SecretKey key = factory.generateSecret(keySpec);
            Intrinsics.checkNotNullExpressionValue(key, "keyFactory.generateSecret(keySpec)");
            this.secretKey = key;
            try {
                this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
                Intrinsics.checkNotNullExpressionValue(this.decryptCipher, "getInstance(CIPHERALG, \"BC\")");
            } catch (NoSuchProviderException ex) {
                this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                Intrinsics.checkNotNullExpressionValue(this.decryptCipher, "getInstance(CIPHERALG)");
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
