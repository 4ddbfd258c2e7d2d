// Stand-in for the native PLT socket hooks (select/close) that route the game's sockets through the accelerator.
package app.diag;

public class SocketHooks {
    public static volatile long selectPtr = 0;
    public static volatile long closePtr = 0;

    public static boolean hookSelect(String gameId, long ptr) {
        if (ptr == 0) {
            return false;
        }
        selectPtr = ptr;
        return true;
    }

    public static boolean hookClose(String gameId, long ptr) {
        if (ptr == 0) {
            return false;
        }
        closePtr = ptr;
        return true;
    }

    public static void unhookSelect() {
        selectPtr = 0;
    }

    public static void unhookClose() {
        closePtr = 0;
    }
}
