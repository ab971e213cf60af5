/*
 * Reads battery state from the sticky broadcast that Context.registerReceiver returns when given a
 * null receiver, with every filter action and extra key supplied by Dispatcher.dispatch. One
 * shared instance holds the first caller's context and a short in-memory history. recordStatus
 * packs one reading through getStatusCode and appends it, trimming the list as it grows, and
 * getRecentLevels copies out the newest ten entries. Each getter returns -1 when no sticky intent
 * is available.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bytedance.JProtect;

import java.util.ArrayList;
import java.util.List;

@JProtect
public class BatteryMonitor {

    private Context context;

    private List<Integer> levels;

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * object published by another thread.
     */
    private static volatile BatteryMonitor instance;

    private BatteryMonitor(Context context) {
        this.levels = new ArrayList();
        this.context = context;
    }

    /**
     * Double-checked lazy creation: only the context passed on the very first call is stored, and
     * contexts passed on later calls are ignored.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor(context);
                }
            }
        }
        return instance;
    }

    public void recordStatus() {
        Integer num = getStatusCode();
        if (num != null) {
            this.levels.add(num);
            try {
                int item = this.levels.size();
                // keep only the latest 10 entries once more than 20 are stored
                if (item > 20) {
                    // At the 21st entry, subList(11, 21) keeps indices 11 to 20, so the list drops
                    // back to 10 items and grows to 21 again before the next trim. The view is
                    // copied into a new ArrayList first because subList is backed by levels, and
                    // clearing levels would invalidate it.
                    List<Integer> list = new ArrayList(this.levels.subList(item - 10, item));
                    this.levels.clear();
                    this.levels = list;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public int getChargeType() {
        Intent intent = this.context.registerReceiver(null, new IntentFilter((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0])));
        if (intent == null) {
            return -1;
        }
        int intExtra = intent.getIntExtra((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0]), -1);
        // Gives 1 when the extra equals 2 or 5, and 0 for any other value, including the -1
        // default when the extra is absent.
        return (intExtra == 2 || intExtra == 5) ? 1 : 0;
    }

    public int getBatteryPercent() {
        Intent intent = this.context.registerReceiver(null, new IntentFilter((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0])));
        if (intent == null) {
            return -1;
        }
        // Divides one int extra by another as floats, multiplies by 1000, rounds, then
        // integer-divides by 10, so the result is truncated to a whole number; 45 over 100 gives
        // 450, which becomes 45.
        return Math.round((((float) intent.getIntExtra((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0]), -1)) / ((float) intent.getIntExtra((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0]), -1))) * 100.0f * 10.0f) / 10;
    }

    public int getBatteryLevel() {
        Intent intent = this.context.registerReceiver(null, new IntentFilter((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0])));
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra((String) Dispatcher.dispatch(16777217, 0, 0L, "", new byte[0]), -1);
    }

    /**
     * Returns a new array holding at most the last ten recorded values, oldest first; an empty
     * history, or any failure while copying, gives an empty array.
     */
    public synchronized int[] getRecentLevels() {
        int item = this.levels.size();
        int[] result = new int[0];
        if (item <= 0) {
            return result;
        } else if (item == 1) {
            return new int[]{this.levels.get(0).intValue()};
        } else {
            try {
                int start;
                // With 15 stored values i is 5, so indices 5 to 14 are copied; with 7 values i is
                // negative and copying starts at 0.
                int i = item - 10;
                if (i <= 0) {
                    start = 0;
                } else {
                    start = i;
                }
                List<Integer> subList = this.levels.subList(start, item);
                result = new int[subList.size()];
                for (int index = 0; index < subList.size(); index++) {
                    result[index] = subList.get(index).intValue();
                }
                return result;
            } catch (Throwable ignored) {
                return new int[0];
            }
        }
    }

    // combines level and percent into one value; -10001 when reading fails
    public Integer getStatusCode() {
        int batteryLevel;
        int batteryPercent;

        try {
            synchronized (this) {
                batteryLevel = getBatteryLevel();
                batteryPercent = getBatteryPercent();
            }
        } catch (Exception e) {
            return -10001;
        }
        // A level of 45 and a percent of 45 pack to 450045. When no sticky intent exists, both
        // getters return -1, giving -1 * 10000 - 1 = -10001, the same value the exception path
        // returns.
        return batteryLevel * 10000 + batteryPercent;
    }

    public String getPercentText() {
        int value = -1;
        try {
            synchronized (this) {
                value = getBatteryPercent();
            }
        } catch (Exception e) {
            value = -1;
        }
        // Concatenation turns the value into decimal text, so a failed read yields "-1".
        return value+"";
    }
}
