/*
 * Stand-in for the jargs command line parser (jargs.gnu.CmdLineParser), which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.clu.args and
 * com.lorsaza.apps.common.args: options are registered with addOption, parse reads "-s value",
 * "--long value" and "--long=value" forms (a boolean option takes no value), and getOptionValue
 * returns the parsed value of an option or null when it was not given.
 */
package jargs.gnu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CmdLineParser {

	/** Base of the parse errors. */
	public static abstract class OptionException extends Exception {
		private static final long serialVersionUID = 1L;

		OptionException(String msg) {
			super(msg);
		}
	}

	/** An argument looks like an option but none is registered under that name. */
	public static class UnknownOptionException extends OptionException {
		private static final long serialVersionUID = 1L;
		private final String optionName;

		public UnknownOptionException(String optionName) {
			super("unknown option '" + optionName + "'");
			this.optionName = optionName;
		}

		public String getOptionName() {
			return optionName;
		}
	}

	/** An option is given more than once. */
	public static class DuplicateOptionException extends OptionException {
		private static final long serialVersionUID = 1L;

		public DuplicateOptionException(String optionName) {
			super("option '" + optionName + "' appears more than once");
		}
	}

	/** An option's value is missing or cannot be parsed. */
	public static class IllegalOptionValueException extends OptionException {
		private static final long serialVersionUID = 1L;
		private final Option option;
		private final String value;

		public IllegalOptionValueException(Option opt, String value) {
			super("illegal value '" + value + "' for option " + opt);
			this.option = opt;
			this.value = value;
		}

		public Option getOption() {
			return option;
		}

		public String getValue() {
			return value;
		}
	}

	/** A command line option: a short form (may be null), a long form, and whether it takes a value. */
	public static abstract class Option {
		private final String shortForm;
		private final String longForm;
		private final boolean wantsValue;

		protected Option(String shortForm, String longForm, boolean wantsValue) {
			if (longForm == null)
				throw new IllegalArgumentException("null arg forms not allowed");
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.wantsValue = wantsValue;
		}

		protected Option(char shortForm, String longForm, boolean wantsValue) {
			this(String.valueOf(shortForm), longForm, wantsValue);
		}

		public String shortForm() {
			return shortForm;
		}

		public String longForm() {
			return longForm;
		}

		public boolean wantsValue() {
			return wantsValue;
		}

		public final Object getValue(String arg, Locale locale) throws IllegalOptionValueException {
			if (wantsValue) {
				if (arg == null)
					throw new IllegalOptionValueException(this, "");
				return parseValue(arg, locale);
			}
			return Boolean.TRUE;
		}

		/** Turns the text of the value into the option's value; the base keeps the text. */
		protected Object parseValue(String arg, Locale locale) throws IllegalOptionValueException {
			return arg;
		}

		public String toString() {
			return "--" + longForm;
		}

		/** An option without value: its value is Boolean.TRUE when given. */
		public static class BooleanOption extends Option {
			public BooleanOption(String shortForm, String longForm) {
				super(shortForm, longForm, false);
			}

			public BooleanOption(char shortForm, String longForm) {
				super(shortForm, longForm, false);
			}
		}

		/** An option whose value is an Integer. */
		public static class IntegerOption extends Option {
			public IntegerOption(String shortForm, String longForm) {
				super(shortForm, longForm, true);
			}

			public IntegerOption(char shortForm, String longForm) {
				super(shortForm, longForm, true);
			}

			protected Object parseValue(String arg, Locale locale) throws IllegalOptionValueException {
				try {
					return Integer.valueOf(arg.trim());
				} catch (NumberFormatException e) {
					throw new IllegalOptionValueException(this, arg);
				}
			}
		}

		/** An option whose value is the String given. */
		public static class StringOption extends Option {
			public StringOption(String shortForm, String longForm) {
				super(shortForm, longForm, true);
			}

			public StringOption(char shortForm, String longForm) {
				super(shortForm, longForm, true);
			}
		}
	}

	/** The registered options by long form, in the order added. */
	protected Map options = new LinkedHashMap();
	private Map shortForms = new HashMap();
	/** The values of the options given, by long form. */
	protected Map values = new HashMap();
	protected String[] remainingArgs = new String[0];

	public final Option addOption(Option opt) {
		options.put(opt.longForm(), opt);
		if (opt.shortForm() != null)
			shortForms.put(opt.shortForm(), opt);
		return opt;
	}

	public final Object getOptionValue(Option o) {
		return values.get(o.longForm());
	}

	public final String[] getRemainingArgs() {
		return remainingArgs;
	}

	public final void parse(String[] argv) throws IllegalOptionValueException, UnknownOptionException,
			DuplicateOptionException {
		parse(argv, Locale.getDefault());
	}

	public final void parse(String[] argv, Locale locale) throws IllegalOptionValueException,
			UnknownOptionException, DuplicateOptionException {
		values = new HashMap();
		List rest = new ArrayList();
		int i = 0;
		while (i < argv.length) {
			String arg = argv[i++];
			if ("--".equals(arg)) {
				while (i < argv.length)
					rest.add(argv[i++]);
				break;
			}
			Option opt;
			String value = null;
			boolean inlineValue = false;
			if (arg.startsWith("--")) {
				String name = arg.substring(2);
				int eq = name.indexOf('=');
				if (eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
					inlineValue = true;
				}
				opt = (Option) options.get(name);
			} else if (arg.startsWith("-") && arg.length() > 1) {
				opt = (Option) shortForms.get(arg.substring(1));
			} else {
				rest.add(arg);
				continue;
			}
			if (opt == null)
				throw new UnknownOptionException(arg);
			if (values.containsKey(opt.longForm()))
				throw new DuplicateOptionException(arg);
			if (opt.wantsValue()) {
				if (!inlineValue) {
					if (i >= argv.length)
						throw new IllegalOptionValueException(opt, "");
					value = argv[i++];
				}
			} else if (inlineValue) {
				throw new IllegalOptionValueException(opt, value);
			}
			values.put(opt.longForm(), opt.getValue(value, locale));
		}
		remainingArgs = (String[]) rest.toArray(new String[rest.size()]);
	}
}
