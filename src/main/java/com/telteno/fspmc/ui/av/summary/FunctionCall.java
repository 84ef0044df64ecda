/*
 * Evaluates one configured Function against a value taken from the current GUI selection and
 * renders the result through a MessageFormat pattern. The Argument is resolved again on every
 * getValue or getVisualValueRepresentation call, so results follow the selection at that moment. A
 * null function, argument or variable name is tolerated; only fspmc and the format string are
 * checked.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.table.item.Function;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.text.MessageFormat;

public final class FunctionCall {
	public static enum Argument {
		SELECTED_HOSTS {
			Object getValue(FspmcApi fspmc) {
				return fspmc.getGuiManager().getHostsUnderSelectedDomains();
			}
		},

		SELECTED_HOST {
			Object getValue(FspmcApi fspmc) {
				Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
				// Only a Host counts as the single selected host; any other selected domain yields
				// null.
				if (selectedDomain instanceof Host) {
					return selectedDomain;
				} else {
					return null;
				}
			}
		};

		abstract Object getValue(FspmcApi fspmc);
	}

	private final FspmcApi fspmc;
	private final Argument arg;
	private final Function function;
	private final String varName;
	private final MessageFormat format;

	public FunctionCall(FspmcApi fspmc, Argument arg, Function function, String varName, String formatString) {
		super();
		AssertUtils.checkParamIsNotNull(fspmc);
		AssertUtils.checkParamIsNotNull(formatString);
		this.fspmc = fspmc;
		this.arg = arg;
		this.function = function;
		this.varName = varName;
		this.format = new MessageFormat(MessageFormatUtils.preserveQuotes(formatString));
	}

	public String getVarName() {
		return varName;
	}

	public Object getValue() {
		if (function == null) {
			return null;
		}
		// Without an argument the function is given null rather than being skipped.
		return function.getValue(arg == null ? null : arg.getValue(fspmc));
	}

	public boolean getBooleanValue() {
		Object value = getValue();
		return Boolean.TRUE.equals(value);
	}

	public String getVisualValueRepresentation() {
		if (function == null) {
			return "<could not create function>";
		}
		// The function's visual representation is substituted as argument {0} of the pattern.
		return format.format(new Object[] { function.getVisualValueRepresentation(arg == null ? null : arg.getValue(fspmc)) });
	}
}
