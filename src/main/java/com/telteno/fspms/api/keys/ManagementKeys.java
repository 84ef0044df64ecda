package com.telteno.fspms.api.keys;

import java.security.KeyPair;
import java.security.PrivateKey;

/**
 * Remote interface of the management server that keeps the management key pair, the DSA key pair
 * with which policies are signed.
 */
public interface ManagementKeys {

    /**
     * @return the private key of the pair
     */
    PrivateKey getPrivateKey();

    /**
     * @return the public key of the pair in its X.509 encoding (the content of a public key file)
     */
    byte[] getPublicKey();

    /**
     * Replaces the key pair in use.
     */
    void setKeyPair(KeyPair keyPair);
}
