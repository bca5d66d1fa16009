package unix.utils.password;

import org.apache.commons.codec.digest.Crypt;
import org.mindrot.jbcrypt.BCrypt;

/**
	An encrypted password value: MD5 crypt, Blowfish (bcrypt) or traditional
	DES crypt. The hashing itself is done by commons-codec and jBCrypt.
*/

public class EncryptedPassword
{
	/* Class variables */

	private static final int UNKNOWN 	= 0;
	private static final int MD5 		= 1;
	private static final int BLOWFISH 	= 2;
	private static final int DES 		= 3;

	/**
	 * String.matches needs the whole value to fit, so only exactly 13 characters count;
	 * Crypt.crypt("secret", "ab") gives such a value, and a leading '$' never fits.
	 */
	private static final String DES_PATTERN = "[./0-9A-Za-z]{13}";

	private final String encrypted;

	/**
	 * The value must not be null, or getEncryptionType throws NullPointerException.
	 */
	EncryptedPassword(String encrypted)
	{ this.encrypted = encrypted; }


	/**
		@return	1 for MD5 crypt ($1$), 2 for Blowfish ($2a$, $2b$, $2y$),
				3 for traditional DES crypt (13 characters of ./0-9A-Za-z),
				0 otherwise.
	*/

	public int getEncryptionType()
	{
		if(encrypted.startsWith("$1$"))
		{ return(EncryptedPassword.MD5); }

		if(encrypted.startsWith("$2a$") || encrypted.startsWith("$2b$") || encrypted.startsWith("$2y$"))
		{ return(EncryptedPassword.BLOWFISH); }

		if(encrypted.matches(EncryptedPassword.DES_PATTERN))
		{ return(EncryptedPassword.DES); }

		return(EncryptedPassword.UNKNOWN);
	}


	/**
		This method tells whether the plain text, hashed with this hash's
		salt, gives this hash.

		@exception	InvalidEncryptionException when the hash is malformed, of
					a revision the hashing package refuses, or of no kind
					this class knows.
	*/

	public boolean equals(String plain)
		throws InvalidEncryptionException
	{
		// A library refusing the hash, like jBCrypt with a $2y$ value that getEncryptionType
		// accepts, surfaces here.
		try
		{
			switch(getEncryptionType())
			{
				case EncryptedPassword.MD5:
				case EncryptedPassword.DES:
					// Crypt.crypt takes the salt from the hash it is given, so the same plain text
					// gives back the same hash.
					return(Crypt.crypt(plain, encrypted).equals(encrypted));

				case EncryptedPassword.BLOWFISH:
					return(BCrypt.checkpw(plain, encrypted));

				default:
					// This checked exception is no RuntimeException, so it passes the catch below
					// with its own message.
					throw new InvalidEncryptionException("Unknown encryption: " + encrypted);
			}
		}
		catch(RuntimeException e)
		{ throw new InvalidEncryptionException("Malformed encryption: " + encrypted); }
	}
}
