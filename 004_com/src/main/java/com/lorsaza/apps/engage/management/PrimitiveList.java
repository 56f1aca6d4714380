package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.io.BufferedReader;
import java.io.PrintStream;

import org.apache.log4j.Category;

/**
 * A TypedList that understands all primitive types (<code>basic</code>).
 */
public class PrimitiveList extends TypedList implements Formattable {
	/**
	 * A list whose type check accepts anything; import and export write the size under <s>, the
	 * type under <t>, then each element under <e>.
	 */
	private static Category logcat = Category.getInstance(PrimitiveList.class);

	/**
	 * createList
	 * 
	 * @param type
	 *            ElementType of the list
	 * @return PrimitiveList, the new list
	 */
	public static PrimitiveList createList(ElementType type) {
		return new PrimitiveList(type);
	}

	/**
	 * createListOfBasicObjects
	 * 
	 * @return PrimitiveList, the new list
	 */
	public static PrimitiveList createListOfBasicObjects() {
		return createList(BASIC_OBJECT);
	}

	// Class variables.
	public static final ElementType BASIC_OBJECT = new ElementType(
			"primitive", BasicObject.class);

	// Data members.
	private int listSize;

	private ElementType type;

	/**
	 * @param type
	 *            ElementType
	 */
	protected PrimitiveList(ElementType type) {
		super(type.getElementClass());
		this.type = type;
	}

	/**
	 * Accepts any object.
	 * 
	 * @param o
	 *            Object to check
	 * @return boolean
	 */
	public boolean checkType(Object o) {
		return true;
	}

	/**
	 * Import from the stream f.parse() calls another fromStream() and passes
	 * the name 'e'
	 */
	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {
		// Reset before reading so a missing <s> element leaves zero elements parsed.
		listSize = 0;

		f.readChildSeparator(in);

		// process the list size and type
		f.parse(in, new Formattable() {
			public void fromStream(BufferedReader in, Formatter f)
					throws ImportExportException {
				// The size text must be a decimal integer; otherwise NumberFormatException escapes
				// this method.
				listSize = Integer.parseInt(f.parseValue(in).toString());
			}

			public void toStream(PrintStream out, Formatter f) {
			}
		}, "s");

		// Types are currently ignored.
		f.parse(in, new Formattable() {
			public void fromStream(BufferedReader in, Formatter f)
					throws ImportExportException {
				// Read the type, ignore it.
				f.parseValue(in);
			}

			public void toStream(PrintStream out, Formatter f) {
			}
		}, "t");

		// Parse each element in place, reusing existing objects.
		TypedElementFactory factory = type.getFactory();
		TypedElementFactory defFactory = createDefConstructorFactory(type);
		// Only listSize elements are parsed; existing elements past that index are kept, not
		// removed.
		for (int i = 0; i < listSize; i++) {
			Object obj = null;

			// If the list is already populated with objects then
			// reuse the objects if possible
			if (i < size() && get(i) != null) {
				obj = get(i);
			} else {
				obj = instantiateElement(factory, defFactory);
			}

			// Nested lists are checked first because a PrimitiveList is also Formattable and needs
			// its own parse path.
			if (obj instanceof PrimitiveList) {
				BasicObject.parseListValue((PrimitiveList) obj, in, f, "e");
			} else {
			if (obj instanceof Formattable) {
				f.parse(in, (Formattable) obj, "e");
			} else {
				// Immutable values are replaced by the parsed value.
				if (obj instanceof String) {
					// Immutable values cannot be updated in place, so the parsed value replaces
					// the element.
					obj = BasicObject.parseStringValue(in, f, "e");
				} else if (obj instanceof Boolean) {
					obj = new Boolean(BasicObject.parseBooleanValue(in, f, "e"));
				} else if (obj instanceof TimeFrame) {
					obj = BasicObject.parseTimeFrameValue(in, f, "e");
				} else if (obj instanceof Integer) {
					obj = new Integer(BasicObject.parseIntValue(in, f, "e"));
				} else { 
					// Any element of another class stops the import with an unchecked exception.
					throw new java.lang.UnsupportedOperationException(obj.getClass().toString());
				}
			}
			}
			// If the size of the list is less than i then add to the list
			// else replace index i
			if (size() <= i) {
				add(obj);
			} else {
				set(i, obj);
			}

		}// for
	}

