/*
 * Tests the SecPasswdV2 collector end to end: each test writes stanza text to the real
 * /etc/security/passwd, runs executeV2() and checks the rows it returns and the warnings it logs.
 * The real file is moved aside before all tests and moved back after them, and the input is
 * deleted after each test, so every test starts with no file.
 */
package aix.any;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorTable;
import com.ibm.jac.Message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.codec.digest.Md5Crypt;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

/**
	Runs the collector as the host does, loaded by class name as a Collector, on input that
	each test writes to /etc/security/passwd; whatever was there before is put back.
*/

public class SecPasswdV2Test
{
	private static final Path FILE = Paths.get("/etc/security/passwd");

	private static final Path BACKUP = Paths.get("/etc/security/passwd.before-test");

	private static final Logger LOGGER = Logger.getLogger("aix.any.SecPasswdV2");

	/**
	 * Static and shared by every test, so collect() must clear it before each run.
	 */
	private static final Vector warnings = new Vector();

	private static final Handler HANDLER = new Handler()
	{
		public void publish(LogRecord record)
		{ if(record.getLevel() == Level.WARNING) { warnings.addElement(record.getMessage()); } }

		public void flush()
		{}

		public void close()
		{}
	};

	@BeforeAll
	static void setAside()
		throws Exception
	{
		// Files.move fails if the backup path already exists, so a backup left behind by an
		// interrupted run stops the tests here instead of being overwritten.
		if(Files.exists(FILE))
		{ Files.move(FILE, BACKUP); }

		LOGGER.addHandler(HANDLER);
	}

	/**
	 * This also removes the empty directory that warnsOfAFileItCannotUse puts at the path, so
	 * putBack can move the backup in.
	 */
	@AfterEach
	void removeInput()
		throws Exception
	{ Files.deleteIfExists(FILE); }

	@AfterAll
	static void putBack()
		throws Exception
	{
		LOGGER.removeHandler(HANDLER);

		if(Files.exists(BACKUP))
		{ Files.move(BACKUP, FILE); }
	}

	private static Collector collector()
		throws Exception
	{ return((Collector) Class.forName("aix.any.SecPasswdV2").getDeclaredConstructor().newInstance()); }

	/**
		Writes the input, unless it is null, and runs the collector.
	*/
	private static Message[] collect(String input)
		throws Exception
	{
		warnings.clear();

		// A null input leaves the path as it is: absent, or the directory one test makes.
		if(input != null)
		{ Files.writeString(FILE, input); }

		return(collector().executeV2());
	}

	/**
	 * Expected cells must be Short, since assertArrayEquals compares with equals and an Integer
	 * never equals a Short.
	 */
	private static Short s(int value)
	{ return(Short.valueOf((short) value)); }

