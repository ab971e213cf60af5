// Stand-in for the code protector's runtime, which hands back the strings it hid. It decodes
// nothing: every call fails, so the protected class takes its own failure paths.
package app.battery;

public class Dispatcher {

    public static Object dispatch(int id, int index, long key, String salt, byte[] data) {
        throw new UnsupportedOperationException("the protector's runtime is not here: its strings stay hidden");
    }
}
