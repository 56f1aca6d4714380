/*
 * Hands out messages from a message bundle: each lookup wraps the looked-up string and the
 * bundle's locale in a ResourceMessage, and an optional argument array is attached for later
 * formatting. The shared default loader reads the console package's "messages" bundle.
 */
package com.lorsaza.infra.util.message;

import com.lorsaza.infra.util.ResourceLoader;

import java.util.ResourceBundle;

public class MessageResourceLoader extends ResourceLoader
{
	private static MessageResourceLoader defaultInstance;

	public MessageResourceLoader(Class clazz, String fileName)
	{
		this(clazz.getPackage(), fileName);
	}

	public MessageResourceLoader(Package pkg, String fileName)
	{
		this(pkg.getName(), fileName);
	}

	public MessageResourceLoader(String baseName, String fileName)
	{
		super(baseName, fileName);
	}

	public MessageResourceLoader(String baseName, ResourceBundle bundle)
	{
		super(baseName, bundle);
	}

	public ResourceMessage getMessage(String messageKey)
	{
		// The bundle's locale goes with the message so that its numbers and dates format to match
		// the language of the looked-up text.
		return new ResourceMessage(getResourceBundle().getLocale(), getResourceString(messageKey));
	}

	public ResourceMessage getMessage(String messageKey, Object[] objects)
	{
		ResourceMessage message = getMessage(messageKey);

		if(message != null)
			message.setArguments(objects);

		return message;
	}

	public static MessageResourceLoader getDefault()
	{
		if(defaultInstance == null)
			defaultInstance = new MessageResourceLoader("com.lorsaza.apps.console", "messages");

		return defaultInstance;
	}

	public ResourceMessage getMessage(String messageKey, String argument)
	{
		return getMessage(messageKey, new Object[] {argument});
	}
}
