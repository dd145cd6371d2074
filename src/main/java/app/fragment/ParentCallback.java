package app.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Offered by a parent fragment to the lists it hosts: the list hands over its recycler once
 * loaded, if the parent can take it.
 */
public interface ParentCallback {

    void attachRecyclerView(RecyclerView recyclerView);

    boolean canAttachRecyclerView();
}
