package DataFellows.TelteNo.mib;

/**
 * Thrown when a StringTable file is not in the StringTable format; the file is then not used.
 */
public class StringTableFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public StringTableFormatException(String message) {
        super(message);
    }
}
