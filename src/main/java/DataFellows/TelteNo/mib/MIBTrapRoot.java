package DataFellows.TelteNo.mib;

/**
 * The subtree of a product that holds its traps (MIBTrap children).
 */
public class MIBTrapRoot extends MIBTree {

    private static final long serialVersionUID = 1L;

    public MIBTrapRoot(long id, String name) {
        super(id, name);
    }
}
