// Stand-in for the home router's answer to a QoS request (errno 0 is success).
package app.diag;

/**
 * The router's answer to a QoS request; errno 0 is success.
 */
public class RouterMsg {
    public int errno;

    public RouterMsg(int errno) {
        this.errno = errno;
    }
}
