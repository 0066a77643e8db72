// Stand-in for Firebase Auth's sign-in result type (the sign-in service is not served here).
package z1;

public interface d_2 {
}
