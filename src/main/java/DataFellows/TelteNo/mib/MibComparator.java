package DataFellows.TelteNo.mib;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders MIBs by company id, then product id, then newest (highest latest version) first.
 */
public final class MibComparator implements Comparator<MIB>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final MibComparator INSTANCE = new MibComparator();

    private MibComparator() {
    }

    /** @return the comparator */
    public static Comparator<MIB> mibComparator() {
        return INSTANCE;
    }

    public int compare(MIB a, MIB b) {
        int c = Long.compare(a.getCompany().getId(), b.getCompany().getId());
        if (c == 0) {
            c = Long.compare(a.getCompany().getProduct().getId(), b.getCompany().getProduct().getId());
        }
        if (c == 0) {
            c = Integer.compare(b.getLatestVersion(), a.getLatestVersion());
        }
        return c;
    }
}
