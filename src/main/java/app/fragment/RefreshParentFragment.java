package app.fragment;

/**
 * Offered by a parent fragment that reloads its own data when a hosted list is pulled to refresh.
 */
public interface RefreshParentFragment {

    void onChildRefresh();
}
