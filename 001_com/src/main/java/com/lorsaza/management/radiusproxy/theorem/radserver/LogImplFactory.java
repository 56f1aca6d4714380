package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Creates LogImpl instances.
*/
public interface LogImplFactory {

	public LogImpl createLogImpl();
}
