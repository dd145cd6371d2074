/*
 * ViewHolder that adds nothing to its base, for rows without bound fields.
 */
package app.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

}