	/**
	 * Returns the element type of this list.
	 * 
	 * @return ElementtType
	 */
	public ElementType getElementType() {
		return type;
	}

	/**
	 * The elements within the list will be deep cloned, the old list is
	 * effectively replaced.
	 * 
	 * @param list
	 *            PrimitiveList
	 * @exception CloneNotSupportedException
	 */
	public void setValueFrom(PrimitiveList list)
			throws CloneNotSupportedException {
		// Copy the element type.
		type = list.type;

		// Copy everything else.
		for (int i = 0; i < list.size(); i++) {
			// Deep copy; values that are not ArrayElements, such as strings, are shared.
			Object src = list.get(i);
			Object obj = (src instanceof ArrayElement) ? ((ArrayElement) src).clone() : src;

			// If this list is smaller we have to add instead of set.
			if (i < size()) {
				set(i, obj);
			} else {
				add(obj);
			}
		}

		// Cloned contained is smaller, truncate.
		if (list.size() < size()) {
			// Afterwards this list has exactly list.size() elements: for example, copying 2
			// elements into a list of 5 removes indexes 2 to 4.
			removeRange(list.size(), size());
		}
	}

	/**
	 * Export to the stream.
	 * 
	 * Writes the size of the list and the list type directly. The
	 * tags <s> and <t> are used to describe the size and type of the list
	 * respectively. If the <i>PrimitiveList</i> contains other
	 * <i>PrimitiveLists</i> these are formated with the predefined tag <e>.
	 * Elements contained in the list may be either textually formated to retain
	 * the object value or by Formattable.format() for more complex objects.
	 * 
	 * @param out
	 *            Stream used to format the content of the list
	 * @param f
	 *            Formatter
	 */
	public void toStream(PrintStream out, Formatter f) {
		// Size and type are printed as raw tags, so the size line must remain the first child read
		// back by fromStream.
		f.writeChildSeparator(out);
		// Use raw method calls, Formattables cannot be used in this context.
		out.print("<s>" + size() + "</s>");

		// The type is not used at this stage, it is serialized so that
		// one can retrieve the prototype. The element may then be
		// used by the element factory to create another empty generic
		// element.
		out.print("<t>" + type + "</t>");

		// Format each element.
		for (int i = 0; i < size(); i++) {
			Object obj = get(i);

			if (obj instanceof PrimitiveList) {
				BasicObject.formatValue(out, f, (PrimitiveList) obj, "e");
			} else if (obj instanceof Formattable) {
				f.format(out, (Formattable) obj, "e");
			} else {
				// Any other element is written as its toString text and is read back later as the
				// element's type in fromStream.
				BasicObject.formatValue(out, obj.toString(), "e");
			}
		}
	}

	/**
	 * createDefConstructorFactory.
	 * 
	 * Creates a factory that instantiates objects using reflection.
	 * 
	 * @param type
	 *            normally this.type is used
	 * @return TypedElementFactory
	 */
	private TypedElementFactory createDefConstructorFactory(
			final ElementType type) {
		// Uses the element class's no-argument constructor; failures are logged and rethrown
		// unchecked.
		return new TypedElementFactory() {
			public Object newInstance() {
				try {
					return type.getElementClass().newInstance();
				} catch (Exception e) {
					logcat.error(e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		}; // Just call the default constructor
	}

	/**
	 * instantiateElement.
	 * 
	 * Determine the type of the array elements and instantiate new elements.
	 * Exceptions occur when the elements do not have a default constructor
	 * and no factory has been set. Applications should always set the Factory
	 * for list member that are not strings.
	 * 
	 * @param factory
	 *            the factory to be used
	 * @param defFactory
	 *            the default factory
	 * @return Object, the new instance
	 */
	private Object instantiateElement(TypedElementFactory factory,
			TypedElementFactory defFactory) throws ImportExportException {
		// Lists of basic objects hold strings.
		if (type.equals(BASIC_OBJECT)) {
			// Basic-object lists always produce an empty string here, so their elements parse as
			// strings.
			return "";
		} else if (factory != null) {
			// The factory is taken again from type rather than from the argument, which gives the
			// same object only while type is unchanged.
			return type.getFactory().newInstance();
		} else {
			try {
				return defFactory.newInstance();
			} catch (Exception e) {
				logcat.error(e.getMessage(), e);
				throw new ImportExportException(e);
			}
		}
	}
}
