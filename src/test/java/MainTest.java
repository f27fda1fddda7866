/*
 * Drives Main end to end by feeding a whitespace-separated script of menu choices, names and
 * passwords through standard input, then checks the captured console text. run swaps System.in and
 * System.out, calls Main.main, and restores both in finally, so a failing run cannot leave later
 * tests writing into a discarded buffer. One test calls TimeoutTimer directly and counts its
 * lockout messages.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

// Each test logs in as users no other test uses, since Main keeps its login table in static fields.
class MainTest
{
	private static String run(String input) throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try
		{
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(buffer, true));
			Main.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void rightPasswordShowsThatUsersMessage() throws Exception
	{
		String output = run("1 alpha1 Falcon#17 1 bravo2 Granite88 3");
		assertTrue(output.contains("Secret Message: Meet at the old bridge at noon."), output);
		assertTrue(output.contains("Secret Message: The vault code is in the blue book."), output);
	}

	@Test
	void wrongPasswordAndUnknownUserAreRefused() throws Exception
	{
		String output = run("1 charlie5 Falcon#17 1 zulu Lantern%5 3");
		assertTrue(output.contains("Incorrect password."), output);
		assertTrue(output.contains("No user 'zulu' found."), output);
		assertTrue(! output.contains("Secret Message"), output);
	}

	@Test
	void tableCountsEachUsersLogins() throws Exception
	{
		String output = run("1 delta4 River$Stone4 1 delta4 wrong 1 delta4 wrong 2 3");
		// One successful and two failed logins for delta4 must appear as the row delta4 1 2. The
		// (?s) flag lets .* match across line breaks.
		assertTrue(output.matches("(?s).*\\ndelta4 +1 +2 .*"), output);
	}

	@Test
	void fiveWrongPasswordsLockOut() throws Exception
	{
		String output = run("1 echo10 a 1 echo10 b 1 echo10 c 1 echo10 d 1 echo10 e 1 3");
		// Slicing from the first lockout notice checks that the later menu choice 1 is refused
		// with a seconds countdown. Exactly five name prompts show that the sixth login never
		// asked for a name.
		String after = output.substring(output.indexOf("User locked out for 1 minutes."));
		assertTrue(after.matches("(?s).*Locked out for \\d+ seconds\\..*"), output);
		assertEquals(5, output.split("Enter user name").length - 1);
	}

	@Test
	void wrongPasswordsPastTheHundredthStillLockOut()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		TimeoutTimer timer = new TimeoutTimer();
		try
		{
			System.setOut(new PrintStream(buffer, true));
			for (int i = 0; i < 101; i++)
			{
				timer.recordIncorrectAttempt();
			}
		}
		finally
		{
			System.setOut(out);
		}
		// After 101 failures, the 60-minute lockout must be announced exactly twice, so failures
		// past the hundredth still lock the user out.
		assertEquals(2, buffer.toString().split("User locked out for 60 minutes.").length - 1);
	}

	@Test
	void invalidChoiceShowsMenuAgainAndThreeExits() throws Exception
	{
		String output = run("9 3");
		// The menu must reappear directly after the error, joined by the platform line separator.
		assertTrue(output.contains("Invalid input." + System.lineSeparator() + "1. Login"), output);
		assertTrue(output.endsWith("Exiting..." + System.lineSeparator()), output);
	}
}
