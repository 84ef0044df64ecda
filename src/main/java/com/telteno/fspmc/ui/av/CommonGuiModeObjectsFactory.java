/*
 * Turns elements of a GUI-mode XML definition into runtime objects: function and predicate trees,
 * host properties, links, conditional icons and colors. createFunction and createPredicate call
 * each other recursively. Any element name that createFunction does not know is passed on to
 * createPredicate. Match and equals predicates call back into createFunction for their operands.
 * Resource ids are looked up with the view id as a prefix. The fspmc, ui and view fields are
 * handed to every link built here.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.table.item.And;
import com.telteno.common.awt.table.item.EqualsPredicate;
import com.telteno.common.awt.table.item.Function;
import com.telteno.common.awt.table.item.FunctionResultMatchesRegexPredicate;
import com.telteno.common.awt.table.item.ItemCounter;
import com.telteno.common.awt.table.item.ItemCounterFunction;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemPropertyFunction;
import com.telteno.common.awt.table.item.LiteralIntegerFunction;
import com.telteno.common.awt.table.item.LiteralStringFunction;
import com.telteno.common.awt.table.item.MostCommonValueFunction;
import com.telteno.common.awt.table.item.Not;
import com.telteno.common.awt.table.item.Or;
import com.telteno.common.awt.table.item.PercentFunction;
import com.telteno.common.awt.table.item.Predicate;
import com.telteno.common.awt.table.item.SumFunction;
import com.telteno.common.awt.table.item.True;
import com.telteno.common.awt.table.item.VariableValueFunction;
import com.telteno.common.awt.table.item.Variables;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.ValueMappingHostProperty;
import com.telteno.fspmc.ui.av.settings.SecondarySettingsWindowLink;
import com.telteno.fspmc.ui.av.status.AVStatusView;
import com.telteno.fspmc.ui.av.summary.FunctionCall;
import com.telteno.fspms.api.domain.Host;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.w3c.dom.Element;

public final class CommonGuiModeObjectsFactory {
	
	private final FspmcApi fspmc;
	private final GuiMode ui;
	private final FspmcView view;

	public CommonGuiModeObjectsFactory(FspmcApi fspmc, GuiMode ui, FspmcView view) {
		this.fspmc = fspmc;
		this.ui = ui;
		this.view = view;
	}
	
	/**
	 * Returns null when the attribute is absent; otherwise the attribute value is used as a
	 * resource id and resolved through getResourceString.
	 */
	public String getResourceStringByAttr(Element element, String attrName) {
		String attrValue = DomFacade.getAttrValue(element, attrName);
		if (attrValue == null) {
			return null;
		} else {
			return getResourceString(attrValue);
		}
	}
	
	public String getResourceString(String resourceId) {
		// Ids are namespaced by the view, e.g. view id "x" and resource id "title" look up
		// "x.title". GuiModeLink.getResourceString builds ids the same way.
		return ui.getGuiModeDefinition().getResourceString(view.getId() + '.' + resourceId);
	}

	/**
	 * The first child element of the call element is the function tree. The "arg", "var-name" and
	 * format attributes are read from the call element itself.
	 */
	public FunctionCall createFunctionCall(Element callElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
		FunctionCall.Argument argument = getArgument(callElement);
		Function function = createFunction(DomFacade.getChild(callElement, 0), hostPropertyFactory, variables);
		String varName = getVarName(callElement);
		String formatString = getFormatString(callElement);
		return new FunctionCall(fspmc, argument, function, varName, formatString);
	}
	
	/**
	 * Only the values "selected-hosts" and "selected-host" are recognised; any other value, or a
	 * missing attribute, yields null.
	 */
	private FunctionCall.Argument getArgument(Element callElement) {
		String argValue = DomFacade.getAttrValue(callElement, "arg");
		FunctionCall.Argument arg;
		if ("selected-hosts".equals(argValue)) {
			arg = FunctionCall.Argument.SELECTED_HOSTS;
		} else if ("selected-host".equals(argValue)) {
			arg = FunctionCall.Argument.SELECTED_HOST;
		} else {
			arg = null;
		}
		return arg;
	}
	
	private String getVarName(Element callElement) {
		return DomFacade.getAttrValue(callElement, "var-name");
	}
	
	/**
	 * Falls back to "{0}" when there is no format-string-id attribute or when the lookup returns
	 * null.
	 */
	private String getFormatString(Element callElement) {
		String formatString = getResourceStringByAttr(callElement, "format-string-id");
		if (formatString == null) {
			formatString = "{0}";
		}
		return formatString;
	}

    /**
     * Dispatches on the element name. Every name not listed here is treated as a predicate, so
     * "and", "match" and similar elements can appear wherever a function is expected. A name that
     * createPredicate does not recognise makes this method return null.
     */
    public Function createFunction(Element functionElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
        String name = functionElement.getNodeName();
        if ("host-counter".equals(name)) {
            return new ItemCounterFunction(createCounter(functionElement, hostPropertyFactory, variables));
        } else if ("host-property".equals(name)) {
            return new ItemPropertyFunction(createHostProperty(functionElement, hostPropertyFactory), Host.class);
        } else if ("variable".equals(name)) {
        	return createVariableValueFunction(functionElement, variables);
        } else if ("literal".equals(name)) {
            return createLiteralFunction(functionElement);
        } else if ("sum".equals(name)) {
        	return createSumFunction(functionElement, hostPropertyFactory, variables);
        } else if ("percent".equals(name)) {
        	return createPercentFunction(functionElement, hostPropertyFactory, variables);
        } else if ("most-common-value".equals(name)) {
        	return createMostCommonValueFunction(functionElement, hostPropertyFactory, variables);
        } else {
            return createPredicate(functionElement, hostPropertyFactory, variables);
        }
    }
    
	private Function createVariableValueFunction(Element functionElement, Variables variables) {
		// The "name" attribute gives the variable name; its value is read through the supplied
		// Variables.
		return new VariableValueFunction(DomFacade.getAttrValue(functionElement, "name"), variables);
	}

    /**
     * The attributes are tried in a fixed order: "string", then "string-id" resolved as a
     * resource, then "int" if IntegerUtils.isValidInt accepts it. For example, string="a" together
     * with int="5" yields the literal string "a". An unusable or missing value returns null.
     */
    private Function createLiteralFunction(Element functionElement) {
        String string = DomFacade.getAttrValue(functionElement, "string");
        if (string != null) {
            return new LiteralStringFunction(string);
        }
        String stringId = DomFacade.getAttrValue(functionElement, "string-id");
        if (stringId != null) {
            return new LiteralStringFunction(getResourceString(stringId));
        }
        String integer = DomFacade.getAttrValue(functionElement, "int");
        if (integer != null && IntegerUtils.isValidInt(integer)) {
            return new LiteralIntegerFunction(integer);
        }
        return null;
    }

    private Function createSumFunction(Element functionElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	// One nested function is built per child element, in document order. Children with unknown
    	// names contribute null entries.
    	List<Function> nestedFunctions = new ArrayList<Function>();
    	for (Element childElement : DomFacade.getChildren(functionElement)) {
    		nestedFunctions.add(createFunction(childElement, hostPropertyFactory, variables));
    	}
    	return new SumFunction(nestedFunctions);
    }

    /**
     * The first child is the dividend and the second the divisor. An optional third child supplies
     * the function used when the result is undefined; without a third child, null is passed.
     */
    private Function createPercentFunction(Element functionElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	Function dividend = createFunction(DomFacade.getChild(functionElement, 0), hostPropertyFactory, variables);
    	Function divisor = createFunction(DomFacade.getChild(functionElement, 1), hostPropertyFactory, variables);
    	Element undefinedValueFunctionElement = DomFacade.getChild(functionElement, 2);
    	Function undefinedValueFunction = undefinedValueFunctionElement != null ? 
    		createFunction(undefinedValueFunctionElement, hostPropertyFactory, variables) : null;
    	return new PercentFunction(dividend, divisor, undefinedValueFunction);
    }

	private Function createMostCommonValueFunction(Element functionElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
		return new MostCommonValueFunction(createFunction(DomFacade.getChild(functionElement, 0), hostPropertyFactory, variables));
	}
	
    /**
     * Reads the first raw child node and casts it to Element, so the predicate element must come
     * directly first. A whitespace text node in that position would make the cast throw
     * ClassCastException.
     */
    private ItemCounter createCounter(Element counterNode, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	return new ItemCounter(createPredicate((Element) counterNode.getChildNodes().item(0), hostPropertyFactory, variables));
    }

    /**
     * Recognises "match", "and", "or", "not" and "true"; any other name returns null.
     */
    private Predicate createPredicate(Element predicateNode, HostPropertyFactory hostPropertyFactory, Variables variables) {
        String name = predicateNode.getNodeName();
        if ("match".equals(name)) {
            return createMatchPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("and".equals(name)) {
            return createAndPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("or".equals(name)) {
            return createOrPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("not".equals(name)) {
            return createNotPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("true".equals(name)) {
            return True.INSTANCE; 
        } else {
            return null;
        }
    }

    /**
     * The first child is the function to test. A "regex" child is checked before an "equals"
     * child, so if both are present, regex matching wins. The regex comes from the "expr"
     * attribute. For equals, the comparison value is the function built from the equals element's
     * first child.
     */
    private Predicate createMatchPredicate(Element matchElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	Element functionElement = DomFacade.getChild(matchElement, 0);
        Function function = createFunction(functionElement, hostPropertyFactory, variables);
        Element regexElement = DomFacade.getChildByName(matchElement, "regex");
        if (regexElement != null) {
        	return new FunctionResultMatchesRegexPredicate(function, Pattern.compile(regexElement.getAttribute("expr")));
        } else {
        	Element equalsElement = DomFacade.getChildByName(matchElement, "equals");
        	if (equalsElement != null) {
        		return new EqualsPredicate(function, createFunction(DomFacade.getChild(equalsElement, 0), hostPropertyFactory, variables));
        	} else {
        		// A match element with neither criterion is rejected rather than returned as null.
        		throw new IllegalArgumentException("unknown or missing matching criteria");
        	}
        }
    }

    private Predicate createAndPredicate(Element andElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	return new And(createNestedPredicates(andElement, hostPropertyFactory, variables));
    }
    
    private Predicate createOrPredicate(Element orElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
    	return new Or(createNestedPredicates(orElement, hostPropertyFactory, variables));
    }
    
	/**
	 * Each child is converted in document order; children with unknown names add null entries to
	 * the list.
	 */
	private List<Predicate> createNestedPredicates(Element compoundPredicateElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
		List<Predicate> nestedPredicates = new ArrayList<Predicate>();
    	for (Element childElement : DomFacade.getChildren(compoundPredicateElement)) {
    		nestedPredicates.add(createPredicate(childElement, hostPropertyFactory, variables));
    	}
		return nestedPredicates;
	}

    private Predicate createNotPredicate(Element notElement, HostPropertyFactory hostPropertyFactory, Variables variables) {
        // The same first-child-node requirement applies here as in createCounter.
        return new Not(createPredicate((Element) notElement.getChildNodes().item(0), hostPropertyFactory, variables));
    }

    /**
     * The base property comes from the factory, using the resolved name-id, property-id and
     * params. If any "host-property-value" children exist, the base property is wrapped in a
     * value-mapping property.
     */
    public ItemProperty<Host> createHostProperty(Element hostPropertyElement, HostPropertyFactory hostPropertyFactory) {
        String name = getResourceStringByAttr(hostPropertyElement, "name-id");
        String columnId = DomFacade.getAttrValue(hostPropertyElement, "property-id");
        String params = DomFacade.getAttrValue(hostPropertyElement, "params");

        ItemProperty<Host> hostProperty = hostPropertyFactory.createHostProperty(name, columnId, params);
        List<Element> hostPropertyValueElements = DomFacade.getChildrenByName(hostPropertyElement, "host-property-value");
        if (hostPropertyValueElements.isEmpty()) {
        	return hostProperty;
        } else {
            return createValueMappingHostProperty(hostProperty, hostPropertyValueElements, hostPropertyFactory);
        }
    }

    /**
     * Builds two parallel lists. Entry i of each comes from the i-th host-property-value element:
     * a pattern compiled from "value-regex" and a nested "host-property" child. Because the nested
     * child goes back through createHostProperty, mappings can nest. Each loop pass adds exactly
     * one entry to each list, so the indexes stay aligned.
     */
    private ItemProperty<Host> createValueMappingHostProperty(ItemProperty<Host> enclosingHostProperty, 
            List<Element> hostPropertyValueElements, HostPropertyFactory hostPropertyFactory) {
        List<Pattern> patterns = new ArrayList<Pattern>();
        List<ItemProperty<Host>> hostProperties = new ArrayList<ItemProperty<Host>>();
        for (Element hostPropertyValueElement : hostPropertyValueElements) {
            patterns.add(Pattern.compile(DomFacade.getAttrValue(hostPropertyValueElement, "value-regex")));
            hostProperties.add(createHostProperty(
            		DomFacade.getChildByName(hostPropertyValueElement, "host-property"), hostPropertyFactory));
        }
        return new ValueMappingHostProperty(enclosingHostProperty, patterns, hostProperties);
    }

    /**
     * A null element gives null. Link kinds are tried in a fixed order: view-id, oid, a
     * settings-dialog child, then class-name. The first non-null result wins, and null is returned
     * if none applies.
     */
    public GuiModeLink createLink(Element linkElement) {
        if (linkElement == null) {
            return null;
        }
        
		String name = getResourceStringByAttr(linkElement, "name-id");
		
		// In read-only mode, ro-mode="hide" suppresses the link entirely. A value such as
		// "name-id=roTitle" replaces the label with the resource "roTitle". Any other value leaves
		// the name unchanged.
		if (fspmc.getSessionManager().isReadOnlyMode()) {
			String roModeHandling = DomFacade.getAttrValue(linkElement, "ro-mode");
			if ("hide".equals(roModeHandling)) {
				return null;
			} else if (roModeHandling != null && roModeHandling.startsWith("name-id=")) {
				name = getResourceString(roModeHandling.substring("name-id=".length()));
			}
		}
		
		String tooltip = getResourceStringByAttr(linkElement, "tooltip-id");
		
		GuiModeLink link = createSelectPageAndSortByColumnLink(linkElement, name, tooltip);
		if (link == null) {
			link = createGoToOidLink(linkElement, name, tooltip);
		}
		if (link == null) {
			link = createSettingsDialogLink(linkElement, name, tooltip);
		}
		if (link == null) {
			link = createCustomLink(linkElement, name, tooltip);
		}

		return link;
	}

	public GuiModeLink createSelectPageAndSortByColumnLink(Element linkElement,
			String name, String tooltip) {
		// Without view-id this link kind does not apply. page-id and item-id are optional.
		String viewId = DomFacade.getAttrValue(linkElement, "view-id");
		if (viewId == null) {
			return null;
		}
		
		final String pageId = DomFacade.getAttrValue(linkElement, "page-id");
		final String itemId = DomFacade.getAttrValue(linkElement, "item-id");
		
		return new GuiModeLink(fspmc, ui, view, name, tooltip) {
			public void actionPerformed(ActionEvent e) {
				// Navigation happens first; the view is then fetched by id so that sorting acts on
				// the view now shown. The local view variable shadows the field of the same name.
				// Sorting is only done when the target is an AVStatusView and item-id was given.
				fspmc.getGuiManager().navigateTo(null, null, viewId, pageId, true);
				FspmcView view = fspmc.getGuiManager().getViewById(viewId);
				if (view instanceof AVStatusView && itemId != null) {
					((AVStatusView) view).sortBy(pageId, itemId);
				}
			}
		};
	}

	private GuiModeLink createGoToOidLink(Element linkElement, String name, String tooltip) {
		// With an oid attribute, clicking the link asks the GUI manager to locate that oid.
		final String oid = DomFacade.getAttrValue(linkElement, "oid");
		
		if (oid != null) {
			return new GuiModeLink(fspmc, ui, view, name, tooltip) {
				public void actionPerformed(ActionEvent e) {
					fspmc.getGuiManager().locateOid(null, oid, -1, false);
				}
			};
		} else {
			return null;
		}
	}

	private GuiModeLink createSettingsDialogLink(Element linkElement, String name, String tooltip) {
		// The presence of a settings-dialog child selects this link kind; that element is passed
		// on to SecondarySettingsWindowLink.
		Element settingsDialogNode = DomFacade.getChildByName(linkElement, "settings-dialog");
		if (settingsDialogNode != null) {
			return new SecondarySettingsWindowLink(fspmc, ui, view, name, tooltip, settingsDialogNode);
		} else {
			return null;
		}
	}

	private GuiModeLink createCustomLink(Element linkElement, String name, String tooltip) {
		// The class is loaded with this class's loader. It needs a public constructor taking
		// (FspmcApi, GuiMode, FspmcView, String name, String tooltip, String classParam);
		// classParam is null when class-param is absent.
		String className = DomFacade.getAttrValue(linkElement, "class-name");
		
		if (className != null) {
			String classParam = DomFacade.getAttrValue(linkElement, "class-param");
			
			try {
				Class<?> linkClass = Class.forName(className, true, getClass().getClassLoader());
				Constructor<?> constructor = linkClass.getConstructor(
					new Class[] {FspmcApi.class, GuiMode.class, FspmcView.class, String.class, String.class, String.class});
				return (GuiModeLink) constructor.newInstance(new Object[] { fspmc, ui, view, name, tooltip, classParam });
			} catch (Throwable th) {
				ErrorLog.log(th);
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Produces one icon per conditional-icon child. icon-size goes through Integer.parseInt, so a
	 * missing or non-numeric size throws NumberFormatException. A common style icon is preferred,
	 * with the definition's resource icon as a fallback. Each icon is paired with the FunctionCall
	 * built from its "call" child.
	 */
	public List<ConditionalIcon> createConditionalIcons(Element item, HostPropertyFactory hostPropertyFactory, Variables variables) {
		List<ConditionalIcon> icons = new ArrayList<ConditionalIcon>();
		for (Element iconElement : DomFacade.getChildrenByName(item, "conditional-icon")) {
			String iconName = DomFacade.getAttrValue(iconElement, "icon-name");
			String iconSizeStr = DomFacade.getAttrValue(iconElement, "icon-size");
			int iconSize = Integer.parseInt(iconSizeStr);
			
			Icon icon = Style.getCommonIcon(iconName, iconSize, false);
			if (icon == null) {
				icon = ui.getGuiModeDefinition().getResourceIcon(iconName);
			}
			
			icons.add(new ConditionalIcon(icon, createFunctionCall(DomFacade.getChildByName(iconElement, "call"), hostPropertyFactory, variables)));
		}
		return icons;
	}

	/**
	 * Returns null when there is no conditional-link child. It also returns null when createLink
	 * yields null, for example when ro-mode="hide" hides the link in read-only mode.
	 */
	public ConditionalLink createConditionalLink(Element item, HostPropertyFactory hostPropertyFactory, Variables variables) {
		Element conditionalLinkElement = DomFacade.getChildByName(item, "conditional-link");
		if (conditionalLinkElement == null) {
			return null;
		}
		GuiModeLink link = createLink(DomFacade.getChildByName(conditionalLinkElement, "link"));
		FunctionCall functionCall = createFunctionCall(DomFacade.getChildByName(conditionalLinkElement, "call"), hostPropertyFactory, variables);
		return link == null || functionCall == null ? null : new ConditionalLink(link, functionCall);
	}

	/**
	 * The "color" attribute is parsed as hexadecimal, e.g. "ff0000" becomes 0xFF0000, which is red
	 * as packed RGB. Input that IntegerUtils rejects yields null.
	 */
	public Color getColor(Element item) {
		String colorStr = DomFacade.getAttrValue(item, "color");
		try {
			return new Color(IntegerUtils.parseInt(colorStr, 16));
		} catch (FNumberFormatException e) {
			return null;
		}
	}

}
