package DataFellows.TelteNo.mib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A MIB node with children. Every lookup takes a MIB version and sees only the children that
 * exist in that version, in their MIB order.
 */
public class MIBTree extends MIBNode {

    private static final long serialVersionUID = 1L;

    private final List<MIBNode> children = new ArrayList<MIBNode>();
    /** The children of each version asked for, built on first use. */
    private transient volatile Map<Integer, List<MIBNode>> childrenByVersion;

    public MIBTree(long id, String name) {
        super(id, name);
    }

    /** Appends a child node. */
    public void addChild(MIBNode child) {
        children.add(child);
        child.setParent(this);
        childrenByVersion = null;
    }

    @Override
    void resetOid() {
        super.resetOid();
        for (MIBNode child : children) {
            child.resetOid();
        }
    }

    /** @return every child of every version */
    List<MIBNode> getAllChildren() {
        return children;
    }

    private List<MIBNode> getChildList(int version) {
        if (version < 0 && getMib() != null) {
            version = getMib().getLatestVersion();
        }
        Map<Integer, List<MIBNode>> cache = childrenByVersion;
        if (cache == null) {
            cache = new ConcurrentHashMap<Integer, List<MIBNode>>();
            childrenByVersion = cache;
        }
        List<MIBNode> list = cache.get(version);
        if (list == null) {
            list = new ArrayList<MIBNode>(children.size());
            for (MIBNode child : children) {
                if (child.isInVersion(version)) {
                    list.add(child);
                }
            }
            list = Collections.unmodifiableList(list);
            cache.put(version, list);
        }
        return list;
    }

    /** @return the children present in the version, in order */
    public Enumeration<MIBNode> getChildren(int version) {
        return Collections.enumeration(getChildList(version));
    }

    /** @return the child with the id in the version, or null */
    public MIBNode getChild(long id, int version) {
        for (MIBNode child : children) {
            if (child.getId() == id && child.isInVersion(version)) {
                return child;
            }
        }
        return null;
    }

    /** @return the child at the position among the children of the version, or null */
    public MIBNode getChildAt(int index, int version) {
        List<MIBNode> list = getChildList(version);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** @return the number of children in the version */
    public int getChildrenNumber(int version) {
        return getChildList(version).size();
    }

    /** @return the position of the child among the children of the version, or -1 */
    public int indexOf(MIBNode node, int version) {
        return getChildList(version).indexOf(node);
    }

    /** @return the position of the child with the id among the children of the version, or -1 */
    public int indexOf(long id, int version) {
        List<MIBNode> list = getChildList(version);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
