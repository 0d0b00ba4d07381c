// Stand-in for the support library's DialogFragment (served only as AAR archives); its shortened
// name h holds the work.
package android.support.v4.app;

public class DialogFragment extends android.support.v4.a.h {
}
