package com.cisco.scasbb.backend.classification;

/**
 * An IP protocol; adds nothing to BaseClassificationObject.
 */
public interface IPProtocol extends BaseClassificationObject {


}
