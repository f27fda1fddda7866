/*
 * Runs a console menu loop that logs users in, shows a table of each user's login counts, or
 * exits. A login looks up the typed name in the users array and passes its index to the database
 * to check the password. The shared TimeoutTimer blocks logins during a lockout, counts wrong
 * passwords toward one, and is cleared by a correct login. main creates database and tm before the
 * loop because handleLogIn uses both.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Scanner;

public class Main
{
	/**
	 * A user's position here is the index passed to the database, and it selects that user's row
	 * in attempts, so both arrays must keep the same length and order.
	 */
	private static final String[] users = {"alpha1", "bravo2", "guest", "charlie5",
										   "delta4", "echo10", "foxtrot1", "golf3", "hotel1" };
	/**
	 * Each row holds {successful logins, failed logins} for the user at the same index.
	 */
	private static int[][] attempts = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
										{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }   			};

	public static Database database;

	public static TimeoutTimer tm;
	
	public static void main(String[] args) throws Exception
	{
		Scanner in = new Scanner(System.in);
		database = new Database();
		tm = new TimeoutTimer();
		while (! handleMenu(in).equals("3"));
	}

	private static Database loadDatabase()
	{        
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream("database.txt"))) {
			return (Database) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String handleMenu(Scanner in)
	{
		displayMenu();
		String choice = in.next();
		// in.next reads one whitespace-separated token, so input such as "1 2" is taken as two
		// separate choices.
		while (! choice.equals("1") && ! choice.equals("2") && ! choice.equals("3"))
		{		
			System.out.println("Invalid input.");
			displayMenu();
			choice = in.next();
		}

		switch (choice)
		{
			case "1":
				handleLogIn(in);
				System.out.println();
				break;
			case "2":
				displayAttempts();
				System.out.println();
				break;
			case "3":
				System.out.println("Exiting...");
				break;
		}
		return choice;
	}

	private static void displayMenu()
	{
		System.out.println("1. Login");
		System.out.println("2. View login table");
		System.out.println("3. Exit");
	}

	private static void handleLogIn(Scanner in)
	{
		// This is checked before the credentials are read, so a locked-out user is not asked for
		// them.
		if (! tm.canAttemptLogin())
		{
			System.out.println("Locked out for " + tm.getRemainingLockoutSeconds() + " seconds.");
			return;
		}

		System.out.print("\nEnter user name: ");
		String userName = in.next();
		System.out.print("Enter password: ");
		String password = in.next();
		boolean found = false;
		
		int i;
		for (i = 0; i < users.length; i++)
		{
			if (users[i].equals(userName))
			{
				found = true;
				break;
			}
		}

		// An unknown name is neither counted in attempts nor reported to the timer.
		if (! found)
		{
			System.out.println("No user '" + userName + "' found.");
			return;
		}
		
		if (! database.verifyPassword(i, password))
		{
			System.out.println("Incorrect password.");
			tm.recordIncorrectAttempt();
			// Only a wrong password for a known user raises the failure count and advances the
			// lockout.
			attempts[i][1]++;
			return;
		}
		else
		{
			attempts[i][0]++;
			System.out.println("Secret Message: " + database.getSecretMessage(i, password));
			tm.reset();
		}
	}

	private static void displayAttempts()
	{
		int userWidth = 15;
		int successWidth = 20;
		int failWidth = 20;
		
		System.out.printf("%-" + userWidth + "s%-" + successWidth + "s%-" 
						+ failWidth + "s%n", "User", "Successful Logins", "Unsuccessful Logins");

		// The rule is 55 characters wide (15 + 20 + 20), the same as the header.
		System.out.println("-".repeat(userWidth + successWidth + failWidth));

		for (int i = 0; i < users.length; i++) 
		{
			System.out.printf("%-" + userWidth + "s%-" + successWidth + "d%-" 
			+ failWidth + "d%n", users[i], attempts[i][0], attempts[i][1]);
		}
	}
}
