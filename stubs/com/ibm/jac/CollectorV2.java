/*
 * Stand-in for the host framework (com.ibm.jac), which can't be had here: the base class of a
 * collector, with the trace and message helpers that the collector calls. Everything goes to a
 * java.util.logging logger named after the collector's class.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public abstract class CollectorV2
	implements Collector
{
	private final Logger logger = Logger.getLogger(getClass().getName());

	protected void entry(Object source, String method)
	{ logger.entering(source.getClass().getName(), method); }

	protected void exit(Object source, String method)
	{ logger.exiting(source.getClass().getName(), method); }

	protected void stackTrace(Throwable thrown, Object source, String method)
	{ logger.throwing(source.getClass().getName(), method, thrown); }

	/**
		Logs the message as a warning.
	*/
	protected void logMessage(String id, String catalog, String defaultText, Object[] args)
	{ logger.warning(text(id, catalog, defaultText, args)); }

	/**
		@return	A Message named by the id, whose one data row holds the message text.
	*/
	protected Message errorMessage(String id, String catalog, String defaultText, Object[] args)
	{
		Message message = new Message(id);
		message.getDataVector().addElement(new String[]{ text(id, catalog, defaultText, args) });
		return(message);
	}

	/**
		Takes the text for the id from the catalog's ResourceBundle, or the id and the default
		text when the bundle or the key is missing, and fills in the args.
	*/
	private static String text(String id, String catalog, String defaultText, Object[] args)
	{
		String pattern;

		try
		{ pattern = ResourceBundle.getBundle(catalog).getString(id); }
		catch(MissingResourceException e)
		{ pattern = id + ": " + defaultText; }

		return(MessageFormat.format(pattern, args));
	}
}
