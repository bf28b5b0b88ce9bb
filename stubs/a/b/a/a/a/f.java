/*
 * Stand-in for the licensing library's callback interface, which no registry serves (see README).
 * LicenseCallback implements it; LicenseChecker calls it with the licence server's answer.
 */
package a.b.a.a.a;

public interface f {
    /** The server allows this copy. */
    void a(int code);

    /** The server does not allow this copy; code is the reason. */
    void b(int code);

    /** The check could not be made: an application error. */
    void c(int code);
}
