package DataFellows.TelteNo.Administrator;

import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A private key protected by a passphrase, as stored in a key file. The file is a text file of
 * "name=value" lines: format (1), keyAlgorithm (e.g. DSA), iterations, salt, iv and data (Base64).
 * The PKCS#8 encoding of the key is encrypted with AES-256 in GCM mode under a key derived from
 * the passphrase with PBKDF2WithHmacSHA256, so a wrong passphrase is detected.
 */
public final class EncryptedPrivateKey {

    private static final String FORMAT = "1";
    private static final String KDF = "PBKDF2WithHmacSHA256";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int ITERATIONS = 100000;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final Properties contents;

    private EncryptedPrivateKey(Properties contents) {
        this.contents = contents;
    }

    /**
     * Thrown when a key file is not in the format of a passphrase-protected private key.
     */
    public static class InvalidFormatException extends Exception {

        private static final long serialVersionUID = 1L;

        public InvalidFormatException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Encrypts the key with the passphrase and writes it to the file.
     *
     * @throws IOException if the file cannot be written
     */
    public static void storeEncryptedPrivateKey(PrivateKey privateKey, char[] passphrase, File file)
            throws IOException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] encoded = privateKey.getEncoded();
        byte[] data;
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, passphrase, salt, ITERATIONS, iv);
            data = cipher.doFinal(encoded);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the private key", e);
        } finally {
            Arrays.fill(encoded, (byte) 0);
        }
        Base64.Encoder base64 = Base64.getEncoder();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.US_ASCII);
        try {
            out.write("format=" + FORMAT + "\n");
            out.write("keyAlgorithm=" + privateKey.getAlgorithm() + "\n");
            out.write("iterations=" + ITERATIONS + "\n");
            out.write("salt=" + base64.encodeToString(salt) + "\n");
            out.write("iv=" + base64.encodeToString(iv) + "\n");
            out.write("data=" + base64.encodeToString(data) + "\n");
        } finally {
            out.close();
        }
    }

    /**
     * Reads a key file. Its format is checked only when the key is decrypted.
     *
     * @throws KeyLoadingException if the file cannot be read
     */
    public static EncryptedPrivateKey loadEncryptedPrivateKey(File file) throws KeyLoadingException {
        Properties contents = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                contents.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw SecurityUtils.createKeyLoadingException(e);
        } catch (IllegalArgumentException e) {
            // Properties.load rejects malformed escapes; the format check then reports the file.
            contents.clear();
        }
        return new EncryptedPrivateKey(contents);
    }

    /**
     * Decrypts the key with the passphrase.
     *
     * @throws InvalidFormatException if the file was not a passphrase-protected private key
     * @throws InvalidPassphraseException if the passphrase is wrong
     */
    public PrivateKey getPrivateKey(char[] passphrase) throws InvalidFormatException, InvalidPassphraseException {
        String algorithm;
        int iterations;
        byte[] salt;
        byte[] iv;
        byte[] data;
        try {
            if (!FORMAT.equals(contents.getProperty("format"))) {
                throw new IllegalArgumentException("unknown format " + contents.getProperty("format"));
            }
            algorithm = required("keyAlgorithm");
            iterations = Integer.parseInt(required("iterations"));
            Base64.Decoder base64 = Base64.getDecoder();
            salt = base64.decode(required("salt"));
            iv = base64.decode(required("iv"));
            data = base64.decode(required("data"));
            if (iterations <= 0 || salt.length == 0 || iv.length == 0) {
                throw new IllegalArgumentException("bad parameters");
            }
        } catch (IllegalArgumentException e) {
            throw new InvalidFormatException("Not a passphrase-protected private key: " + e.getMessage(), e);
        }

        byte[] encoded;
        try {
            encoded = createCipher(Cipher.DECRYPT_MODE, passphrase, salt, iterations, iv).doFinal(data);
        } catch (AEADBadTagException e) {
            throw new InvalidPassphraseException("The passphrase does not open the private key");
        } catch (GeneralSecurityException e) {
            throw new InvalidFormatException("Cannot decrypt the private key: " + e.getMessage(), e);
        }
        try {
            return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new InvalidFormatException("Cannot decode the private key: " + e.getMessage(), e);
        } finally {
            Arrays.fill(encoded, (byte) 0);
        }
    }

    private String required(String name) {
        String value = contents.getProperty(name);
        if (value == null) {
            throw new IllegalArgumentException("no " + name);
        }
        return value.trim();
    }

    private static Cipher createCipher(int mode, char[] passphrase, byte[] salt, int iterations, byte[] iv)
            throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(passphrase, salt, iterations, KEY_BITS);
        byte[] keyBytes = null;
        try {
            keyBytes = SecretKeyFactory.getInstance(KDF).generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            return cipher;
        } finally {
            spec.clearPassword();
            if (keyBytes != null) {
                Arrays.fill(keyBytes, (byte) 0);
            }
        }
    }
}
