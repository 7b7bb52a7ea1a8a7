package ftp;

/**
 * A refusal from the FTP server.
 */
public class FtpException extends Exception {

    /**
     * This is a checked exception, so every caller must catch it or declare it.
     */
    public FtpException(String message) {
        super(message);
    }
}
