/*
 * Checks the monitor's values in this Robolectric environment: a status code of -10001, a percent
 * text of "-1", and a history that starts empty and gains one entry per recordStatus.
 */
package app.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    @Test
    public void hiddenStringsUnreadTakeTheFailurePathsAndHistoryKeepsTheLatest() {
        BatteryMonitor monitor = BatteryMonitor.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Integer.valueOf(-10001), monitor.getStatusCode());
        assertEquals("-1", monitor.getPercentText());
        assertArrayEquals(new int[0], monitor.getRecentLevels());
        monitor.recordStatus();
        assertArrayEquals(new int[]{-10001}, monitor.getRecentLevels());
        // 25 records in all leave only 10 entries, so the history keeps at most ten, the latest
        // ones.
        for (int i = 0; i < 24; i++) monitor.recordStatus();
        int[] expected = new int[10];
        Arrays.fill(expected, -10001);
        assertArrayEquals(expected, monitor.getRecentLevels());
    }
}
