package DataFellows.TelteNo.Administrator;

/**
 * Thrown when a passphrase does not open a passphrase-protected private key.
 */
public class InvalidPassphraseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPassphraseException(String message) {
        super(message);
    }
}
