/*
 * Counts consecutive failed logins and sets a wall-clock lockout deadline when the count reaches a
 * threshold. canAttemptLogin and getRemainingLockoutSeconds compare that deadline with the current
 * time, and reset clears both.
 */
import java.util.concurrent.TimeUnit;

public class TimeoutTimer extends Thread
{
    private int errors;
    private long lockoutUntil;
    private int[][] timeouts;
    
    public TimeoutTimer()
    {
        errors = 0;
        lockoutUntil = 0;
        // Each pair is {failure count, lockout minutes}, so the fifth failure locks for 1 minute
        // and the tenth for 2.
        timeouts = new int[][] {{5, 1}, {10, 2}, {20, 5}, {50, 10}, {100, 60}};
    }

    public boolean canAttemptLogin() 
    {
        long now = System.currentTimeMillis();
        return now >= lockoutUntil;
    }

    public void recordIncorrectAttempt() 
    {
        // The count is capped at 100, the last threshold, so each failure after that matches 100
        // again and restarts a 60-minute lockout.
        errors = Math.min(errors + 1, timeouts[timeouts.length - 1][0]);
        for (int[] entry : timeouts) 
        {
            int threshold = entry[0];
            int minutes = entry[1];
            if (errors == threshold) 
            {
                long now = System.currentTimeMillis();
                lockoutUntil = now + TimeUnit.MINUTES.toMillis(minutes);
                System.out.println("User locked out for " + minutes + " minutes.");
                return;
            }
        }
    }

    public long getRemainingLockoutSeconds()
    {
        long now = System.currentTimeMillis();
        long diff = lockoutUntil - now;

        if (diff > 0) 
        {
            // Integer division truncates, so 4999 ms remaining reports 4 seconds.
            return diff / 1000;
        } 
        else 
        {
            return 0;
        }
    }

    public void reset() 
    {
        errors = 0;
        lockoutUntil = 0;
    }
}
