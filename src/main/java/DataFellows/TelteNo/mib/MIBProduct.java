package DataFellows.TelteNo.mib;

/**
 * The product node of a MIB. Its children are, by id: 1 settings, 2 statistics (status) and
 * 3 operations; a MIBTrapRoot child holds the product's traps.
 */
public class MIBProduct extends MIBTree {

    private static final long serialVersionUID = 1L;

    private String[] productPreloadedClasses;

    public MIBProduct(long id, String name) {
        super(id, name);
    }

    /**
     * @return the OID below the enterprises node, e.g. "2213.11" for 1.3.6.1.4.1.2213.11; the
     *         base name of the product's StringTable files
     */
    public String getShortOid() {
        String oid = getOid();
        String prefix = ENTERPRISES_OID + ".";
        return oid.startsWith(prefix) ? oid.substring(prefix.length()) : oid;
    }

    /** @return the class names of the extensions to preload for the product, or null */
    public String[] getProductPreloadedClasses() {
        return productPreloadedClasses != null ? productPreloadedClasses.clone() : null;
    }

    public void setProductPreloadedClasses(String[] classNames) {
        this.productPreloadedClasses = classNames != null ? classNames.clone() : null;
    }

    /** @return the node holding the product's traps, or null */
    public MIBTrapRoot getTrapRoot() {
        for (MIBNode child : getAllChildren()) {
            if (child instanceof MIBTrapRoot) {
                return (MIBTrapRoot) child;
            }
        }
        return null;
    }
}
