/*
 * Checks that EncryptionMgr sorts password values into locked, empty, unknown and hashed, that
 * each supported hash kind is recognised, and that EncryptedPassword.equals accepts the right
 * plain text, rejects a near miss and throws for malformed or unknown values.
 */
package unix.utils.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.codec.digest.Md5Crypt;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

public class EncryptionMgrTest
{
	private static final String MD5 = Md5Crypt.md5Crypt("secret".getBytes());

	private static final String BLOWFISH = BCrypt.hashpw("secret", BCrypt.gensalt(4));

	/**
	 * Salt ab gives a 13-character DES value, which substring(1) cuts to 12 so that it fails the
	 * pattern.
	 */
	private static final String DES = Crypt.crypt("secret", "ab");

	@Test
	void tellsAccountsAndKindsApart()
	{
		assertEquals(-1, EncryptionMgr.isAccountActive(null));
		assertEquals(-1, EncryptionMgr.isAccountActive(""));
		assertEquals(0, EncryptionMgr.isAccountActive("*"));
		// The '!' is checked before the hash kind, so a valid DES hash behind it still counts as
		// locked.
		assertEquals(0, EncryptionMgr.isAccountActive("!" + DES));
		assertEquals(-2, EncryptionMgr.isAccountActive("{ssha256}06$abcdefgh"));
		assertEquals(-2, EncryptionMgr.isAccountActive(DES.substring(1)));
		assertEquals(1, EncryptionMgr.isAccountActive(DES));

		assertEquals(1, EncryptionMgr.getEncryption(MD5).getEncryptionType());
		assertEquals(2, EncryptionMgr.getEncryption(BLOWFISH).getEncryptionType());
		// Swapping the prefix checks that the $2b$ and $2y$ revisions are recognised too.
		assertEquals(2, EncryptionMgr.getEncryption("$2b$" + BLOWFISH.substring(4)).getEncryptionType());
		assertEquals(2, EncryptionMgr.getEncryption("$2y$" + BLOWFISH.substring(4)).getEncryptionType());
		assertEquals(3, EncryptionMgr.getEncryption(DES).getEncryptionType());
		assertEquals(0, EncryptionMgr.getEncryption("#" + DES.substring(1)).getEncryptionType());
	}

	@Test
	void checksPlainTextAgainstEachKind()
		throws InvalidEncryptionException
	{
		String[] hashes = { MD5, BLOWFISH, DES };

		for(int h = 0; h < hashes.length; h++)
		{
			assertTrue(EncryptionMgr.getEncryption(hashes[ h ]).equals("secret"));
			assertFalse(EncryptionMgr.getEncryption(hashes[ h ]).equals("secreT"));
		}

		assertThrows(InvalidEncryptionException.class, () -> EncryptionMgr.getEncryption("$1$").equals("secret"));
		assertThrows(InvalidEncryptionException.class, () -> EncryptionMgr.getEncryption("$2a$04$short").equals("secret"));
		// This value is recognised as Blowfish, yet the test expects the check to fail, so equals
		// must turn the library's runtime exception into InvalidEncryptionException.
		assertThrows(InvalidEncryptionException.class,
			() -> EncryptionMgr.getEncryption("$2y$" + BLOWFISH.substring(4)).equals("secret"));
		// Unknown kinds reach the default branch, whose checked exception passes the
		// RuntimeException catch, so the Unknown message is kept.
		assertThrows(InvalidEncryptionException.class, () -> EncryptionMgr.getEncryption("{ssha256}x").equals("secret"));
	}
}
