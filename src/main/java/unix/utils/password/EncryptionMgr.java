package unix.utils.password;

/**
	This class tells what an encrypted password value from a password file
	says of its account.
*/

public class EncryptionMgr
{
	/**
		This method tells whether the account with this password value can
		log in.

		@return	1 when the value is a hash of a kind EncryptedPassword knows,
				0 when the account is locked (the value starts with '*' or '!'),
				-1 when it can't tell (null or empty), -2 when the value is not
				a hash of a kind it knows.
	*/

	public static int isAccountActive(String encrypted)
	{
		if(encrypted == null || encrypted.length() == 0)
		{ return(-1); }

		// The lock check comes before the kind check, so "!" before a valid DES hash gives 0, not
		// 1.
		if(encrypted.charAt(0) == '*' || encrypted.charAt(0) == '!')
		{ return(0); }

		// 0 is EncryptedPassword's unknown kind.
		return(getEncryption(encrypted).getEncryptionType() == 0 ? -2 : 1);
	}


	/**
		@return	An EncryptedPassword for the value, never null.
	*/

	public static EncryptedPassword getEncryption(String encrypted)
	{ return(new EncryptedPassword(encrypted)); }
}
