package DataFellows.TelteNo.mib;

/**
 * The entry node of a table: its children are the column leaves, in column order.
 */
public class MIBTableEntry extends MIBTree {

    private static final long serialVersionUID = 1L;

    public MIBTableEntry(long id, String name) {
        super(id, name);
    }

    /** @return the table holding this entry */
    @Override
    public MIBTable getParent() {
        return (MIBTable) super.getParent();
    }
}
