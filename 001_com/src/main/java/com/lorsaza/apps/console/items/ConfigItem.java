package com.lorsaza.apps.console.items;

/**
 * One named item of the List Manager (ItemMgmtPanel). Two items are equal when their names are, which is how
 * the models find a name already in use; the list shows the name.
 */
public class ConfigItem
{
	private String name;
	private Object data;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ConfigItem))
			return false;
		String other = ((ConfigItem) obj).name;
		// Only the name counts and data is ignored, so two unnamed items are equal.
		return name == null ? other == null : name.equals(other);
	}

	public int hashCode()
	{
		// Matches equals: the hash comes from the name alone.
		return name == null ? 0 : name.hashCode();
	}

	public String toString()
	{
		// Returns null when no name is set.
		return name;
	}
}
