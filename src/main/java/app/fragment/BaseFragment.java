/*
 * Fragment base whose refresh() does nothing unless a subclass overrides it.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public void refresh() {

    }


}
