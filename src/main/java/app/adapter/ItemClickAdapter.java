/*
 * Base RecyclerView adapter holding one optional click callback. Subclasses must null-check
 * listener before passing a position and the clicked view.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemClickAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
