package app.diag;

/**
 * Which game-status request types (bit type % 100) were requested, valid and successful, for the
 * 1xx and 2xx families, and the last error.
 */
public class GameStatusRecord {
    public long requestedMask1xx;
    public long validMask1xx;
    public long successMask1xx;
    public long requestedMask2xx;
    public long validMask2xx;
    public long successMask2xx;
    public int lastErrCode;

    public void reset() {
        requestedMask1xx = 0;
        validMask1xx = 0;
        successMask1xx = 0;
        requestedMask2xx = 0;
        validMask2xx = 0;
        successMask2xx = 0;
        lastErrCode = 0;
    }

    /**
     * The six masks in hex and the last error, joined by "_".
     */
    public String toStatusString() {
        return Long.toHexString(requestedMask1xx) + "_" + Long.toHexString(validMask1xx) + "_"
                + Long.toHexString(successMask1xx) + "_" + Long.toHexString(requestedMask2xx) + "_"
                + Long.toHexString(validMask2xx) + "_" + Long.toHexString(successMask2xx) + "_" + lastErrCode;
    }
}
