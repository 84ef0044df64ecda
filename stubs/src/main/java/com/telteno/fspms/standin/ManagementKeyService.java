/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.common.security.SecurityUtils;
import com.telteno.fspms.api.keys.ManagementKeys;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The management key pair (ManagementKeys): a DSA key pair, made when the stand-in starts, with
 * which it signs the policy files (SHA256withDSA).
 */
final class ManagementKeyService implements ManagementKeys {

    static final String KEY_ALGORITHM = "DSA";
    static final String SIGNATURE_ALGORITHM = "SHA256withDSA";
    private static final int KEY_SIZE = 2048;

    private final Object lock;
    private KeyPair keyPair;

    ManagementKeyService(Object lock) {
        this.lock = lock;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot make the management key pair", e);
        }
    }

    public PrivateKey getPrivateKey() {
        synchronized (lock) {
            return keyPair.getPrivate();
        }
    }

    public byte[] getPublicKey() {
        synchronized (lock) {
            return keyPair.getPublic().getEncoded();
        }
    }

    /**
     * @throws IllegalArgumentException if the keys are not DSA keys or do not belong together
     */
    public void setKeyPair(KeyPair newKeyPair) {
        if (newKeyPair == null || newKeyPair.getPublic() == null || newKeyPair.getPrivate() == null
            || !KEY_ALGORITHM.equals(newKeyPair.getPublic().getAlgorithm())
            || !KEY_ALGORITHM.equals(newKeyPair.getPrivate().getAlgorithm())) {
            throw new IllegalArgumentException("The management keys must be a DSA key pair");
        }
        if (!SecurityUtils.keysMatch(newKeyPair.getPublic(), newKeyPair.getPrivate())) {
            throw new IllegalArgumentException("The public key does not belong to the private key");
        }
        synchronized (lock) {
            keyPair = newKeyPair;
        }
    }

    /**
     * @return the signature of the data made with the private key of the pair in use
     */
    byte[] sign(byte[] data) {
        try {
            return sign(getPrivateKey(), data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign with the management key", e);
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
