/*
 * Stand-in for the host framework (com.ibm.jac), which can't be had here: the host's part of a
 * run. Loads the collector named by args[0], prints what it tells of itself, calls executeV2()
 * and prints each message it returns, row by row.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Enumeration;

public class CollectorRunner
{
	public static void main(String[] args)
		throws Exception
	{
		Collector collector = (Collector) Class.forName(args[ 0 ]).getDeclaredConstructor().newInstance();

		System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println(collector.getDescription());
		System.out.println("Parameters: " + collector.getParameters().size());

		CollectorTable[] tables = collector.getTables();

		for(int t = 0; t < tables.length; t++)
		{
			System.out.print("Table " + tables[ t ].getName() + ":");

			for(int c = 0; c < tables[ t ].getColumns().size(); c++)
			{ System.out.print(" " + ((CollectorTable.Column) tables[ t ].getColumns().elementAt(c)).getName()); }

			System.out.println();
		}

		Message[] messages = collector.executeV2();

		for(int m = 0; m < messages.length; m++)
		{
			System.out.println("Message " + messages[ m ].getName() + ":");

			for(Enumeration rows = messages[ m ].getDataVector().elements(); rows.hasMoreElements(); )
			{
				Object row = rows.nextElement();
				System.out.println("  " + (row instanceof Object[] ? Arrays.toString((Object[]) row) : row));
			}
		}
	}
}
