package com.lorsaza.management.smm.adaptors;

import com.lorsaza.management.common.ConfFile;
import com.lorsaza.management.common.KeyValuesMapper;

import java.io.IOException;
import java.util.Properties;

/**
 * Maps domain aliases to their official domain names.
 */
public class DomainMapper {
	/**
	 * Name of the configuration section that holds the domain aliases.
	 */
	public static final String DOMAIN_MAP_SECTION = "Domain Aliases";
	public static final String DOMAIN_CFG_FILE_NAME = "p3sm.cfg";

	private KeyValuesMapper mapper = new KeyValuesMapper();

	/**
	 * Read the aliases from the specified file.
	 * @param fileName the file that contains the aliases of the domains names.
	 * @throws IOException 
	 */
	public void loadDomainsFromFile(String fileName) throws IOException {
		ConfFile conf = new ConfFile(fileName);
		conf.readConfFile();
		// Only the Domain Aliases section of the file is loaded. Other sections are ignored.
		mapper.loadFromProperties(conf.getSection(DOMAIN_MAP_SECTION));
	}

	/**
	 * Read the aliases from the p3sm configuration file.
	 * @throws IOException 
	 */
	public void loadDomainsFromFile() throws IOException {
		// Loads from the fixed p3sm.cfg file name.
		loadDomainsFromFile(DOMAIN_CFG_FILE_NAME);
	}


	/**
	 * Each key is a domain and each value lists its aliases, for example domain1 = "d1,d2,d3".
	 */
	public void loadDomainsFromProperties(Properties prop) {
		mapper.loadFromProperties(prop);
	}

	/**
	 * Get the domain name for a given alias.
	 * @param domainString the alias.
	 * @return the official domain name for the given alias, or the alias
	 * itself if it is not mapped.
	 */
	public String getDomain(String domainString) {
		// This is a reverse lookup: it finds the domain whose aliases contain the given string.
		// With domain1 = "d1,d2,d3", "d1" gives "domain1".
		String key = mapper.getKeyByValue(domainString);
		// An unmapped alias comes back unchanged, so "x" gives "x". Callers therefore never get
		// null for a non-null input.
		if (key == null) {
			return domainString;
		} else {
			return key;
		}
	}

	/**
	 * Set or change the values of a given domain. If the domain doesn't
	 * exist, create it.
	 * @param domain the domain to modify.
	 * @param aliases the aliases for the domain.
	 */
	public void addDomainStrings(String domain, String aliases) {
		// Replaces or creates the alias list for this domain, passed as a single string.
		mapper.addValuesString(domain, aliases);
	}

	/**
	 * The test.
	 * @param args the input.
	 */
	public static void main(String[] args) {
		Properties prop = new Properties();
		prop.put("domain1", "d1,d2,d3");
		DomainMapper dm = new DomainMapper();
		dm.loadDomainsFromProperties(prop);
		System.out.println(dm.getDomain("d1"));
		System.out.println(dm.getDomain(null));

		dm.addDomainStrings("domain2", "\"10.23.4.6\" ,\"12.4.6.3\" "
				+ ",\"123.42.232\" ,12.31");
		System.out.println(dm.getDomain("10.23.4.6"));
	}
}
