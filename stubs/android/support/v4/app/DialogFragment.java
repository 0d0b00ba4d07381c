// Stand-in for the support library's DialogFragment (the support library is served only as AAR
// archives). Its host is a framework DialogFragment: shown with show(), it is a dialog; added into
// a container, a plain fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        host.dismiss();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }
}
