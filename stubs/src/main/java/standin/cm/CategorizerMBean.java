package standin.cm;

/**
 * Stand-in for the Collection Manager (a host that is not rebuilt): the management interface of its categorizer,
 * registered as CM:name=Categorizer, with the rate its data provider reads (CMInfoDataProvider).
 */
public interface CategorizerMBean {

	/** RDRs per second the categorizer took over the last full seconds. */
	Float getCurrentRdrRate();

	/** RDRs the categorizer took since it started. */
	long getRdrs();
}
