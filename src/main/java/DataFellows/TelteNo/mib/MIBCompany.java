package DataFellows.TelteNo.mib;

/**
 * The company node at the top of a MIB, directly under MIBNode.ENTERPRISES_OID. It holds the one
 * product node of the MIB.
 */
public class MIBCompany extends MIBTree {

    private static final long serialVersionUID = 1L;

    public MIBCompany(long id, String name) {
        super(id, name);
    }

    /** @return the product node of the MIB (the first product child), or null */
    public MIBProduct getProduct() {
        for (MIBNode child : getAllChildren()) {
            if (child instanceof MIBProduct) {
                return (MIBProduct) child;
            }
        }
        return null;
    }
}
