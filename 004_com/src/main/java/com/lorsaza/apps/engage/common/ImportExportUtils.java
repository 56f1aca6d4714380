/*
 * Moves whole policies and single classification lists (flavors, zones, protocols, services)
 * between a Policy and files or streams. Policy export runs the formatter through a gzip stream
 * unless the pqbFileFormat system property names another format. Import tries gzip first; on
 * failure it rewinds and reads plain text, then may run an upgrade class loaded from a jar. List
 * loaders pair a row descriptor with a validator in an ImportHandler and hand it the policy's
 * matching list, while savers drive an ExportHandler. loadListArray turns one combined CSV into a
 * flavor text and a zone text and feeds them through loadFlavors and loadZones.
 */
package com.lorsaza.apps.engage.common;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.engage.GeneralCaseClassLoader;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.util.ExportHandler;
import com.lorsaza.apps.engage.util.FlavorDescription;
import com.lorsaza.apps.engage.util.FlavorValidation;
import com.lorsaza.apps.engage.util.ImportHandler;
import com.lorsaza.apps.engage.util.ProtocolDescription;
import com.lorsaza.apps.engage.util.ProtocolValidation;
import com.lorsaza.apps.engage.util.ServConfRowDescriptor;
import com.lorsaza.apps.engage.util.ServiceDescription;
import com.lorsaza.apps.engage.util.ServiceExportHandler;
import com.lorsaza.apps.engage.util.ServiceImportHandler;
import com.lorsaza.apps.engage.util.ServiceValidation;
import com.lorsaza.apps.engage.util.ZoneDescription;
import com.lorsaza.apps.engage.util.ZoneValidation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Category;

public class ImportExportUtils {
	
	/**
	 * System property key read by exportPolicy; when the property is unset it falls back to the
	 * gzip value below, so compressed output is the default.
	 */
	protected static final String PQB_FILE_FORMAT = "pqbFileFormat";
	protected static final String PQB_FILE_FORMAT__GZIP = "gzip";
	
	/**
	 * The file-based export and import methods below take a new formatter from
	 * getXmlFormatterInstance instead of this shared instance.
	 */
	public static final Formatter XML_FORMATTER = new XMLFormatter();
	
	private static Category logcat = Category.getInstance(ImportExportUtils.class);

