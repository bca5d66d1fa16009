/*
 * Stand-in for the host framework (com.ibm.jac), which can't be had here: the interface
 * through which the host, here CollectorRunner, calls a collector.
 */
package com.ibm.jac;

import java.util.Vector;

public interface Collector
{
	String[] getCompatibleOS();

	int getReleaseNumber();

	String getDescription();

	Vector getParameters();

	CollectorTable[] getTables();

	Message[] executeV2();
}
