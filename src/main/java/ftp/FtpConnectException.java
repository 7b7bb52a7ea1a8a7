package ftp;

/**
 * The FTP server could not be reached, or it refused the connection.
 */
public class FtpConnectException extends FtpException {

    /**
     * Being an FtpException, it is also caught by handlers for FtpException.
     */
    public FtpConnectException(String message) {
        super(message);
    }
}
