package com.cisco.scasbb.backend.classification;

public interface Signature extends BaseClassificationObject {


}
