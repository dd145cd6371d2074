/*
 * Lists languages for a dialog and highlights the one whose id equals selectedLanguageId by
 * recoloring that row's background and text. A row tap goes to the inherited listener. Setting the
 * selected id does not refresh anything by itself, so the caller has to notify the adapter
 * afterwards for the highlight to move.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.funny.hot.trending.tiktok.video.R;

import app.model.Language;

import java.util.ArrayList;

public class LanguageDialogAdapter extends ItemClickAdapter {

    private Context context;
    private ArrayList<Language> languages;
    /**
     * Defaults to 0 until set, so a language with id 0 shows as selected from the start.
     */
    private int selectedLanguageId;

    public LanguageDialogAdapter(Context context, ArrayList<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Only stores the id; rows pick it up on their next bind.
     */
    public void setSelectedLanguageId(int selectedLanguageId) {
        this.selectedLanguageId = selectedLanguageId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_language_dialog, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LanguageViewHolder) holder).bind(position);
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView localNameText;
        TextView englishNameText;


        public LanguageViewHolder(View itemView) {
            super(itemView);

            localNameText = (TextView) itemView.findViewById(R.id.txtLanguageInLocal);
            englishNameText = (TextView) itemView.findViewById(R.id.txtLanguageInEng);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is reported only when the row has a position and a listener is set.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition(), v);
                        }
                    }

                }
            });
        }

        private void bind(int position) {
            Language language = languages.get(position);

            localNameText.setText(language.name);
            // The second text line shows the language code.
            englishNameText.setText(language.code);

            // Both branches set the background and the text colors, so a recycled row never keeps
            // the highlight from an earlier position.
            if (selectedLanguageId == language.id) {

                // mutate() gives this row its own drawable state, so recoloring it does not change
                // other rows built from the same background resource; the cast requires the
                // background to be a GradientDrawable.
                GradientDrawable drawable = (GradientDrawable) itemView.getBackground().mutate();
                drawable.setColor(ContextCompat.getColor(context, R.color.selected_tab_color));

                drawable.invalidateSelf();

                localNameText.setTextColor(Color.WHITE);
                englishNameText.setTextColor(Color.WHITE);
            } else {
                GradientDrawable drawable = (GradientDrawable) itemView.getBackground().mutate();
                drawable.setColor(ContextCompat.getColor(context, R.color.white));

                drawable.invalidateSelf();

                localNameText.setTextColor(Color.BLACK);
                englishNameText.setTextColor(Color.BLACK);

            }

        }
    }
}