    /**
     * The file name, absolute path and a dirty flag of "false" go into the policy's non-persistent
     * properties only after the write succeeded; the stream is closed in finally either way.
     */
    public static void exportPolicy(Policy policy, File f) throws FileNotFoundException, ImportExportException {
        PrintStream printStream = null;

        try {
            printStream = new PrintStream(new FileOutputStream(f));
            exportPolicy(policy, getXmlFormatterInstance(), printStream);
            // PrintStream swallows IOExceptions, so checkError is the only way a failed write
            // surfaces here.
            if (printStream.checkError()) {
                throw new ImportExportException("Failed to write policy to " + f.getAbsolutePath());
            }
            policy.getCustomNonPersistentProperties().setProperty("originFilename", f.getName());
            policy.getCustomNonPersistentProperties().setProperty("fullFilepath", f.getAbsolutePath());
            policy.getCustomNonPersistentProperties().setProperty("dirty","false");
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
    }

	/**
	 * With gzip selected, the policy text goes through a GZIPOutputStream layered on out;
	 * otherwise the formatter writes plain text straight to out.
	 */
	public static void exportPolicy(Policy policy, Formatter formatter, PrintStream out) throws ImportExportException {
        try {
            if(System.getProperty(PQB_FILE_FORMAT, PQB_FILE_FORMAT__GZIP).equals(PQB_FILE_FORMAT__GZIP)){
                GZIPOutputStream gzos = new GZIPOutputStream(out);
                PrintStream zippedPrintStream = new PrintStream(gzos);
                exportUnzippedPolicy(policy, formatter, zippedPrintStream);
                // finish writes the rest of the compressed data and the gzip trailer without
                // closing out, so the caller keeps ownership of the underlying stream.
                gzos.finish();
            } else {
                exportUnzippedPolicy(policy, formatter, out);
            }
        } catch (IOException e) {
            logcat.error(e.getMessage(), e);
            throw new ImportExportException(e.getMessage());
        }
    }

	/**
	 * Returns a fresh formatter on every call, so each import or export starts from its own
	 * formatter state.
	 */
	public static Formatter getXmlFormatterInstance() {
		return new XMLFormatter();
	}

    /**
     * Stores the file's canonical path, whereas exportPolicy stores the absolute path;
     * importDefaultDss is true through the two-argument overload, and the stream is closed in
     * finally.
     */
    public static Policy importPolicy(File f) throws ImportExportException, IOException {
        Policy importedPolicy = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(f);
            importedPolicy = importPolicy(getXmlFormatterInstance(), fileInputStream);
            importedPolicy.getCustomNonPersistentProperties().setProperty("originFilename", f.getName());
            importedPolicy.getCustomNonPersistentProperties().setProperty("fullFilepath", f.getCanonicalPath());
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return importedPolicy;
	}

    /**
     * Defaults importDefaultDss to true, so the upgrade step in importUnzippedPolicy may run.
     */
    public static Policy importPolicy(Formatter formatter, InputStream in) throws ImportExportException {
        return importPolicy(formatter, in, true);
    }

    /**
     * Picks the format by trying gzip first; if opening the gzip stream throws an IOException, the
     * catch branch rewinds to the mark and parses the same bytes as plain text.
     */
    public static Policy importPolicy(Formatter formatter, InputStream in, boolean importDefaultDss) throws ImportExportException {
        BufferedInputStream bis = new BufferedInputStream(in);
        // The reset in the catch branch works only while the bytes read since this mark stay
        // within 512; past that, reset throws and becomes an ImportExportException.
        bis.mark(512);
        try {
            GZIPInputStream gzis = new GZIPInputStream(bis);
            return importUnzippedPolicy(formatter, new BufferedReader(new InputStreamReader(gzis)), importDefaultDss);
        } catch (IOException e) {
            // not a gzip stream: rewind and read it as an unzipped file
            logcat.debug("unzip failed - moving to start position in the stream and trying to read old (unzipped) format", e);
            try {
                // Rewinds so the plain-text reader starts again from the first byte of the stream.
                bis.reset();
            } catch (IOException e2) {
                logcat.error(e2.getMessage(), e2);
                throw new ImportExportException(e2.getMessage());
            }
            return importUnzippedPolicy(formatter, new BufferedReader(new InputStreamReader(bis)), importDefaultDss);
        } 
    }

    /**
     * Any failure, including a missing file, is rethrown as ImportExportException keeping only the
     * message.
     */
    public static void loadFlavors(Policy policy, FlavorType flavorType, File file) throws ImportExportException {
        try {
            InputStream fin = new FileInputStream(file);
            loadFlavors(policy, flavorType, fin);
            fin.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Both the row descriptor and the validator are chosen by the flavor type's numeric value, but
     * the rows go into the one flavor list the policy returns regardless of type.
     */
    public static void loadFlavors(Policy policy, FlavorType flavorType, InputStream inStream) throws ImportExportException {
        ImportHandler handler =  new ImportHandler(new FlavorDescription(flavorType.getValue()).flavorDescriptor,
                                                   new FlavorValidation(policy, flavorType.getValue()).validator);
        Object list = policy.getClassificationCfg().getFlavorList();
        try {
            handler.handleImport(list, inStream, policy);
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Leaves file reading and parsing to ImportHandler by path, passing mode 2; the referer
     * variant below differs only in passing 4.
     */
    public static void loadHttpUrlFlavorsFromEasyFormat(Policy policy, File file) throws ImportExportException {
        try {
            ImportHandler importHandler = new ImportHandler();
            String filePath = file.getPath();
            importHandler.execNewFlavorImport(policy, filePath, 2);
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    public static void loadHttpRefererFlavorsFromEasyFormat(Policy policy, File file) throws ImportExportException {
        try {
        	ImportHandler importHandler = new ImportHandler();
        	String filePath = file.getPath();
        	importHandler.execNewFlavorImport(policy, filePath, 4);
        }
        catch(Exception e) {
        	throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Any failure, including a missing file, is rethrown as ImportExportException keeping only the
     * message.
     */
    public static void loadZones(Policy policy, File file) throws ImportExportException {
        try {
            InputStream fin = new FileInputStream(file);
            loadZones(policy, fin);
            fin.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }
    
    /**
     * After the rows are imported, the items of every zone are counted; a total above 8000 only
     * logs a warning and the imported zones stay in the policy.
     */
    public static void loadZones(Policy policy, InputStream inStream) throws ImportExportException {
        ImportHandler handler = new ImportHandler(ZoneDescription.zoneDescriptor,
                                                  new ZoneValidation(policy).validator);
        Object list = policy.getZoneList();
        try {
            handler.handleImport(list, inStream, policy);
			// Example: zones with 5000, 2500 and 1000 items total 8500, which is over 8000 and
			// logged; a total of exactly 8000 is not.
			int zone_item_count = validateZoneSize(policy);
			if (zone_item_count > 8000) {
				String msg = "After Import, Total zone item count is " + zone_item_count + ".\n"
							+ "For SCE8000 maximum allowed size for IPV4 is 32000 and for IPV6 is 8000";
				logcat.warn(msg);
			}
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Same size check as loadZones, run after ImportHandler parses the easy-format file by its
     * path.
     */
    public static void loadZonesFromEasyFormat(Policy policy, File file) throws ImportExportException {
        try {
            ImportHandler importHandler = new ImportHandler();
            String filePath = file.getPath();
            importHandler.execNewZoneImport(policy, filePath);
			int zone_item_count = validateZoneSize(policy);
			if (zone_item_count > 8000) {
				String msg = "After Import, Total zone item count is " + zone_item_count + ".\n"
							+ "For SCE8000 maximum allowed size for IPV4 is 32000 and for IPV6 is 8000";
				logcat.warn(msg);
			}
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Sums getZoneItems().size() over every zone in the classification config, giving 0 when there
     * are no zones; it only counts, and the callers decide what to do with the total.
     */
    public static int validateZoneSize(Policy policy) {
        int zone_item_size = 0;
        List zone_items ;
        Iterator itr = policy.getClassificationCfg().getZoneList().getZones().iterator();
		while (itr.hasNext()) {
			Zone currZone = (Zone) itr.next();
			zone_items = currZone.getZoneItems();
			zone_item_size += zone_items.size();
		}

		return zone_item_size;
	}

    /**
     * Any failure, including a missing file, is rethrown as ImportExportException keeping only the
     * message.
     */
    public static void loadProtocols(Policy policy, File file) throws ImportExportException {
        try {
            InputStream fin = new FileInputStream(file);
            loadProtocols(policy,fin);
            fin.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    public static void loadProtocols(Policy policy, InputStream inStream) throws ImportExportException {
        ImportHandler handler = new ImportHandler(ProtocolDescription.protocolDescriptor, 
                                                  new ProtocolValidation(policy).validator);
        Object list = policy.getProtocolList();
        try {
            handler.handleImport(list, inStream, policy);
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    public static void loadServices(Policy policy, File file) throws ImportExportException {
        try {
            InputStream fin = new FileInputStream(file);
            loadServices(policy,fin);
            fin.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Uses ServiceImportHandler, which, unlike the other loaders' handlers, also receives the
     * policy at construction.
     */
    public static void loadServices(Policy policy, InputStream inStream) throws ImportExportException {
        ImportHandler handler = new ServiceImportHandler(ServiceDescription.serviceDescriptor,
                                                         new ServiceValidation(policy).validator, policy);
        Object list = policy.getServiceList();
        try {
            handler.handleImport(list, inStream, policy);
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Any failure, including one while opening the file, becomes ImportExportException; the file
     * stream is closed here, not in the stream overload.
     */
    public static void saveProtocols(List protocols, File file) throws ImportExportException {
        try {
            OutputStream fout = new FileOutputStream(file);
            saveProtocols(protocols,fout);
            fout.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    } 

    public static void saveProtocols(List protocols, OutputStream outStream) throws ImportExportException {
        ServConfRowDescriptor descriptor = ProtocolDescription.protocolDescriptor;
        ExportHandler expHandler = new ExportHandler(descriptor);
        try {
            expHandler.handleExport(protocols, outStream, "protocols");
        }
        catch(IOException e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    public static void saveZones(List zones, File file) throws ImportExportException {
        try {
            OutputStream fout = new FileOutputStream(file);
            saveZones(zones,fout);
            fout.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    } 

    public static void saveZones(List zones, OutputStream outStream) throws ImportExportException {
        ServConfRowDescriptor descriptor = ZoneDescription.zoneDescriptor;
        ExportHandler expHandler = new ExportHandler(descriptor);
        try {
            expHandler.handleExport(zones, outStream, "zones");
        }
        catch(IOException e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * ExportHandler opens and writes the file itself from the path.
     */
    public static void saveZonesToEasyFormat(List zones, File file) throws ImportExportException {
        try {
            ExportHandler expHandler = new ExportHandler();
            String filePath = file.getPath();
            expHandler.exportNewZoneFormat(zones, filePath);
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    public static void saveFlavors(List flavors, FlavorType flavorType, File file) throws ImportExportException {
        try {
            OutputStream fout = new FileOutputStream(file);
            saveFlavors(flavors,flavorType,fout);
            fout.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    }	

    /**
     * Keeps only flavors whose type value equals flavorType's, in their original order. If none
     * match, it returns without writing anything, so the stream stays empty; the File overload
     * still creates or truncates the file. Example: flavors of types A, B, A with flavorType A
     * export two rows, labelled "flavors:" plus the type name.
     */
    public static void saveFlavors(List flavors, FlavorType flavorType, OutputStream outStream)
            throws ImportExportException {
        ArrayList flavorList = new ArrayList();
        Iterator iter = flavors.iterator();
        while (iter.hasNext()) {
            Flavor flavor = (Flavor)iter.next();
            // Compares the numeric values rather than the objects, so any FlavorType instances
            // with equal values match.
            if (flavor.getFlavorType().getValue() == flavorType.getValue()) {
                flavorList.add(flavor);
            }
        }
        if (flavorList.size()==0) {
            return;
        }
        ServConfRowDescriptor descriptor = new FlavorDescription(flavorType.getValue()).flavorDescriptor;
        ExportHandler expHandler = new ExportHandler(descriptor);
        try {
			expHandler.handleExport(flavorList, outStream, "flavors:" + flavorType.getName());
		} 
        catch (IOException e) {
			throw new ImportExportException(e.getMessage());
		}
    }
    /**
     * Unlike saveFlavors, the whole list goes to the exporter with no type filtering.
     */
    public static void saveFlavorsToEasyFormat(List flavors, File file) throws ImportExportException {
    	try {
    		ExportHandler expHandler = new ExportHandler();
    		String filePath = file.getPath();
    		expHandler.exportNewFlavorFormat(flavors, filePath);
    	}
    	catch(Exception e) {
    		throw new ImportExportException(e.getMessage());
    	}
    }

    /**
     * The argument order (file, policy) is the reverse of the stream overload.
     */
    public static void saveServices(File file, Policy policy) throws ImportExportException {
        try {
            FileOutputStream fout = new FileOutputStream(file);
            saveServices(policy, fout);
            fout.close();
        }
        catch(Exception e) {
            throw new ImportExportException(e.getMessage());
        }
    } 

    /**
     * Exports every service in the policy's classification config rather than a list from the
     * caller; ServiceExportHandler also receives the policy.
     */
    public static void saveServices(Policy policy, OutputStream outStream) throws ImportExportException {
        ServConfRowDescriptor descriptor = ServiceDescription.serviceDescriptor;
        ExportHandler expHandler = new ServiceExportHandler(descriptor, policy);
        try {
            expHandler.handleExport(policy.getClassificationCfg().getServiceList().getServices(), outStream, "services");
        }
        catch(IOException e) {
            throw new ImportExportException(e.getMessage());
        }
    }

    /**
     * Static synchronized, so only one thread at a time runs an export through here; init must
     * come before format on the formatter.
     */
    private synchronized static void exportUnzippedPolicy(Policy policy, Formatter formatter, PrintStream out) {
        formatter.init();
        formatter.format(out, policy, "policy");
    }

    /**
     * Parses into a new, empty Policy after calling init on the formatter. If importDefaultDss is
     * set and UpgradeApiUtils reports a DPI, the upgrade class is loaded from that jar with a
     * GeneralCaseClassLoader built from the jar path and the thread's context class loader, and
     * upgradePolicy is run on the parsed policy. Class-loading and instantiation failures are only
     * logged and the policy is returned as parsed; an ApplyException is logged and rethrown.
     */
    private static Policy importUnzippedPolicy(Formatter formatter, BufferedReader in, boolean importDefaultDss) throws ImportExportException {
        Policy policy = new Policy();
        // The start and finish timestamps in the debug log give the parse duration.
        logcat.debug("parse start: "+System.currentTimeMillis());
        formatter.init();
        formatter.parse(in, policy, "policy");
        logcat.debug("parse finish: "+System.currentTimeMillis());
        
        if (importDefaultDss && UpgradeApiUtils.dpiExists()) {
            File jar = UpgradeApiUtils.getUpgradeDpiJarFile();
            String classPath = jar.getAbsolutePath();
            GeneralCaseClassLoader loader = new GeneralCaseClassLoader(classPath, Thread.currentThread().getContextClassLoader());
            try {
                Class upgradeClass = loader.loadClass(UpgradeApiUtils.getDpiUpgradeClassName());
                Object newInstance = upgradeClass.newInstance();
                ((UpgradeApiInterface)newInstance).upgradePolicy(policy);
            } catch (ClassNotFoundException e) {
                logcat.error("Failed to upgrade policy", e);
            } catch (InstantiationException e) {
                logcat.error("Failed to upgrade policy", e);
            } catch (IllegalAccessException e) {
                logcat.error("Failed to upgrade policy", e);
            } catch (ApplyException e) {
                logcat.error("Failed to upgrade policy", e);
                throw new ImportExportException(e);
            }
        }
        
        return policy;
    }

    /**
     * Private constructor: the class only has static members and is never instantiated.
     */
    private ImportExportUtils() {
    }
    
	/**
	 * Data rows are Name, Description, Type, Item. Rows of type "Hostname" become rows of an HTTP
	 * URL flavor CSV and rows of type "Ip Range" become rows of a zone CSV, each CSV with its own
	 * header. Each list name gets a single index: the existing flavor's or zone's index if that
	 * name is already in the policy, otherwise the next free one, reused for later rows with that
	 * name. The flavor text is loaded before the zone text.
	 */
	public static void loadListArray(Policy policy, InputStream inStream) throws ImportExportException {
		HashMap urlFlavorIndices = new HashMap();
		FlavorList flavorList = policy.getClassificationCfg().getFlavorList();
		// next is called once per new list name, so every new name takes a different free index.
		Iterator freeUrlFlavorIndices = CollectionUtil.getAvailableIndexes(flavorList);
		HashMap zoneIndices = new HashMap();
		ZoneList zoneList = policy.getClassificationCfg().getZoneList();
		Iterator freeZoneIndices = CollectionUtil.getAvailableIndexes(zoneList);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		
		StringBuffer httpUrlListBuffer = new StringBuffer("Name,Index,flavorType,hostSuffix,paramsPrefix,uriSuffix,uriPrefix\r\n");
		StringBuffer zoneListBuffer = new StringBuffer("Name,Index,ipRange\r\n"); 
		// The first line that is not a comment is the column header and is skipped; every later
		// one is data.
		boolean readHeader = false;
		int linesRead = 0;
		
		try {
			String line = reader.readLine();
			// Reading stops at end of stream or at the first empty line, so rows after a blank
			// line are ignored.
			while (line != null && line.length() > 0) {
				// Comment lines are counted too, so the line number in error messages is the
				// physical, 1-based line in the input.
				linesRead++;
				if (!line.startsWith("#")) {
					if (!readHeader) {
						readHeader = true;
					}
					else {
						// With returnDelims true each comma is its own token, which is how
						// parseToken tells an empty field from a value.
						StringTokenizer tok = new StringTokenizer(line, ",", true);
						String listName = parseToken(tok, "Name", linesRead);
						// Description is read only to move past it.
						parseToken(tok, "Description", linesRead);
						String listType = parseToken(tok, "Type", linesRead);
						// Anything after the fourth field is ignored, so an item cannot itself
						// contain a comma.
						String listItem = parseToken(tok, "Item", linesRead);
						int listIndexVal = 0;
						
						// Example: rows "a,,Hostname,h1" and "a,,Hostname,h2" with no flavor named
						// a share one free index; a later row of type "Other" aborts the whole
						// call before either CSV is loaded.
						if (listType.equals("Hostname")) {
							if (!urlFlavorIndices.containsKey(listName)) {
								Flavor flavor = (Flavor) flavorList.findByName(listName);
								if (flavor != null) {
									urlFlavorIndices.put(listName, new Integer(flavor.getIndex()));
								}
								else {
									// The iterator yields objects that are cast to Integer when
									// read back below.
									urlFlavorIndices.put(listName, freeUrlFlavorIndices.next());
								}
							}
							listIndexVal = ((Integer)urlFlavorIndices.get(listName)).intValue();
							String aux = createHostListCsvTuple(listIndexVal, listName, listItem);
							httpUrlListBuffer.append(aux);
						}
						else if (listType.equals("Ip Range")) {
							if (!zoneIndices.containsKey(listName)) {
								Zone zone = (Zone) zoneList.findByName(listName);
								if (zone != null) {
									zoneIndices.put(listName, new Integer(zone.getIndex()));
								}
								else {
									zoneIndices.put(listName, freeZoneIndices.next());
								}
							}
							listIndexVal = ((Integer)zoneIndices.get(listName)).intValue();
							String aux = createZoneListCsvTuple(listIndexVal, listName, listItem);
							zoneListBuffer.append(aux);
						}
						else {
							throw new ImportExportException("Unsupported type \"" + listType + "\" in line " + linesRead);  
						}
					}
				}
				line = reader.readLine();
			}
			
			// Both texts are loaded even when no row of their kind was read; each then holds only
			// its header line.
			String toString = httpUrlListBuffer.toString();
			ByteArrayInputStream bais = new ByteArrayInputStream(toString.getBytes());
			ImportExportUtils.loadFlavors(policy, FlavorType.HTTP_URL_LITERAL, bais);
			toString = zoneListBuffer.toString();
			bais = new ByteArrayInputStream(toString.getBytes());
			ImportExportUtils.loadZones(policy, bais);
		} 
		catch (IOException e) {
			logcat.error("Failed to load list", e);
			throw new ImportExportException(e.getMessage());
		}
	}
	
	
	/**
	 * uriSuffix is always empty. An item whose host, params and prefix are all empty becomes a
	 * placeholder row, as the check below shows.
	 */
	private static String createHostListCsvTuple(int listIndex, String listName, String listItem) {
		// Splits an item around ":" and "?". For "ab:/x?q", host is the text before the colon,
		// "ab", uriPrefix is "/x" and params is "q". When there is no
		// ":", host is "" and the whole item becomes the prefix.
		int delimiterPos = listItem.indexOf(":");
		// With no colon delimiterPos is -1; indexOf treats that start as 0 and
		// substring(delimiterPos+1) starts at 0, so the whole item is searched and taken.
		int paramsDelimiterPos = listItem.indexOf("?", delimiterPos);
		
		String host = (delimiterPos == -1) ? "" : listItem.substring(0, delimiterPos);
		String params = (paramsDelimiterPos != -1) ? listItem.substring(paramsDelimiterPos+1) : "";
		String uriPrefix = (paramsDelimiterPos != -1) ? listItem.substring(delimiterPos+1, paramsDelimiterPos) : listItem.substring(delimiterPos+1);
		String uriSuffix = "";
		// Since uriSuffix is always empty, this fires when host, params and prefix are all empty;
		// for example an item of "" or ":" gives "No items,null,null,null".
		if (host.length() == 0 && params.length() == 0 && uriPrefix.length() == 0 && uriSuffix.length() == 0) {
			host = "No items";
			params = "null";
			uriPrefix = "null";
			uriSuffix = "null";
		}
		// Field order matches the header built in loadListArray: host fills hostSuffix, params
		// fills paramsPrefix and the prefix goes last.
		return listName + "," + listIndex + "," + "HTTP_URL" + "," + host + "," + params + "," + uriSuffix + "," + uriPrefix + "\r\n"; 
	}
	
	
	/**
	 * An empty item becomes the "No items" placeholder, as for host rows; the columns follow the
	 * Name,Index,ipRange header.
	 */
	private static String createZoneListCsvTuple(int listIndex, String listName, String listItem) {
		if (listItem.length() == 0) {
			listItem = "No items";
		}
		return listName + "," + listIndex + "," + listItem + "\r\n"; 
	}
	
	
	/**
	 * Reads one field from a tokenizer that returns commas as tokens. A comma where a value is
	 * expected means an empty field, and that comma is taken as the delimiter; otherwise the value
	 * is returned and the comma after it, if any, is consumed. Example: "a,,Hostname,h" yields
	 * "a", "", "Hostname", "h". When the line runs out first, the exception names the field and
	 * the line.
	 */
	private static String parseToken(StringTokenizer tok, String expectedTokenType, int parsedLineNumber) throws ImportExportException {
		if (!tok.hasMoreTokens()) { 
			throw new ImportExportException("Missing type \"" + expectedTokenType + "\" in line " + parsedLineNumber);
		}
		String result = tok.nextToken();
		if (result.equals(",")) {
			return "";
		}
		// skip the following delimiter, if any
		if (tok.hasMoreTokens()) {
			tok.nextToken();
		}
		return result;
	}
}
