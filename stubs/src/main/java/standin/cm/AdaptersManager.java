package standin.cm;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**
 * Stand-in for the Collection Manager's adapters manager (a host that is not rebuilt), registered as
 * CM:name=AdaptersManagerMBean: the adapters the CM hands its RDRs on to are the ones its setting names (system
 * property standin.cm.adapters: class names separated by commas or spaces; none when unset). Its data provider
 * (CMInfoDataProvider) calls the operation getAdapters, so this is a dynamic MBean (a standard one makes a getter
 * an attribute).
 */
public class AdaptersManager implements DynamicMBean {

	private final String[] adapters;

	public AdaptersManager() {
		String names = System.getProperty("standin.cm.adapters", "").trim();
		adapters = names.length() == 0 ? new String[0] : names.split("[,\\s]+");
	}

	/** The class names of the CM's adapters, separated by spaces. */
	public String getAdapters() {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < adapters.length; i++) {
			if (i > 0) {
				list.append(' ');
			}
			list.append(adapters[i]);
		}
		return list.toString();
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		if (actionName.equals("getAdapters") && (params == null || params.length == 0)) {
			return getAdapters();
		}
		throw new ReflectionException(new NoSuchMethodException(actionName), "no operation " + actionName);
	}

	public MBeanInfo getMBeanInfo() {
		return new MBeanInfo(getClass().getName(), "the CM's adapters manager", null, null,
				new MBeanOperationInfo[] { new MBeanOperationInfo("getAdapters", "the class names of the adapters",
						new MBeanParameterInfo[0], String.class.getName(), MBeanOperationInfo.INFO) }, null);
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName());
	}

	public AttributeList getAttributes(String[] attributes) {
		return new AttributeList();
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}
}