	@Test
	void collectsOneRowPerUser()
		throws Exception
	{
		// Hashes are made at run time, and gensalt(4) uses the lowest bcrypt cost. carol's hash is
		// of an empty password, daemon is locked, guest has an empty value and eve's value is of
		// no known hash kind.
		Message[] messages = collect(
			"root:\n\tpassword = " + Md5Crypt.md5Crypt("secret".getBytes()) +
				"\n\tlastupdate = 1700000000\n\tflags = ADMIN\n" +
			"alice:\n\tpassword = " + BCrypt.hashpw("secret", BCrypt.gensalt(4)) + "\n\tflags = ADMCHG\n" +
			"bob:\n\tpassword = " + Crypt.crypt("bob", "ab") + "\n\tflags = NOCHECK\n" +
			"carol:\n\tpassword = " + Md5Crypt.md5Crypt(new byte[0]) + "\n" +
			"daemon:\n\tpassword = *\n" +
			"guest:\n\tpassword =\n" +
			"eve:\n\tpassword = {ssha256}06$abcdefgh\n");

		Vector columns = collector().getTables()[ 0 ].getColumns();
		String[] names = new String[ columns.size() ];

		for(int c = 0; c < names.length; c++)
		{ names[ c ] = ((CollectorTable.Column) columns.elementAt(c)).getName(); }

		assertEquals(1, messages.length);
		assertEquals("AIX_SEC_PASSWD_V2", messages[ 0 ].getName());
		assertEquals(11, names.length);
		assertArrayEquals(names, (Object[]) messages[ 0 ].getDataVector().elementAt(0));
		// Eight rows: the header row of column names, then one row for each of the seven users.
		assertEquals(8, messages[ 0 ].getDataVector().size());
		assertEquals(List.of(), warnings);

		Hashtable rows = new Hashtable();

		// Rows are keyed by the user name in their first cell, so the test does not depend on
		// their order.
		for(int r = 1; r < messages[ 0 ].getDataVector().size(); r++)
		{
			Object[] row = (Object[]) messages[ 0 ].getDataVector().elementAt(r);
			rows.put(row[ 0 ], row);
		}

		// lastupdate is given in seconds and becomes a Timestamp in milliseconds: 1700000000 times
		// 1000. The second to fourth cells are 1 only for the MD5, bcrypt and DES users.
		Object[][] expected = {
			{ "root", s(1), s(0), s(0), new Timestamp(1700000000000L), s(1), s(0), s(0), s(1), s(0), s(0) },
			{ "alice", s(0), s(1), s(0), null, s(1), s(0), s(0), s(0), s(1), s(0) },
			{ "bob", s(0), s(0), s(1), null, s(1), s(0), s(1), s(0), s(0), s(1) },
			{ "carol", s(0), s(0), s(0), null, s(1), s(1), s(0), s(1), s(0), s(0) },
			{ "daemon", s(0), s(0), s(0), null, s(0), null, null, null, null, null },
			{ "guest", s(0), s(0), s(0), null, s(1), s(1), s(0), s(0), s(0), s(0) },
			{ "eve", s(0), s(0), s(0), null, null, null, null, s(0), s(0), s(0) } };

		for(int r = 0; r < expected.length; r++)
		{ assertArrayEquals(expected[ r ], (Object[]) rows.get(expected[ r ][ 0 ])); }
	}

	@Test
	void warnsOfAFileItCannotUse()
		throws Exception
	{
		// No file exists here, so only the header row comes back, with a warning.
		Message[] messages = collect(null);

		assertEquals(1, messages[ 0 ].getDataVector().size());
		assertEquals(List.of("HCVHC0011W: File /etc/security/passwd does not exist."), warnings);

		messages = collect("no stanza here\n\tpassword = *\n");

		assertEquals(1, messages[ 0 ].getDataVector().size());
		assertEquals(
			List.of("HCVHC0029W: The file /etc/security/passwd exists but does not contain any valid data."),
			warnings);

		Files.delete(FILE);
		// A directory exists at the path but can't be opened as a file, so a single error message
		// comes back in place of the table.
		Files.createDirectory(FILE);
		messages = collect(null);

		assertEquals(1, messages.length);
		assertEquals("HCVHC0001E", messages[ 0 ].getName());
		assertArrayEquals(
			new Object[]{ "HCVHC0001E: An error occurred opening the file /etc/security/passwd." },
			(Object[]) messages[ 0 ].getDataVector().elementAt(0));
	}

	@Test
	void skipsAndWarnsOfBadStanzas()
		throws Exception
	{
		Message[] messages = collect(
			"nopw:\n\tlastupdate = 1\n" +
			"badts:\n\tpassword = *\n\tlastupdate = soon\n" +
			"extra:\n\tpassword = *\n\tshell = /bin/sh\n" +
			"bare:\n\tpassword\n\tlastupdate = 2\n");

		// Only extra is kept as a row, even though it also draws a warning.
		assertEquals(2, messages[ 0 ].getDataVector().size());
		assertEquals("extra", ((Object[]) messages[ 0 ].getDataVector().elementAt(1))[ 0 ]);
		assertEquals(4, warnings.size());
		// Compared as a set, since the test does not fix the order of the warnings.
		assertEquals(
			Set.of(
				"HCVXA0030W An invalid entry was found in the file /etc/security/passwd for the user bare. " +
					"The unrecognized entry is: password.",
				"HCVXA0031W The file /etc/security/passwd does not contain required attribute password " +
					"for the user nopw.",
				"HCVXA0030W An invalid entry was found in the file /etc/security/passwd for the user badts. " +
					"The unrecognized entry is: lastupdate = soon.",
				"HCVXA0030W An invalid entry was found in the file /etc/security/passwd for the user extra. " +
					"The unrecognized entry is: shell = /bin/sh."),
			new HashSet(warnings));
	}
}
