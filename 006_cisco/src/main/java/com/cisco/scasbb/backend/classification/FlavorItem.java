package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

/**
 * Base of the items a Flavor holds; the subinterfaces carry the fields.
 */
public interface FlavorItem extends EObject {


}
