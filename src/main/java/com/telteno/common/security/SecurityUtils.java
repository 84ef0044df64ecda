package com.telteno.common.security;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Key helpers: loading public keys, checking that two keys form a pair, clearing passphrases.
 */
public final class SecurityUtils {

    /**
     * Signature algorithms of the keys, with the JCA names of the key type and of the signature.
     */
    public enum SignatureAlgorithm {
        DSA("DSA", "SHA256withDSA");

        private final String keyAlgorithm;
        private final String signatureAlgorithm;

        SignatureAlgorithm(final String keyAlgorithm, final String signatureAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
            this.signatureAlgorithm = signatureAlgorithm;
        }
    }

    private SecurityUtils() {
    }

    /**
     * Overwrites the passphrase characters with zeros; null is ignored.
     */
    public static void cleanPassphrase(final char[] passphrase) {
        if (passphrase != null) {
            Arrays.fill(passphrase, '\0');
        }
    }

    /**
     * Reads a public key of the given algorithm from a file holding its X.509 (DER) encoding, as
     * written from {@link PublicKey#getEncoded()}.
     *
     * @throws KeyLoadingException if the file cannot be read or holds no such key
     */
    public static PublicKey loadPublicKey(final SignatureAlgorithm algorithm, final File file)
        throws KeyLoadingException {
        try {
            final byte[] encoded = Files.readAllBytes(file.toPath());
            return KeyFactory.getInstance(algorithm.keyAlgorithm).generatePublic(new X509EncodedKeySpec(encoded));
        } catch (IOException ex) {
            throw createKeyLoadingException(ex);
        } catch (GeneralSecurityException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    /**
     * Wraps the cause of a failed key loading.
     */
    public static KeyLoadingException createKeyLoadingException(final Throwable cause) {
        return new KeyLoadingException("Cannot load the key: " + cause, cause);
    }

    /**
     * True when the private key belongs to the public key: data signed with the private key verifies
     * with the public key.
     */
    public static boolean keysMatch(final PublicKey publicKey, final PrivateKey privateKey) {
        final SignatureAlgorithm algorithm = forKeyAlgorithm(publicKey.getAlgorithm());
        if (algorithm == null || !algorithm.keyAlgorithm.equals(privateKey.getAlgorithm())) {
            return false;
        }
        try {
            final byte[] data = new byte[64];
            new SecureRandom().nextBytes(data);
            final Signature signer = Signature.getInstance(algorithm.signatureAlgorithm);
            signer.initSign(privateKey);
            signer.update(data);
            final byte[] signature = signer.sign();
            final Signature verifier = Signature.getInstance(algorithm.signatureAlgorithm);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    private static SignatureAlgorithm forKeyAlgorithm(final String keyAlgorithm) {
        for (SignatureAlgorithm algorithm : SignatureAlgorithm.values()) {
            if (algorithm.keyAlgorithm.equals(keyAlgorithm)) {
                return algorithm;
            }
        }
        return null;
    }
}
