package aix.any;

import java.util.ListResourceBundle;

public class SecPasswdV2Messages
	extends ListResourceBundle
{
	/* Class variables */

    private static final String COPYRIGHT = 
    "Example Confidential " +
    "OCO Source Materials " +
    "5724-F82 (C) Copyright Example Corp. 2003,2004 " +
    "The source code for this " +
    "program is not published or otherwise divested of its " +
    "trade secrets, irrespective of what has been deposited " +
    "with the U.S. Copyright Office.";
    
    /**
     * Must equal the package-qualified name of this class, which the collector derives as its
     * class name plus "Messages".
     */
    public static final String CLASS_NAME = "aix.any.SecPasswdV2Messages";
    
    
    /**
     * Keys equal their own message IDs, matching the IDs the collector passes to logMessage.
     */
    public static final String description = "description";
    public static final String HCVXA0030W = "HCVXA0030W";
    public static final String HCVXA0031W = "HCVXA0031W";

    /**
		This method returns the contents of the default resource bundle.
		
		@return A two-dimensional array of <code>Object</code> pairs that 
				contain keys and associated messages for the
				<code>ListResourceBundle</code>.
	*/
    
    public Object[][] getContents()
	{ return(contents); }


	/* Class constants */

    private static final Object[][] contents = 
	{
		{ 
			SecPasswdV2Messages.description,
			"Description: Collects password information (user name, flags, and " +
			"the last password change date) from the /etc/security/passwd file." 
		},

		{ 
			SecPasswdV2Messages.HCVXA0030W,
			"HCVXA0030W An invalid entry was found in the file {0} for the user {1}. " +
			"The unrecognized entry is: {2}." 
		},


		{ 
			SecPasswdV2Messages.HCVXA0031W, 
			"HCVXA0031W The file {0} does not contain required attribute {1} for the user {2}."
		}
	}; 
}
