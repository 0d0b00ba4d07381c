// Stand-in for the support library's DialogFragment under its shortened name (the support library
// is served only as AAR archives that hold none of these names). Its host is a framework
// DialogFragment: shown with show(), it is a dialog; added into a container, a plain fragment.
package android.support.v4.a;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class h extends i {

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).b();
    }

    public void dismiss() {
        host.dismiss();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }
}
