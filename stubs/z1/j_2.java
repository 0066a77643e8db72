// Stand-in for Firebase Auth's user type (the sign-in service is not served here).
package z1;

public abstract class j_2 {
}
