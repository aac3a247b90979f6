package crypto;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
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

    public final void encryptStream(FileInputStream inputStream, FileOutputStream outputStream) throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] challengeBytes = new byte[1024];
        try {
            for(int readLen = inputStream.read(challengeBytes); readLen > 0; readLen = inputStream.read(challengeBytes)) {
                byte[] encBytes = this.getEncryptCipher().update(challengeBytes, 0, readLen);
                if (encBytes != null) {
                    outputStream.write(encBytes);
                }
            }
            byte[] encBuffer = this.getEncryptCipher().doFinal();
            Intrinsics.checkNotNull(encBuffer);
            outputStream.write(encBuffer);
        } finally {
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
    }

    public final byte[] encrypt(String strData) {
        try {
            Intrinsics.checkNotNullParameter(strData, "strData");
            Cipher cipher = this.getEncryptCipher();
            byte[] bytes = strData.getBytes(Charsets.UTF_16BE);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            byte[] doFinal = cipher.doFinal(bytes);
            Intrinsics.checkNotNullExpressionValue(doFinal, "encryptAlg.doFinal(strDa…Array(Charsets.UTF_16BE))");
            return doFinal;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void initRandomSalt(char[] pwd) {
        try {
            SecureRandom secRandom = new SecureRandom();
            this.salt = new byte[32];
            secRandom.nextBytes(getSalt());
            PBEKeySpec keySpec = new PBEKeySpec(pwd, getSalt(), 1511, 256);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            Intrinsics.checkNotNullExpressionValue(keyFactory, "{\n                Secret…A1And8bit\")\n            }");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Intrinsics.checkNotNullExpressionValue(key, "keyFactory.generateSecret(keySpec)");
            this.secretKey = key;
            Cipher cipher_;
            try {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
                Intrinsics.checkNotNullExpressionValue(instance, "{\n            Cipher.get…IPHERALG, \"BC\")\n        }");
                cipher_ = instance;
            } catch (NoSuchProviderException ex) {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
                Intrinsics.checkNotNullExpressionValue(instance, "{\n            Cipher.get…ance(CIPHERALG)\n        }");
                cipher_ = instance;
            }
            encryptCipher = cipher_;
            Cipher cipher = getEncryptCipher();
            Key currentKey = this.secretKey;
            if (currentKey == null) {
                Intrinsics.throwUninitializedPropertyAccessException("key");
                throw null;
            } else {
                byte[] encoded = currentKey.getEncoded();
                cipher.init(1, (Key) (new SecretKeySpec(encoded, "AES")));
            }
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
            Intrinsics.checkNotNullExpressionValue(keyFactory, "{\n                Secret…A1And8bit\")\n            }");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Intrinsics.checkNotNullExpressionValue(key, "keyFactory.generateSecret(keySpec)");
            secretKey = key;

            Cipher selectedCipher;
            try {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
                Intrinsics.checkNotNullExpressionValue(instance, "{\n            Cipher.get…IPHERALG, \"BC\")\n        }");
                selectedCipher = instance;
            } catch (NoSuchProviderException ex) {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
                Intrinsics.checkNotNullExpressionValue(instance, "{\n            Cipher.get…ance(CIPHERALG)\n        }");
                selectedCipher = instance;
            }
            this.encryptCipher = selectedCipher;
            Cipher cipher = getEncryptCipher();
            Key currentKey = this.secretKey;
            if (currentKey == null) {
                Intrinsics.throwUninitializedPropertyAccessException("key");
                throw null;
            } else {
                byte[] encoded = currentKey.getEncoded();
                cipher.init(1, (Key) (new SecretKeySpec(encoded, "AES")), new IvParameterSpec(ivBytes));
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final Cipher getEncryptCipher() {
        Cipher cipher = this.encryptCipher;
        if (cipher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("encryptAlg");
            throw null;
        } else {
            return cipher;
        }
    }

    public final byte[] getVector() {
        byte[] iv = getEncryptCipher().getIV();
        Intrinsics.checkNotNullExpressionValue(iv, "encryptAlg.iv");
        return iv;
    }

    public final byte[] getSalt() {
        byte[] bytes = this.salt;
        if (bytes == null) {
            Intrinsics.throwUninitializedPropertyAccessException("salt");
            throw null;
        } else {
            return bytes;
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
