/*
 * Checked exception type that carries only a message string.
 */
package app.error;

public class AppException extends Exception {
    public AppException(String str) {
        super(str);
    }
}
