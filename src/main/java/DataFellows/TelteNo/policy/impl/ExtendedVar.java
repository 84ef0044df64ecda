package DataFellows.TelteNo.policy.impl;

import java.io.Serializable;

/**
 * A structured value made of other values, such as a status table or one of its rows.
 */
public abstract class ExtendedVar implements Serializable {

    private static final long serialVersionUID = 1L;

    /** @return the number of parts (rows of a table, fields of a row) */
    public abstract int size();
}
