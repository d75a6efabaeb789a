package com.garderen.shared.security.notary;

import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.services.Base64;

/**
 * Represents a 'nonce' or Number Once.
 * <p/>
 * A nonce is considered to be a given value that may only be used once.
 */
public class Nonce {

    private byte[] decodedNonce = null;
    private String nonce = null;

    public Nonce(byte[] decodedNonce) {
        // An empty or null nonce is rejected, so getNonce never returns null.
        if (decodedNonce == null || decodedNonce.length == 0) {
            throw new IllegalArgumentException(Messages.getMessage(
                    "8",
                    "Nonce"));
        }
        this.decodedNonce = decodedNonce;
        // The Base64 form is computed once here; the stored byte array is shared with the caller,
        // not copied.
        this.nonce = Base64.encode(decodedNonce);
    }

    public byte[] getDecodedNonce() {
        return decodedNonce;
    }

    public String getNonce() {
        return nonce;
    }
}
