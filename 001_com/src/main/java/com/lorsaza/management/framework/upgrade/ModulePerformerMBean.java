package com.lorsaza.management.framework.upgrade;

import java.io.File;

import javax.management.DynamicMBean;

/**
 * This is the interface handled by MBeans that perform upgrade actions for
 * packaged modules. Each backing MBean should implement this interface.
 * 
 * <p>
 * Actions performed in this interface are:
 * <ul>
 * <li> Installation: Installs the device cards represented by the package. </li>
 * <li> Uninstallation: Removes the device cards.</li>
 * <li> Upgrade: Upgrades cards already installed.</li>
 * <li> Rollback: Revert cards to a previous version</li>
 * </ul>
 */
public interface ModulePerformerMBean extends DynamicMBean {
	/** Reserved folder to use for saving temporary state-related data */
	public static final String TEMP_DIR="tmp";
	/** Backup directory name */
	public static final String BACKUP_DIR="bck";
	/** Mbean attribute which retrieves the element names that this MBean can handle */
	public static final String ELEMENT_NAMES_ATTRIBUTE = "elementNames";
	/** Mbean attribute which retrieves the domain name of this mbean*/
	public static final String DOMAIN_NAMES_ATTRIBUTE = "domainNames";
	   /**
     * Checks if the module can perform the uninstall operation for the
     * specified module reader. If so returns true. If the operation cannot be
     * performed, or if the operation cannot be determined, returns false.
     * <p>
     * The performer does not need to uninstall ALL modules mentioned in the
     * reader, but a test is required that not contradictory device cards will
     * refer to other device cards (i.e. a card used by other cards will not
     * be uninstalled unless either the user or another module will uninstall
     * that first).
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file was extracted to
     */
    public boolean canPerformUnInstall(ModuleReader reader,File destinationDir);

    /**
     * Checks if the module can perform an installation operation. If so
     * returns true. If the operation cannot be performed, or if the operation
     * cannot be determined, returns false.
     * <p>
     * When the performer gets this call, the cards are not registered yet with
     * element managers, so the performer does not have to handle conflicts
     * with existing cards. This is to allow sequences of
     * uninstall-install-uninstall etc. to work.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public boolean canPerformInstall(ModuleReader reader,File destinationDir);

    /**
     * Checks if the module can perform an upgrade operation. If so returns
     * true. If the operation cannot be performed, or if the operation cannot
     * be determined, returns false.
     * <p>
     * In particular, if a card was installed before and no changes made to the
     * performer/element manager for this release then upgrade might still be
     * possible. It is up to the performer to determine whenever these
     * conditions exist.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public boolean canPerformUpgrade(ModuleReader reader,File destinationDir);

    /**
     * Similar to upgrade, checks if the element can be rollbacked. In addition
     * to check the module data, a check that SPECIFIC elements can be
     * rollbacked (e.g. if an element that had a previous version, and that
     * version is stored in the module and saved)
     * 
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public boolean canPerformRollback(ModuleReader reader,File destinationDir);

    /**
     * Performs uninstall
     *
     * <p>
     * Test for correctness/consistency must be performed in
     * canPerformUnInstall() and NOT in this method.
     * 
     * This method is invoked on background thread, the module may take some
     * time to finish the operation, and must update the progress information
     * for the progress/progressIndication attributes.
     * 
     * When the operation is completed, the module MBean must unregister itself
     * from the MBean server, and use the core-provided thread to complete the
     * operation and unregister the module.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
	 */
    public void performUnInstall(ModuleReader reader,File destinationDir);

    /**
     * Performs an install operation.
     * <p>
     * Test for correctness/consistency must be performed in canPerformInstall()
     *  and NOT in this method.
     * 
     * This method is invoked on background thread, the module may take some
     * time to finish the operation, and must update the progress information
     * for the progress/progressIndication attributes.
     * 
     * When the operation is completed, the module MBean must unregister itself
     * from the MBean server, and use the core-provided thread to complete the
     * operation and unregister the module.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public void performInstall(ModuleReader reader,File destinationDir);

    /**
     * Performs an upgrade operation.
     * <p>
     * Test for correctness/consistency must be performed in canPerformUpgrade()
     *  and NOT in this method.
     * 
     * This method is invoked on background thread, the module may take some
     * time to finish the operation, and must update the progress information
     * for the progress/progressIndication attributes.
     * 
     * When the operation is completed, the module MBean must unregister itself
     * from the MBean server, and use the core-provided thread to complete the
     * operation and unregister the module.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public void performUpgrade(ModuleReader reader,File destinationDir);

    /**
     * Performs a rollback operation.
     * <p>
     * Test for correctness/consistency must be performed in canPerformRollback()
     *  and NOT in this method.
     * 
     * This method is invoked on background thread, the module may take some
     * time to finish the operation, and must update the progress information
     * for the progress/progressIndication attributes.
     * 
     * When the operation is completed, the module MBean must unregister itself
     * from the MBean server, and use the core-provided thread to complete the
     * operation and unregister the module.
     * @param reader the reader object which refers to the package. 
     * @param destinationDir the directory where the module package jar file is extracted to
     */
    public void performRollback(ModuleReader reader,File destinationDir);

    /**
     * Determines whenever the performed operation needs to be rollbacked
     *  due to errors.
     *  If the operation cannot be determined yet (e.g. is still in progress),
     *  returns false.
     */
    public boolean processCompletedSuccessfully();

    /**
     * If the operation is a failure or a success, this attribute should
     * contain a short string explaining what was done to perform/rollback the
     * operation. Examples (for install) will be "(25 cards installed)" or
     * "(Installation failed, 20 cards rolled back successfully)"
     */
    public String getResultString();

    /**
     * Return a short IN-PROGRESS indication string of what happens now
     */
    public String getProgressString();

    /**
     * This is an index indication of what happens now. e.g. if the modules
     * installs several sets of cards, and the progress string returns the type
     * of cards being installed now, the progress index will return the ordered
     * index of this element card. For instance "3".
     */
    public int getProgressIndication();

    /**
     * This attribute has two uses. It indicates if the operation is still in
     * progress, and it also indicates the number of items involved in the
     * installation.
     * 
     * By default the "not being used" value for this attributed is -1. If the
     * operation is in progress, and the progress indication starts counting
     * from 1, then the value is the highest value returned by the progress
     * indication attribute. By default this attribute returns -1.
     * 
     * For instance if this attribute returns "5" the series of progress
     * indication values returned should be 1,2,3,4,5.
     */
    public int getMaximumProgressIndex();

    /**
     * return true if the infrastructure supports requested operation and is
     * ready to restart
     */
    public boolean restart();

    /**
     * Force the element to reset. The performer entered an inconsistent
     * unrecoverable state and the infrastructure is not usable. The performer
     * should reset the process state to uninitialized state so one of the other
     * operation methods could be used to clean up and/or install new packages.
     * Note that some or all packages could be corrupted and incapable to correct
     * themselves automatically.
     */
    public void reset();
	
}
