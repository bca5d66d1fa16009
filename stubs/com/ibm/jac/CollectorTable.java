/*
 * Stand-in for the host framework (com.ibm.jac), which can't be had here: a table definition,
 * a name and its columns in order.
 */
package com.ibm.jac;

import java.util.Vector;

public class CollectorTable
{
	private final String name;

	private final Vector columns = new Vector();

	public CollectorTable(String name)
	{ this.name = name; }

	public String getName()
	{ return(name); }

	public void addColumn(Column column)
	{ columns.addElement(column); }

	public Vector getColumns()
	{ return(columns); }

	/**
		A column of a table. Its SQL type and size are taken but not kept: nothing in this
		stand-in reads them.
	*/
	public static class Column
	{
		private final String name;

		public Column(String name, int sqlType, int size)
		{ this.name = name; }

		public String getName()
		{ return(name); }
	}
}
