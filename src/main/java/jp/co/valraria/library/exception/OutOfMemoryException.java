package jp.co.valraria.library.exception;

/**
 * Exception custom OutofMemoryException
 *
 */
public class OutOfMemoryException extends Exception {

    /**
     * Constructor for OutOfMemoryException
     *
     * @param e Basic Exception
     */
    public OutOfMemoryException(OutOfMemoryError e) {
        super(e);
    }
}
