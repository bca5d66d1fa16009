package unix.utils.password;

/**
	Thrown when an encrypted password is malformed or of no kind that
	EncryptedPassword knows, so a plain text can't be checked against it.
*/

public class InvalidEncryptionException
	extends Exception
{
	/**
	 * Checked, so the RuntimeException catch in EncryptedPassword.equals never rewraps it.
	 */
	public InvalidEncryptionException(String message)
	{ super(message); }
}
