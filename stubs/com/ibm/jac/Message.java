/*
 * Stand-in for the host framework (com.ibm.jac), which can't be had here: a named message
 * whose data vector holds the rows a collector returns.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	private final String name;

	private final Vector dataVector = new Vector();

	public Message(String name)
	{ this.name = name; }

	public String getName()
	{ return(name); }

	public Vector getDataVector()
	{ return(dataVector); }
}
