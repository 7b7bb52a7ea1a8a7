package ftp;

/**
 * An FTP transfer that ran out of time; rdba catches it apart from the other FTP errors.
 */
public class FtpTimeoutException extends Exception {
}
