/*
 * Turns a textual host-property definition into an ItemProperty<Host> and reports which OIDs that
 * definition needs cached. The outer class holds an ordered list of sub-factories, each owning a
 * regular expression. Both public operations offer the string to each sub-factory in turn, and one
 * that does not fully match throws UnknownHostPropertyException so the next is tried.
 * Multi-product sub-factories first validate the whole string, then scan it entry by entry to
 * build an insertion-ordered map from product OID to a parsed parameter. Non-static sub-factories
 * share the outer fspmc and guiModeDefinition, and the latter turns resource ids into display
 * strings.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.Oid;
import com.telteno.common.util.StringToOidConverter;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.hostproperty.status.BigIntegerStatusValueHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.CalcAndStatusTimesDeltaHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.CalcAndStatusTimesDeltaHostProperty.DeltaDefinition;
import com.telteno.fspmc.ui.av.hostproperty.status.HotfixesHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.InstallationStatusHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.InstalledVersionHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.PolicyInForceHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.PolicyInForceHostProperty.PolicyInForceParams;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusValueHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusValuesSumHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.StringValueHostProperty;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostPropertyFactoryImpl implements HostPropertyFactory {
    /**
     * Matches "domain-prop-id : <id>" and captures the id as group 1; whitespace around the tokens
     * is optional.
     */
    private static final String DOMAIN_PROP_PATTERN = "\\s*domain-prop-id\\s*:\\s*(\\S+)\\s*";
    /**
     * Matches "domain-prop-eq-status : <propId> = <oid> ? <res> : <res>". Group 1 is the property
     * id, group 2 the OID, and groups 3 and 4 the resource ids after '?' and ':'. Each "oid"
     * placeholder is replaced by Oid.OID_PATTERN, and quoteReplacement stops any '$' or '\' in
     * that pattern from being read as replacement syntax. These group numbers hold only while the
     * inserted pattern adds no capturing groups of its own.
     */
    private static final String DOMAIN_PROP_EQ_STATUS_PATTERN = "\\s*domain-prop-eq-status\\s*:\\s*(\\S+)\\s*=\\s*(oid)\\s*\\?\\s*(\\S+)\\s*:\\s*(\\S+)\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    /**
     * Matches one "<productOid> : <valueOid>" entry, with group 1 the product OID and group 2 the
     * value OID, which is the two-group layout MultiProductHostPropertyFactory asserts.
     */
    protected static final String STATUS_VALUE_PATTERN = "\\s*(oid)\\s*:\\s*(oid)\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    /**
     * Matches one or more entries joined by ';', e.g. "<p1> : <v1> ; <p2> : <v2>". It only
     * validates the whole string, and the single-entry pattern then extracts the pairs. The other
     * *_LIST_PATTERN constants are built the same way.
     */
    protected static final String STATUS_VALUE_LIST_PATTERN = "product(?:;product)*".replaceAll("product", Matcher.quoteReplacement(STATUS_VALUE_PATTERN));
    /**
     * Value OIDs that match this select HotfixesHostProperty instead of StatusValueHostProperty;
     * the two \d+ positions accept any number.
     */
    private static final String HOTFIXES_OID_PATTERN = "1\\.3\\.6\\.1\\.4\\.1\\.\\d+\\.\\d+\\.2\\.9\\.10";
    /**
     * Matches "<productOid> : '<resourceId>'", with group 2 the text between the quotes, which
     * cannot itself contain a quote.
     */
    private static final String STRING_VALUE_PATTERN = "\\s*(oid)\\s*:\\s*'([^']+)'\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    private static final String STRING_VALUE_LIST_PATTERN = "product(?:;product)*".replaceAll("product", Matcher.quoteReplacement(STRING_VALUE_PATTERN));
    /**
     * Matches a lone "'<resourceId>'", with group 1 the text inside the quotes.
     */
    private static final String LITERAL_STRING_PATTERN = "\\s*'([^']+)'\\s*";
    /**
     * Matches "<productOid> : <name> - <oid>", where group 2 keeps the whole "name - oid" text for
     * createParam to split. The dash must be preceded by whitespace, so hyphens inside the [\w-]+
     * name stay part of the name.
     */
    private static final String STATUS_TIMES_DELTA_PATTERN = "\\s*(oid)\\s*:\\s*([\\w-]+\\s+\\-\\s*oid)\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    private static final String STATUS_TIMES_DELTA_LIST_PATTERN = "product(?:;product)*".replaceAll("product", Matcher.quoteReplacement(STATUS_TIMES_DELTA_PATTERN));
    /**
     * Matches "<productOid> : <a> + <b> [+ ...]". The (?:\+ oid)+ part demands at least two
     * addends, and group 2 holds the whole sum.
     */
    private static final String STATUS_VALUES_SUM_PATTERN = "\\s*(oid)\\s*:\\s*(oid\\s*(?:\\+\\s*oid\\s*)+)\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    private static final String STATUS_VALUES_SUM_LIST_PATTERN = "product(?:;product)*".replaceAll("product", Matcher.quoteReplacement(STATUS_VALUES_SUM_PATTERN));
    /**
     * Decodes one policy-in-force parameter: "status <oid>" fills group 1, "best-guess-on-policy
     * <oid>" fills group 2, and "status <oid> | best-guess-on-policy <oid>" fills groups 3 and 4.
     * Because matches() needs the whole input, the first two alternatives fail on the combined
     * form and the engine backtracks to the third.
     */
    private static final String POLICY_IN_FORCE_PARAM = "status\\s*(oid)|best-guess-on-policy\\s*(oid)|status\\s*(oid)\\s*\\|\\s*best-guess-on-policy\\s*(oid)".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    /**
     * The combined "status ... | best-guess-on-policy ..." form is listed first so that find()
     * takes both OIDs of an entry, instead of stopping after "status <oid>" and leaving the rest
     * unparsed.
     */
    private static final String POLICY_IN_FORCE_PATTERN = "\\s*(oid)\\s*:\\s*((?:status\\s*oid\\s*\\|\\s*best-guess-on-policy\\s*oid)|(?:status\\s*oid)|(?:best-guess-on-policy\\s*oid))\\s*".replaceAll("oid", Matcher.quoteReplacement(Oid.OID_PATTERN.pattern()));
    /**
     * Requires the "policy-in-force :" prefix before the ';'-separated entries.
     */
    private static final String POLICY_IN_FORCE_LIST_PATTERN = "\\s*policy-in-force\\s*:\\s*product(?:;product)*".replaceAll("product", Matcher.quoteReplacement(POLICY_IN_FORCE_PATTERN));

    /**
     * Passed into every property created by the non-static sub-factories.
     */
    protected final FspmcApi fspmc;
    /**
     * Resolves resource ids written in definitions into display strings.
     */
    protected final GuiModeDefinition guiModeDefinition;

    /**
     * Order matters here: both public operations stop at the first factory whose pattern fully
     * matches, so an earlier factory wins when several patterns could match.
     */
    protected final List<HostPropertyFactory> factories = new ArrayList<HostPropertyFactory>();

    /**
     * Handles "<product> : <name> - <oid>" entries and produces one DeltaDefinition per product.
     */
    private final class CalcAndStatusTimesDeltaHostPropertyFactory extends MultiProductHostPropertyFactory<DeltaDefinition> {
        CalcAndStatusTimesDeltaHostPropertyFactory() {
            super(STATUS_TIMES_DELTA_LIST_PATTERN, STATUS_TIMES_DELTA_PATTERN);
        }

        @Override
        protected DeltaDefinition createParam(final String paramStr) {
            // Splits "calc-time - <oid>" into "calc-time" and "<oid>". The split needs whitespace
            // before the dash, so the hyphen inside "calc-time" is kept, and the assertion rejects
            // any other piece count.
            final String[] minuendAndSubtrahend = paramStr.split("\\s+-\\s*");
            AssertUtils.assertTrue(minuendAndSubtrahend.length == 2);
            return new DeltaDefinition(minuendAndSubtrahend[0].trim(),
                                   new Oid(minuendAndSubtrahend[1]));
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, DeltaDefinition> productOidToParam) {
            return new CalcAndStatusTimesDeltaHostProperty(fspmc, name, id, productOidToParam);
        }

        /**
         * MultiProductHostPropertyFactory.getCachedOids has already added the entry's product OID
         * before calling this.
         */
        @Override
        protected void getCachedOidsFromParam(final DeltaDefinition delta, final Collection<Oid> cachedOids) {
            // The second oid is cacheable - the first, calculated one, is not
            cachedOids.add(delta.getSubtrahendOid());
        }
    }

    /**
     * Handles "policy-in-force : <product> : status <oid> | best-guess-on-policy <oid> ; ..."
     * entries, where either part may be left out.
     */
    private final class PolicyInForceHostPropertyFactory extends MultiProductHostPropertyFactory<PolicyInForceParams> {
        PolicyInForceHostPropertyFactory() {
            super(POLICY_IN_FORCE_LIST_PATTERN, POLICY_IN_FORCE_PATTERN);
        }

        @Override
        protected PolicyInForceParams createParam(final String paramStr) {
            final Matcher matcher = Pattern.compile(POLICY_IN_FORCE_PARAM).matcher(paramStr);
            final boolean matches = matcher.matches();
            AssertUtils.assertTrue(matches);

            final Oid newOid;
            final Oid oldOid;
            // Exactly one alternative matched. Group 1 means status only, so the second OID stays
            // null. Group 2 means best-guess only, so the first stays null. Otherwise both come
            // from groups 3 and 4.
            if (matcher.group(1) != null) {
                newOid = new Oid(matcher.group(1));
                oldOid = null;
            } else if (matcher.group(2) != null) {
                newOid = null;
                oldOid = new Oid(matcher.group(2));
            } else {
                newOid = new Oid(matcher.group(3));
                oldOid = new Oid(matcher.group(4));
            }
            return new PolicyInForceParams(newOid, oldOid);
        }

        @Override
        protected void getCachedOidsFromParam(final PolicyInForceParams params, final Collection<Oid> cachedOids) {
            // Either OID may be null depending on which form was written, so each is added only
            // when present.
            if (params.getNewStatisticsOid() != null) {
                cachedOids.add(params.getNewStatisticsOid());
            }
            if (params.getOldSettingsOid() != null) {
                cachedOids.add(params.getOldSettingsOid());
            }
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, PolicyInForceParams> map) {
            return new PolicyInForceHostProperty(fspmc, name, id, map);
        }
    }

    /**
     * Handles "<product> : <a> + <b> + ..." entries, each parsed into the ordered list of addend
     * OIDs.
     */
    private final class StatusValuesSumHostPropertyFactory extends MultiProductHostPropertyFactory<List<Oid>> {
        StatusValuesSumHostPropertyFactory() {
            super(STATUS_VALUES_SUM_LIST_PATTERN, STATUS_VALUES_SUM_PATTERN);
        }

        @Override
        protected List<Oid> createParam(final String paramStr) {
            // For "<a> + <b> + <c>" this yields three OID strings in order. The split removes the
            // spaces around each '+', and trim removes trailing whitespace that group 2 can keep
            // after the last addend.
            final String[] addends = paramStr.split("\\s*\\+\\s*");
            final List<Oid> addendsList = new ArrayList<Oid>();
            for (String addend : addends) {
                addendsList.add(new Oid(addend.trim()));
            }
            return addendsList;
        }

        @Override
        protected void getCachedOidsFromParam(final List<Oid> oids, final Collection<Oid> cachedOids) {
            // Every addend OID is cached, along with the product OID the base class adds.
            cachedOids.addAll(oids);
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, List<Oid>> productOidToParam) {
            return new StatusValuesSumHostProperty(fspmc, name, id, productOidToParam);
        }
    }

    /**
     * Reads the same entries as StatusValueHostPropertyFactory behind a "version :" prefix.
     * Parsing and caching are inherited, and only the created property differs.
     */
    private final class InstalledVersionHostPropertyFactory extends StatusValueHostPropertyFactory {
        InstalledVersionHostPropertyFactory() {
            super("\\s*version\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN);
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, Oid> productOidToParam) {
            return new InstalledVersionHostProperty(fspmc, name, id, productOidToParam);
        }
    }

    /**
     * Reads the same entries as StatusValueHostPropertyFactory behind an "installed :" prefix,
     * differing only in the created property.
     */
    private final class InstallationStatusHostPropertyFactory extends StatusValueHostPropertyFactory {
        InstallationStatusHostPropertyFactory() {
            super("\\s*installed\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN);
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, Oid> productOidToParam) {
            return new InstallationStatusHostProperty(fspmc, name, id, productOidToParam);
        }
    }

    /**
     * Matches only the bare word "disconnected". It takes no OIDs and inherits the no-op
     * getCachedOids, so it caches nothing.
     */
    private final class ConnectionStatusHostPropertyFactory extends PatternBasedHostPropertyFactory {
        ConnectionStatusHostPropertyFactory() {
            super("\\s*disconnected\\s*");
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher) {
            return new ConnectionStatusHostProperty(fspmc, name, id);
        }
    }

    /**
     * Reads the same entries as StatusValueHostPropertyFactory behind a "big-integer :" prefix,
     * differing only in the created property.
     */
    private final class BigIntegerStatusValueHostPropertyFactory extends StatusValueHostPropertyFactory {
        BigIntegerStatusValueHostPropertyFactory() {
            super("\\s*big-integer\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN);
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, Oid> productOidToParam) {
            return new BigIntegerStatusValueHostProperty(fspmc, name, id, productOidToParam);
        }
    }

    //----------------------------------------------------------------------------
    // MAIN OPERATIONS

    public HostPropertyFactoryImpl(final FspmcApi fspmc, final GuiModeDefinition guiModeDefinition) {
        this.fspmc = fspmc;
        this.guiModeDefinition = guiModeDefinition;

        // The registration order here is the precedence order both public operations use.
        factories.add(new LiteralStringHostPropertyFactory());
        factories.add(new DomainPropertyHostPropertyFactory());
        factories.add(new StatusValueHostPropertyFactory());
        factories.add(new StringValueHostPropertyFactory());
        factories.add(new CalcAndStatusTimesDeltaHostPropertyFactory());
        factories.add(new StatusValuesSumHostPropertyFactory());
        factories.add(new PolicyInForceHostPropertyFactory());
        factories.add(new InstalledVersionHostPropertyFactory());
        factories.add(new InstallationStatusHostPropertyFactory());
        factories.add(new ConnectionStatusHostPropertyFactory());
        factories.add(new BigIntegerStatusValueHostPropertyFactory());
        factories.add(new DomainPropEqualStatusHostPropertyFactory());
    }

    /**
     * Returns the first factory's result. Only UnknownHostPropertyException moves on to the next
     * factory, so any other failure, such as an assertion while parsing a matched string,
     * propagates at once.
     */
    public final ItemProperty<Host> createHostProperty(final String name, final String id, final String params) {
        AssertUtils.checkParamIsNotNull(params);

        for (HostPropertyFactory factory : factories) {
            try {
                return factory.createHostProperty(name, id, params);
            } catch (UnknownHostPropertyException untried) {
                // Don't worry, try the next one...
            }
        }
        // Reached only when no registered pattern matches the whole string.
        throw new UnknownHostPropertyException("invalid parameters: " + '"' + params + '"');
    }

    /**
     * Appends the OIDs the definition needs to cachedOids, using the same first-match dispatch as
     * createHostProperty. The pattern-based factories check the match before appending, so a
     * rejected factory leaves the collection untouched.
     */
    public final void addCachedOids(final String params, final Collection<Oid> cachedOids) {
        AssertUtils.checkParamIsNotNull(params);
        AssertUtils.checkParamIsNotNull(cachedOids);

        for (HostPropertyFactory factory : factories) {
            try {
                factory.addCachedOids(params, cachedOids);
                return;
            } catch (UnknownHostPropertyException untried) {
                // Don't worry, try the next one...
            }
        }
        throw new UnknownHostPropertyException("invalid parameters: " + params);
    }


    //----------------------------------------------------------------------------
    // INNER CLASSES

    protected abstract static class PatternBasedHostPropertyFactory implements HostPropertyFactory {
        /**
         * Must match the entire params string, because matches() is used rather than find(); extra
         * leading or trailing text rejects this factory.
         */
        private final Pattern paramsPattern;

        protected PatternBasedHostPropertyFactory(final String paramsRegex) {
            paramsPattern = Pattern.compile(paramsRegex);
        }

        /**
         * On a mismatch it throws UnknownHostPropertyException so the outer loop tries the next
         * factory. On a match, the matcher and its groups go to the subclass.
         */
        public final ItemProperty<Host> createHostProperty(final String name, final String id, final String params) {
            final Matcher matcher = paramsPattern.matcher(params);
            if (matcher.matches()) {
                return createHostProperty(name, id, params, matcher);
            }
            throw new UnknownHostPropertyException("invalid parameters: " + params);
        }

        public final void addCachedOids(final String params, final Collection<Oid> cachedOids) {
            final Matcher matcher = paramsPattern.matcher(params);
            if (matcher.matches()) {
                getCachedOids(params, matcher, cachedOids);
            } else {
                throw new UnknownHostPropertyException("invalid parameters: " + params);
            }
        }

        protected abstract ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher);

        /**
         * The default adds nothing, for definitions that need no cached OIDs.
         */
        protected void getCachedOids(final String params, final Matcher matcher, final Collection<Oid> cachedOids) {
        }
    }

    protected abstract static class MultiProductHostPropertyFactory<Param> extends PatternBasedHostPropertyFactory {
        /**
         * Extracts one entry at a time, while the superclass pattern only validates the whole
         * list.
         */
        private final Pattern paramPattern;

        protected MultiProductHostPropertyFactory(final String paramsRegex, final String paramRegex) {
            super(paramsRegex);
            paramPattern = Pattern.compile(paramRegex);
        }

        @Override
        protected final ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher) {
            // For "<p1> : <v1> ; <p2> : <v2>", find() yields the two entries in order, giving
            // {p1→param(v1), p2→param(v2)}. A repeated product OID overwrites the earlier param
            // but keeps its first position in the LinkedHashMap.
            final Map<Oid, Param> productOidToParam = createMap();
            final Matcher paramMatcher = paramPattern.matcher(params);
            AssertUtils.assertTrue(paramMatcher.groupCount() == 2);    // Product OID and param have groups in pattern
            while (paramMatcher.find()) {
                productOidToParam.put(new Oid(paramMatcher.group(1)), createParam(paramMatcher.group(2)));
            }
            return createHostProperty(name, id, productOidToParam);
        }

        /**
         * Insertion order keeps products in the order they are written; subclasses may override
         * this.
         */
        protected Map<Oid, Param> createMap() {
            return new LinkedHashMap<Oid, Param>();
        }

        /**
         * Adds each entry's product OID, then whatever its param contributes, re-parsing params
         * because no map is built here. add is called once per occurrence, so a repeated product
         * OID is offered twice.
         */
        @Override
        protected final void getCachedOids(final String params, final Matcher matcher, final Collection<Oid> cachedOids) {
            final Matcher paramMatcher = paramPattern.matcher(params);
            AssertUtils.assertTrue(paramMatcher.groupCount() == 2);    // See above - these are defined in same places
            while (paramMatcher.find()) {
                cachedOids.add(new Oid(paramMatcher.group(1)));
                getCachedOidsFromParam(createParam(paramMatcher.group(2)), cachedOids);
            }
        }

        protected abstract Param createParam(final String paramStr);
        protected abstract void getCachedOidsFromParam(final Param param, final Collection<Oid> cachedOids);
        protected abstract ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, Param> productOidToParam);
    }

    /**
     * Handles "'<resourceId>'". The key is the resource id, the shown text is its resolved string,
     * and no OIDs are cached.
     */
    private final class LiteralStringHostPropertyFactory extends PatternBasedHostPropertyFactory {
        LiteralStringHostPropertyFactory() {
            super(LITERAL_STRING_PATTERN);
        }

        @Override
        public ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher) {
            final String resourceId = matcher.group(1);
            return new LiteralStringHostProperty(name, id, resourceId, guiModeDefinition.getResourceString(resourceId));
        }
    }

    /**
     * Handles the domain-prop-eq-status form. It inherits the no-op getCachedOids, so
     * addCachedOids contributes nothing for it.
     */
    private final class DomainPropEqualStatusHostPropertyFactory extends PatternBasedHostPropertyFactory {
        DomainPropEqualStatusHostPropertyFactory() {
            super(DOMAIN_PROP_EQ_STATUS_PATTERN);
        }

        @Override
        public ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher) {
            // Groups 3 and 4 are resource ids, resolved to display strings once here when the
            // property is created.
            return new CheckDomainPropEqualStatusHostProperty(fspmc, name, id,
                                              getDomainProperty(matcher),
                                              getOidToCompare(matcher.group(2)),
                                              getStatement(matcher, 3),
                                              getStatement(matcher, 4) );
        }

        private String getStatement(final Matcher matcher, final int groupNumber) {
            return guiModeDefinition.getResourceString(matcher.group(groupNumber));
        }

        private Oid getOidToCompare(final String oidString) {
            return new Oid(oidString);
        }

        private DomainProperty getDomainProperty(final Matcher matcher) {
            return CoreDomainProperty.getCoreDomainPropertyById(matcher.group(1));
        }
    }

    /**
     * Handles "domain-prop-id : <id>". Its cached OIDs are the domain property's own OID strings,
     * converted to Oid and appended.
     */
    private final class DomainPropertyHostPropertyFactory extends PatternBasedHostPropertyFactory {
        DomainPropertyHostPropertyFactory() {
            super(HostPropertyFactoryImpl.DOMAIN_PROP_PATTERN);
        }

        @Override
        public ItemProperty<Host> createHostProperty(final String name, final String id, final String params, final Matcher matcher) {
            return new DomainPropertyHostProperty(name, id, getDomainProperty(matcher));
        }

        @Override
        protected void getCachedOids(final String params, final Matcher matcher, final Collection<Oid> cachedOids) {
            final DomainProperty property = getDomainProperty(matcher);
            FCollections.convert(property.getOids(), StringToOidConverter.STRING_TO_OID_CONVERTER, cachedOids);
        }

        private DomainProperty getDomainProperty(final Matcher matcher) {
            return CoreDomainProperty.getCoreDomainPropertyById(matcher.group(1));
        }
    }


    /**
     * Handles the plain "<product> : <valueOid>" list. It is protected and not final so the
     * prefixed variants can reuse its parsing and caching and override only the created property.
     */
    protected class StatusValueHostPropertyFactory extends MultiProductHostPropertyFactory<Oid> {
        protected StatusValueHostPropertyFactory(final String paramsRegex, final String paramRegex) {
            super(paramsRegex, paramRegex);
        }

        StatusValueHostPropertyFactory() {
            this(HostPropertyFactoryImpl.STATUS_VALUE_LIST_PATTERN, HostPropertyFactoryImpl.STATUS_VALUE_PATTERN);
        }

        @Override
        protected Oid createParam(final String paramStr) {
            return new Oid(paramStr);
        }

        @Override
        protected void getCachedOidsFromParam(final Oid oid, final Collection<Oid> cachedOids) {
            cachedOids.add(oid);
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, Oid> productOidToParam) {
            // Picks StatusValueHostProperty as soon as any value OID falls outside
            // HOTFIXES_OID_PATTERN, and HotfixesHostProperty only when every value OID matches.
            // For example, values H1 and X where only H1 matches give StatusValueHostProperty.
            for (Oid paramOid : productOidToParam.values()) {
                if (!Pattern.matches(HOTFIXES_OID_PATTERN, paramOid.getNumberedString())) {
                    return new StatusValueHostProperty(fspmc, name, id, productOidToParam);
                }
            }
            return new HotfixesHostProperty(fspmc, name, id, productOidToParam);
        }
    }

    /**
     * Handles "<product> : '<resourceId>'" entries, keeping the param as the resource id written
     * between the quotes.
     */
    private final class StringValueHostPropertyFactory extends MultiProductHostPropertyFactory<String> {

        StringValueHostPropertyFactory() {
            super(STRING_VALUE_LIST_PATTERN, STRING_VALUE_PATTERN);
        }

        @Override
        protected String createParam(final String paramStr) {
            return paramStr;
        }

        /**
         * Resource ids carry no OIDs, so only the product OIDs added by the base class are cached.
         */
        @Override
        protected void getCachedOidsFromParam(final String param, final Collection<Oid> cachedOids) {
            // No adding here of course...
        }

        @Override
        protected ItemProperty<Host> createHostProperty(final String name, final String id, final Map<Oid, String> productOidToParam) {
            // Separate resource ids and their string values
            final Map<Oid, String> productOidToValue = new LinkedHashMap<Oid, String>();
            // Both maps share keys and iteration order, so the property receives each resource id
            // and its resolved text side by side.
            for (Entry<Oid, String> entry : productOidToParam.entrySet()) {
                productOidToValue.put(entry.getKey(), guiModeDefinition.getResourceString(entry.getValue()));
            }
            return new StringValueHostProperty(fspmc, name, id, productOidToParam, productOidToValue);
        }

    }

}
