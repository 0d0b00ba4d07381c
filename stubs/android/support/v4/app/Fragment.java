// Stand-in for the support library's Fragment (served only as AAR archives); its shortened name i
// holds the work.
package android.support.v4.app;

public class Fragment extends android.support.v4.a.i {
}
