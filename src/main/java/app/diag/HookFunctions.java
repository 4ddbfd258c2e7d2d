package app.diag;

/**
 * Addresses of the accelerator's socket functions that the hooks install.
 */
public class HookFunctions {
    public long sendToPtr;
    public long recvFromPtr;
    public long sendMsgPtr;
    public long recvMsgPtr;
    public long connectPtr;
    public long sendPtr;
    public long recvPtr;
    public long selectPtr;
    public long closePtr;
}
