package DataFellows.TelteNo.policy.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A restriction to a list of allowed values. Each choice item is an SnmpVar whose visible value
 * is the name shown for it.
 */
public class PolicyChoice extends PolicyRestriction {

    private static final long serialVersionUID = 1L;

    private final List<SnmpVar> choices;
    private final Map<String, SnmpVar> valueToChoiceItem;

    /**
     * @param choices the choice items in display order
     */
    public PolicyChoice(SnmpVar[] choices) {
        this.choices = Collections.unmodifiableList(Arrays.asList(choices.clone()));
        Map<String, SnmpVar> map = new LinkedHashMap<String, SnmpVar>();
        for (SnmpVar choice : choices) {
            if (!map.containsKey(choice.getValue())) {
                map.put(choice.getValue(), choice);
            }
        }
        this.valueToChoiceItem = Collections.unmodifiableMap(map);
    }

    /** @return the number of choices */
    public int size() {
        return choices.size();
    }

    /** @return the choice at the index, or null if there is none */
    public SnmpVar choiceAt(int index) {
        return index >= 0 && index < choices.size() ? choices.get(index) : null;
    }

    /** @return the choice items in display order */
    public Enumeration<SnmpVar> choices() {
        return Collections.enumeration(choices);
    }

    /** @return a read-only map from each choice value to its item, in display order */
    public Map<String, SnmpVar> getValueToChoiceItemMap() {
        return valueToChoiceItem;
    }

    @Override
    public boolean isAcceptable(SnmpVar var) {
        return var != null && valueToChoiceItem.containsKey(var.getValue());
    }

    @Override
    public String toString() {
        return choices.toString();
    }
}
