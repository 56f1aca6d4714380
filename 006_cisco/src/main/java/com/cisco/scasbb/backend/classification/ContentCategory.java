package com.cisco.scasbb.backend.classification;

/**
 * A content category; adds nothing to BaseClassificationObject.
 */
public interface ContentCategory extends BaseClassificationObject {


}
