package ftp;

/**
 * The FTP server refused the user name or the password.
 */
public class FtpLoginException extends FtpException {

    /**
     * The message carries the server's reply text for the refused login.
     */
    public FtpLoginException(String message) {
        super(message);
    }
}
