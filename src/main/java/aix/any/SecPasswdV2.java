package aix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorTable;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unix.utils.password.EncryptedPassword;
import unix.utils.password.EncryptionMgr;
import unix.utils.password.InvalidEncryptionException;

/**
	This collector will gather information from "/etc/security/passwd" file.
*/

public class SecPasswdV2
	extends CollectorV2
{
	/* Class variables */

	private static final int RELEASE = 3;

	/**
	 * One entry per table; TABLE_DEFINITION, messages and table are indexed in step with this
	 * array, so a new table needs a matching column row there.
	 */
	private static final String[] TABLENAME = { "AIX_SEC_PASSWD_V2" };

	
	private static final String DESCRIPTION = "Description: Collects password information (username, flags, and the last password change date) from the /etc/security/passwd file.";
	




	
	private static final String[] COMPATIBLE_OS = { "AIX" };
	
	private static final String DEFAULT_FILE = "/etc/security/passwd";
	
	/**
	 * Resolves to the runtime class name, so the per-collector message catalog below follows the
	 * class (here aix.any.SecPasswdV2Messages).
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	
	private final String COLLECTOR_MESSAGE_CATALOG = 
		new StringBuffer(COLLECTOR_NAME).append("Messages").toString();
	
	private static final String COMMON_MESSAGE_CATALOG =
		"com.ibm.jac.msg.CollectorMessages";
	
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	/**
	 * Boolean columns are SMALLINT, so true and false are written as 1 and 0 wrapped in Short.
	 */
	private static final short TRUE 	= 1;
	private static final short FALSE 	= 0;
	
	private static final char USERNAME_DELIM 			= ':';
	private static final char ATTRIB_VALUE_SEPARATOR 	= '=';
	private static final String ATTRIB_PASSWD 			= "password";
	private static final String ATTRIB_LASTUPDATE 		= "lastupdate";
	private static final String ATTRIB_FLAG 			= "flags";
	private static final String ATTRIB_FLAG_ADMIN 		= "ADMIN";
	private static final String ATTRIB_FLAG_ADMCHG 		= "ADMCHG";
	private static final String ATTRIB_FLAG_NOCHECK 	= "NOCHECK";
	

	// The following constants specify the indexes into the record for the 
	// various fields in the table

	static final int F_BASE					= 5;
	/**
	 * These indexes must match the column order in TABLE_DEFINITION; F_BASE marks the first column
	 * set from the password value.
	 */
	static final int F_ACCOUNT_ACTIVE 		= 5; 	/* index into the array for field 5 */
	static final int F_PASS_EMPTY 			= 6;  	/* index into the array for field 6 */
	static final int F_PASS_SAME_AS_UNAME 	= 7;  	/* index into the array for field 7 */
	static final int F_IS_MD5 				= 8;  	/* index into the array for field 8 */
	static final int F_IS_BLOWFISH 			= 9;  	/* index into the array for field 9 */
	static final int F_IS_DES 				= 10; 	/* index into the array for field 10 */
	
	/**
	 * Each row built in executeV2 is an Object array in exactly this column order, with USER_NAME
	 * at 0 and LAST_UPDATE at 4.
	 */
	private static final CollectorTable.Column [][] TABLE_DEFINITION =
	{ {
		new CollectorTable.Column("USER_NAME", 						Types.VARCHAR, 	32),		// 0 - Name of the user
		new CollectorTable.Column("ALLOW_ADMIN", 						Types.SMALLINT, 0),			// 1 - Allow ADMIN
		new CollectorTable.Column("ALLOW_ADMCHG", 						Types.SMALLINT, 0),			// 2 - Allow ADMCHG
		new CollectorTable.Column("ALLOW_NOCHECK", 					Types.SMALLINT, 0),			// 3 - Allow NOCHECK 
		new CollectorTable.Column("LAST_UPDATE", 						Types.TIMESTAMP, 0),		// 4 - Last updated timestamp
		new CollectorTable.Column("IS_ACCOUNT_ACTIVE", 				Types.SMALLINT, 0), 		// 5 - Is account active
		new CollectorTable.Column("IS_PASSWD_EMPTY", 					Types.SMALLINT, 0),			// 6 - Is the password empty?
		new CollectorTable.Column("IS_PASSWD_ENCRYPT_USERNAME", 		Types.SMALLINT, 0),			// 7 - Is the password the same as username
		new CollectorTable.Column("IS_MD5", 							Types.SMALLINT, 0),			// 8 - Is an MD5 password
		new CollectorTable.Column("IS_BLOWFISH", 						Types.SMALLINT, 0),			// 9 - Is a Blowfish password
		new CollectorTable.Column("IS_DES", 							Types.SMALLINT, 0),			// 10 - Is a DES password
	}};

	
	/**
		This method returns a list of the operating systems on which this 
		collector can be run.

		@return	String array  containing the supported operation systems on
				which this collector can be run.
		@see	Collector#getCompatibleOS()
	*/
	
	public String[] getCompatibleOS()
	{ return(SecPasswdV2.COMPATIBLE_OS);}
	
	
	/**
		This method returns a number that is used to indicate the version or
		release number of the collector.

		@return	Integer object containing the release number.
		@see	Collector#getReleaseNumber()
	*/

	public int getReleaseNumber()
	{ return(SecPasswdV2.RELEASE);}

	  
	/**
		This method returns a description of the tasks performed by the
		collector.

		@return	String containing the description of the collector.
		@see	Collector#getDescription()
	*/
	
	public String getDescription()
	{ return(SecPasswdV2.DESCRIPTION);}

	  
	/**
		This method returns a Vector of Parameters for this collector.
		This collector takes no parameters.
		
		@return	An empty <code>Vector</code>.
	*/
	
	public Vector getParameters()
	{ return(new Vector());}
	

	/**
		This method returns the table and column definitions associated with
		the collector.
		
		@return	Array of CollectorTable objects, each holding a table name
				and its com.ibm.jac.CollectorTable.Column objects.
		@see	Collector#getTables()
		@see	CollectorTable#getColumns()
	*/
	
	public CollectorTable[] getTables()
	{
		CollectorTable[] temp = new CollectorTable[SecPasswdV2.TABLENAME.length];

		for(int t = 0; t < SecPasswdV2.TABLENAME.length; t++)
		{
			temp[ t ] = new CollectorTable(SecPasswdV2.TABLENAME[ t ]);
			

			for(int c = 0; c < SecPasswdV2.TABLE_DEFINITION[ t ].length; c++)
			{
				temp[ t ].addColumn(SecPasswdV2.TABLE_DEFINITION[ t ][ c ]);
			}
		}

		return(temp);
	}
	
	
	/**
		The executeV2() method is where the work of collecting the information
		is actually performed.
		
		@return	Message[] as defined by the supported tables, or an error
				message if the collection failed.
		@see	Collector#executeV2()
	 */

	public Message[] executeV2()
	{
		// Every return path below calls exit with the same method name, so entry and exit stay
		// paired in the trace.
		entry(this, EXECUTE_METHOD_NAME);

		CollectorTable[] catalog = getTables();
		Vector[] table = new Vector[ SecPasswdV2.TABLENAME.length ];
		Message[] messages = new Message[ SecPasswdV2.TABLENAME.length ];
		BufferedReader reader = null;
		
		Hashtable users = new Hashtable();
		Hashtable attributeValues = null; 
		
		
		// The first data element of each message is the header row of column names; user rows
		// follow it.
		for(int t = 0; t < SecPasswdV2.TABLENAME.length; t++)
		{
			messages[ t ] = new Message(SecPasswdV2.TABLENAME[ t ]);
			table[ t ] = catalog[ t ].getColumns();
		
			String[] headers = new String[ table[ t ].size() ];
		
			for(int c = 0; c < table[ t ].size(); c++)
			{ headers[ c ] = ((CollectorTable.Column)table[ t ].elementAt(c)).getName(); }
		
			messages[ t ].getDataVector().addElement(headers);
		}


		File fUserConfig = new File(SecPasswdV2.DEFAULT_FILE);
		
		// A missing file is only a warning: the messages with header rows and no data are
		// returned, not an error.
		if(! fUserConfig.exists())
		{
			logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages",
				"File {0} does not exist.", new Object[]{ SecPasswdV2.DEFAULT_FILE });
			exit(this, EXECUTE_METHOD_NAME);
			return(messages);
		}
		

		/* ********************************************************************** *\
		 * the below code reads the contents of the password file.  
		 * The format for this file is as follows:
		 *
		 * 		user_name:
		 *			password = encrypted_password_value
		 *			lastupdate = unix_timestamp
		 *			flags = flag_value_ADMIN | flag_value_ADMCHG | flag_value_NOCHECK
		 *
		\* ********************************************************************** */

		try
		{
			reader = new BufferedReader(new FileReader(fUserConfig));
			String line = "", userName = "";
			
			while( (line = reader.readLine()) != null)
			{
				line = line.trim();

				if(line.length() == 0)
				{ continue; }
		
				// Any line holding a colon starts a new user stanza; the user name is the text
				// before the first colon.
				int separator = line.indexOf(SecPasswdV2.USERNAME_DELIM);


				/* First determine if this is a new user account entry */

				if(separator != -1)
				{
					/* Save the data for the previous user */

					if(userName.length() > 0)
					{
						// The previous user is stored only once its stanza ends, so a user is kept
						// even with no attributes; a later stanza with the same name replaces the
						// earlier one.
						if(attributeValues != null)
						{ users.put(userName, attributeValues); }
					}
					
					userName = line.substring(0, separator);
					attributeValues = new Hashtable();
				}
				else 
				{
					/* 
						If the attribute hashtable is NULL at this time, it means
						that there is no corresponding "username:" in the file.
						Do not do any processing, continue to the next line
					*/
					
					if(attributeValues == null)
					{ continue; }
					
					/* Now determine if there are one or more attribute entry */
					
					separator = line.indexOf(SecPasswdV2.ATTRIB_VALUE_SEPARATOR);

					// A line with no '=' or starting with '=' is logged and skipped.
					if(separator == -1 || separator == 0)
					{ 
						/* 
							Invalid entry was found in the /etc/security/passwd file for 
							the current user
						*/

						logMessage(
							"HCVXA0030W", 
							COLLECTOR_MESSAGE_CATALOG,
							"An invalid entry was found in the file {0} for the user {1}. The unrecognized entry is: {2}.",
							new Object[]{
								SecPasswdV2.DEFAULT_FILE,
								userName, 
								line}
						);
						
						/* This could mean the user does not have any attributes */
						
						if(line.equals(SecPasswdV2.ATTRIB_PASSWD))
						{
							// A bare "password" line drops the whole current user, so no row is
							// produced for it.
							userName = "";
							attributeValues = null;
							continue;
						}
						continue;
					}

					/* Now going to read the value of the attribute */
					
					String value = line.substring(separator + 1).trim();
					
					// Only the first whitespace-separated token of a value is kept, so "flags =
					// ADMIN ADMCHG" stores just "ADMIN".
					if(value.length() > 0)
					{
						StringTokenizer valueTokenizer = new StringTokenizer(value);
						
						if(valueTokenizer.countTokens() > 0)
						{ value = valueTokenizer.nextToken(); }
					}

					/*
						Now store both the attribute and its corresponding value in the
						Hashtable that is temporarily going to hold all the attributes
						for the current user
					*/
					
					attributeValues.put(line.substring(0, separator).trim(), value);
				}
			}			

			/* Save attributes for the last read user */

			if(userName.length() > 0)
			{
				if(attributeValues != null)
				{ users.put(userName, attributeValues); }
			}

			/* Check to see if the any information was collected by this collector */

			if(users.size() == 0)
			{
				logMessage(
					"HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", 
					"The file {0} exists but does not contain any valid data.",
					new Object[]{ SecPasswdV2.DEFAULT_FILE });
			}
			else
			{
				// Hashtable order is unspecified, so output rows are not in file order.
				Enumeration uKeys = users.keys();
				
				while(uKeys.hasMoreElements())
				{
					String username = (String) uKeys.nextElement();
					
					
					Hashtable attributes = (Hashtable) users.get(username);
					Object[] row = new Object[ table[ 0 ].size() ];
					
					row[ 0 ] = username;
					row[ 1 ] = new Short(SecPasswdV2.FALSE);
					row[ 2 ] = new Short(SecPasswdV2.FALSE); 
					row[ 3 ] = new Short(SecPasswdV2.FALSE);
	
	
					// Attributes are removed as they are read, so whatever remains afterwards is
					// logged as unrecognized.
					String temp = (String) attributes.remove(SecPasswdV2.ATTRIB_FLAG);
					
					// Only a single flag value is recognized; any other text leaves all three flag
					// columns at 0.
					if(temp != null && temp.length() != 0)
					{
						 if(temp.equals(SecPasswdV2.ATTRIB_FLAG_ADMIN))
						 { row[ 1 ] = new Short(SecPasswdV2.TRUE); }
						 else if(temp.equals(SecPasswdV2.ATTRIB_FLAG_ADMCHG))
						 { row[ 2 ] = new Short(SecPasswdV2.TRUE); }
						 else if(temp.equals(SecPasswdV2.ATTRIB_FLAG_NOCHECK))
						 { row[ 3 ] = new Short(SecPasswdV2.TRUE); }
					}
					
					temp = (String) attributes.remove(SecPasswdV2.ATTRIB_LASTUPDATE);
					
					// lastupdate is seconds since the epoch and Timestamp wants milliseconds, e.g.
					// 1000000000 becomes 1000000000000 ms.
					if(temp != null && temp.length() > 0)
					{
						try
						{ row[ 4 ] = new java.sql.Timestamp(Long.parseLong(temp) * 1000); }
						catch(NumberFormatException e)
						{
							// A non-numeric lastupdate skips the whole user, not just this column.
							logMessage(
								"HCVXA0030W", 
								COLLECTOR_MESSAGE_CATALOG,
								"An invalid entry was found in the file {0} for the user {1}. The unrecognized entry is: {2}.",
								new Object[]{
									SecPasswdV2.DEFAULT_FILE,
									username,
									new StringBuffer(SecPasswdV2.ATTRIB_LASTUPDATE + 
										" = ").append(temp).toString()
								}
							);
							/* 
								Not all of the required columns can be filled in 
								for the username in the current row
							*/
							continue;
						}
					}
					else
					{ row[ 4 ] = null; }
					

					temp = (String) attributes.remove(SecPasswdV2.ATTRIB_PASSWD);
					
					// A user without a password attribute gets no row; an empty password value
					// still counts as present.
					if(temp == null)
					{
						logMessage(
							"HCVXA0031W",
							COLLECTOR_MESSAGE_CATALOG,
							"The file {0} does not contain required attribute {1} for the user {2}.",
							new Object[]{ 
								SecPasswdV2.DEFAULT_FILE, 
								SecPasswdV2.ATTRIB_PASSWD, // "password"
								username}
							);
						continue;
					}

					/* Now if there are any attributes left, log it all */
					
					Enumeration attKeys = attributes.keys();
					
					while(attKeys.hasMoreElements())
					{
						String attKey = (String) attKeys.nextElement();
						
						String unidentifiedEntry = (new StringBuffer(attKey)).append(
							" = ").append(
							attributes.get(attKey)).toString();
						
						logMessage(
							"HCVXA0030W", 
							COLLECTOR_MESSAGE_CATALOG,
							"An invalid entry was found in the file {0} for the user {1}. The unrecognized entry is: {2}.",
							new Object[]{
								SecPasswdV2.DEFAULT_FILE,
								username,
								unidentifiedEntry}
						);
					}


					/* 
						Now process the encrypted password value.
					*/

					if(temp.length() == 0)
					{
						/* There is no password */
						row[ SecPasswdV2.F_ACCOUNT_ACTIVE ] = new Short(SecPasswdV2.TRUE);
						// An empty password value is reported as an active account with an empty
						// password.
						row[ SecPasswdV2.F_PASS_EMPTY ] = new Short(SecPasswdV2.TRUE);
						row[ SecPasswdV2.F_PASS_SAME_AS_UNAME ] = new Short(SecPasswdV2.FALSE);
						row[ SecPasswdV2.F_IS_MD5 ] = new Short(SecPasswdV2.FALSE);
						row[ SecPasswdV2.F_IS_BLOWFISH ] = new Short(SecPasswdV2.FALSE);
						row[ SecPasswdV2.F_IS_DES] = new Short(SecPasswdV2.FALSE);
					}
					else
					{
						// Result codes handled: 1 active, 0 inactive, -1 and -2 leave the activity
						// and emptiness columns null, with -2 setting the three type columns to 0;
						// any other code leaves columns 5 to 10 null.
						switch(EncryptionMgr.isAccountActive(temp))
						{
							case 0:
								row[ SecPasswdV2.F_ACCOUNT_ACTIVE] = new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_PASS_EMPTY] = null;
								row[ SecPasswdV2.F_PASS_SAME_AS_UNAME] = null;
								row[ SecPasswdV2.F_IS_MD5] = null;
								row[ SecPasswdV2.F_IS_BLOWFISH] = null;
								row[ SecPasswdV2.F_IS_DES] = null;
								break;

							case -1:
								row[ SecPasswdV2.F_ACCOUNT_ACTIVE] = null;
								row[ SecPasswdV2.F_PASS_EMPTY] = null;
								row[ SecPasswdV2.F_PASS_SAME_AS_UNAME] = null;
								row[ SecPasswdV2.F_IS_MD5] = null;
								row[ SecPasswdV2.F_IS_BLOWFISH] = null;
								row[ SecPasswdV2.F_IS_DES] = null;
								break;

							case -2:
								row[ SecPasswdV2.F_ACCOUNT_ACTIVE] = null;
								row[ SecPasswdV2.F_PASS_EMPTY] = null;
								row[ SecPasswdV2.F_PASS_SAME_AS_UNAME] = null;
								row[ SecPasswdV2.F_IS_MD5] = new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_IS_BLOWFISH] = new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_IS_DES] = new Short(SecPasswdV2.FALSE);
								break;

							case 1:

								row[ SecPasswdV2.F_ACCOUNT_ACTIVE] = new Short(SecPasswdV2.TRUE);

								// Only reached for active accounts; a null result counts as an empty
								// password of no known type.
								EncryptedPassword encryptedPassword = EncryptionMgr.getEncryption(temp);

								/* Verify if the password field is set to some value */

								row[ SecPasswdV2.F_PASS_EMPTY] = new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_PASS_SAME_AS_UNAME] = new Short(SecPasswdV2.FALSE);


								try
								{
									// An InvalidEncryptionException from these comparisons leaves
									// both columns at their 0 defaults set just above.
									if(encryptedPassword == null || encryptedPassword.equals(""))
									{ 
										row[ SecPasswdV2.F_PASS_EMPTY] = new Short(SecPasswdV2.TRUE); 
									}
									else if(encryptedPassword.equals(username))
									{
										row[ SecPasswdV2.F_PASS_SAME_AS_UNAME ] = new Short(SecPasswdV2.TRUE);
									} 
								}
								catch(InvalidEncryptionException ex)
								{
									/* Do nothing here */
								}

								row[ SecPasswdV2.F_IS_MD5 ] 		= new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_IS_BLOWFISH ] 	= new Short(SecPasswdV2.FALSE);
								row[ SecPasswdV2.F_IS_DES ] 		= new Short(SecPasswdV2.FALSE);


								/* Find out what kind of password this really is */

								// Types 1, 2 and 3 map to MD5, Blowfish and DES; any other type
								// leaves all three at 0.
								switch(encryptedPassword == null ? 0 : encryptedPassword.getEncryptionType())
								{
									case 1:
										row[ SecPasswdV2.F_IS_MD5] = new Short(SecPasswdV2.TRUE);
										break;

									case 2:
										row[ SecPasswdV2.F_IS_BLOWFISH] = new Short(SecPasswdV2.TRUE);
										break;

									case 3:
										row[ SecPasswdV2.F_IS_DES] = new Short(SecPasswdV2.TRUE);
										break;

								
									default:
								}
								
								break;
	
							default:
						}
	
						
					}
					

					/* All processing for the current user is now complete */
					
					messages[ 0 ].getDataVector().addElement(row);
				}
			}
		}
		catch(FileNotFoundException fileNotFoundException)
		{
			stackTrace(fileNotFoundException, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			
			// An open failure replaces all table messages with a single error message.
			return(
				new Message[]{	
					errorMessage("HCVHC0001E", 
						"com.ibm.jac.msg.CollectorMessages",
						"An error occurred opening the file {0}.", 
						new Object[]{ SecPasswdV2.DEFAULT_FILE }) });
		}
		catch(IOException ioException)
		{
			stackTrace(ioException, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			
			return(
				new Message[]{	
					errorMessage("HCVHC0002E", 
						"com.ibm.jac.msg.CollectorMessages",
						"An error occurred reading the file {0}.", 
						new Object[]{ SecPasswdV2.DEFAULT_FILE }) });
		}
		catch(Exception exception)
		{
			stackTrace(exception, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			
			return(
				new Message[]{ 
					errorMessage("HCVHC0000E",
						"com.ibm.jac.msg.CollectorMessages",
						"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
						new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, exception.getClass().getName() })	});
		}
		finally
		{
			// The reader is closed on every path, including the early error returns; a close
			// failure is ignored.
			try
			{ if(reader != null) { reader.close(); }	}
			catch(IOException ioException)
			{}
		}

		exit(this, EXECUTE_METHOD_NAME);
		return(messages);
	}
}
