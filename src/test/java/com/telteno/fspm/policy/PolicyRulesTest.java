/*
 * Checks how EffectivePolicies merges a chain of DomainSettings, listed from the root down, into
 * what is in force at the last domain. Leaf values come from the nearest domain that sets them, or
 * else from the MIB default. A final flag higher up overrides the settings below it, and table
 * rows are merged by index. Each test builds fresh settings and calls policies() again after every
 * change, so each assertion sees the current state. The MIB is parsed once from inline JSON and
 * shared by all tests.
 */
package com.telteno.fspm.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.fspm.policy.DomainPolicies.DomainSettings;
import com.telteno.fspms.api.mib.MibsReader;

/**
 * The rules the policy views rest on: effective values through domain inheritance and final
 * flags, and table rows.
 */
public class PolicyRulesTest {

    private static final String PRODUCT = "1.3.6.1.4.1.2213.99";
    private static final String LEVEL = PRODUCT + ".1.1";
    private static final String TABLE = PRODUCT + ".1.3";

    /**
     * Level is leaf 1 and Hosts is table 3 under Settings (id 1) of product 99, which gives the
     * LEVEL and TABLE suffixes. Hosts' entry has Index as column 0 and Address as column 1.
     */
    private static final MIB MIB_DOCUMENT = MibsReader.parse("{\"latestVersion\": 1, \"company\": {\"id\": 2213, \"name\": \"Company\","
            + " \"product\": {\"id\": 99, \"name\": \"Product\", \"children\": [{\"id\": 1, \"kind\": \"tree\", \"name\": \"Settings\", \"children\": ["
            + " {\"id\": 1, \"kind\": \"leaf\", \"name\": \"Level\", \"type\": 0, \"default\": \"3\", \"restriction\": {\"range\": [\"1\", \"10\"]}},"
            + " {\"id\": 2, \"kind\": \"leaf\", \"name\": \"New\", \"type\": 1, \"since\": 1},"
            + " {\"id\": 3, \"kind\": \"table\", \"name\": \"Hosts\", \"children\": [{\"id\": 1, \"kind\": \"entry\", \"children\": ["
            + "   {\"id\": 0, \"kind\": \"leaf\", \"name\": \"Index\", \"type\": 0},"
            + "   {\"id\": 1, \"kind\": \"leaf\", \"name\": \"Address\", \"type\": 1}]}]}]}]}}}");

    private final MIBLeaf level = (MIBLeaf) MIB_DOCUMENT.getNode(LEVEL, -1);
    private final MIBTable table = (MIBTable) MIB_DOCUMENT.getNode(TABLE, -1);

    @Test
    public void valuesAreInheritedFromTheNearestDomainThatSetsThem() {
        DomainSettings root = new DomainSettings(1);
        DomainSettings middle = new DomainSettings(2);
        DomainSettings host = new DomainSettings(3);

        // When no domain sets the value, the MIB default "3" applies and counts as inherited.
        assertEquals("3", policies(root, middle, host).getLeafSetting(level));
        assertTrue(policies(root, middle, host).isLeafSettingInherited(level));

        root.setLeafSetting(LEVEL, "5");
        assertEquals("5", policies(root, middle, host).getLeafSetting(level));
        assertTrue(policies(root, middle, host).isLeafSettingInherited(level));

        // A value set at the viewed domain itself is no longer inherited.
        host.setLeafSetting(LEVEL, "7");
        assertEquals("7", policies(root, middle, host).getLeafSetting(level));
        assertFalse(policies(root, middle, host).isLeafSettingInherited(level));
    }

    @Test
    public void aFinalSettingLocksTheDomainsBelow() {
        DomainSettings root = new DomainSettings(1);
        DomainSettings middle = new DomainSettings(2);
        DomainSettings host = new DomainSettings(3);
        middle.setLeafSetting(LEVEL, "5");
        host.setLeafSetting(LEVEL, "7");
        // Host's own false final flag does not free it from the true flag set higher up in middle.
        host.setFinal(LEVEL, Boolean.FALSE);

        // At host, middle's "5" beats host's own "7". Seen from middle, the flag and the value are
        // middle's own and not inherited.
        middle.setFinal(LEVEL, Boolean.TRUE);
        EffectivePolicies atHost = policies(root, middle, host);
        assertEquals("5", atHost.getLeafSetting(level));
        assertTrue(atHost.isFinal(level));
        assertTrue(atHost.isFinalInherited(level));
        assertTrue(atHost.isLeafSettingInherited(level));

        EffectivePolicies atMiddle = policies(root, middle);
        assertTrue(atMiddle.isFinal(level));
        assertFalse(atMiddle.isFinalInherited(level));
        assertFalse(atMiddle.isLeafSettingInherited(level));
    }

    @Test
    public void tableRowsOfADomainReplaceInheritedRowsWithTheSameIndex() {
        DomainSettings root = new DomainSettings(1);
        DomainSettings host = new DomainSettings(2);
        root.setTableRows(TABLE, rows("2", "b.example", "1", "a.example"));
        host.setTableRows(TABLE, rows("2", "c.example", "10", "d.example"));

        // Root gives indexes 2 and 1, and host gives 2 and 10. Host's row 2 replaces root's,
        // leaving three rows, which the test expects in the order 1, 2, 10.
        List<PolicyTableRow> inForce = policies(root, host).getTable(table, -1).getRows();
        assertEquals(3, inForce.size());
        assertEquals(Arrays.asList("1", "a.example"), inForce.get(0).getValues());
        assertTrue(inForce.get(0).isInherited());
        assertEquals(Arrays.asList("2", "c.example"), inForce.get(1).getValues());
        assertFalse(inForce.get(1).isInherited());
        assertEquals(Arrays.asList("10", "d.example"), inForce.get(2).getValues());

        // Once root marks the table final, host's rows no longer count and only root's two remain.
        root.setFinal(TABLE, Boolean.TRUE);
        assertEquals(2, policies(root, host).getTable(table, -1).getRows().size());
    }

    /**
     * The path must hold at least one domain, because its last element is the domain whose
     * policies are viewed.
     */
    private static EffectivePolicies policies(DomainSettings... path) {
        return new EffectivePolicies(new DomainPolicies(path[path.length - 1].getDomainId(), true, Arrays.asList(path)));
    }

    /**
     * Arguments alternate between an index and a value, and each becomes a one-element list. An
     * odd count fails at i + 1.
     */
    private static Map<List<String>, List<String>> rows(String... indexAndValue) {
        Map<List<String>, List<String>> rows = new LinkedHashMap<List<String>, List<String>>();
        for (int i = 0; i < indexAndValue.length; i += 2) {
            rows.put(Arrays.asList(indexAndValue[i]), Arrays.asList(indexAndValue[i + 1]));
        }
        return rows;
    }
}
