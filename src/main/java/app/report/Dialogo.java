package app.report;

/**
 * The adapters and screens only construct this class; it holds no state and does nothing.
 */
public class Dialogo {
}
