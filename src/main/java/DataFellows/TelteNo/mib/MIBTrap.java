package DataFellows.TelteNo.mib;

/**
 * A trap (alert) a product can send. Its id is the trap number; its message may refer to the
 * trap's parameters as {0}, {1}, ...
 */
public class MIBTrap extends MIBNode {

    private static final long serialVersionUID = 1L;

    private String message;

    public MIBTrap(long trapNo, String name, String message) {
        super(trapNo, name);
        this.message = message;
    }

    /** @return the trap number */
    public long getTrapNo() {
        return getId();
    }

    /** @return the message template, or null */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** @return the message with the parameters filled in */
    public String getMessage(String[] params) {
        return parametrizeMessage(message, params);
    }

    /**
     * Replaces each {i} in the message by params[i]. A placeholder without a parameter stays as
     * it is; other text, quotes included, is copied unchanged.
     *
     * @return the filled-in message, or null if the message is null
     */
    public static String parametrizeMessage(String message, String[] params) {
        return fill(message, params, null);
    }

    /**
     * Like parametrizeMessage(message, params), but a placeholder without a parameter gets
     * defaultParam.
     */
    public static String parametrizeMessage(String message, String[] params, String defaultParam) {
        return fill(message, params, defaultParam);
    }

    private static String fill(String message, String[] params, String defaultParam) {
        if (message == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(message.length());
        int i = 0;
        while (i < message.length()) {
            char c = message.charAt(i);
            int close = c == '{' ? message.indexOf('}', i + 1) : -1;
            if (close > i + 1 && isDigits(message, i + 1, close)) {
                int index = Integer.parseInt(message.substring(i + 1, close));
                if (params != null && index < params.length) {
                    sb.append(params[index]);
                } else if (defaultParam != null) {
                    sb.append(defaultParam);
                } else {
                    sb.append(message, i, close + 1);
                }
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isDigits(String s, int from, int to) {
        if (to - from > 9) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
