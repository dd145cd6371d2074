/*
 * Backs a spinner of languages and builds the closed view and the dropdown rows the same way. When
 * showNameOnly is false, a language whose id is above 0 is labelled with its name followed by its
 * code in parentheses. Otherwise the label is the bare name.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.funny.hot.trending.tiktok.video.R;

import app.model.Language;

import java.util.List;

public class LanguageSpinnerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Language> languages;
    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean showNameOnly = false;

    public LanguageSpinnerAdapter(Activity activity, List<Language> languages, boolean showNameOnly) {
        inflater = activity.getLayoutInflater();
        this.languages = languages;
        this.showNameOnly = showNameOnly;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, not the language's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDisplayView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getDisplayView(convertView, position);
    }

    private View getDisplayView(View convertView, int position) {
        final Language language = languages.get(position);
        // A recycled row is reused as given; only a null convertView causes a new row to be
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner_language, null, false);
        }

        TextView textViewSpinner = (TextView) convertView.findViewById(R.id.txtSpinnnerUpload);
        if (showNameOnly) {
            textViewSpinner.setText(language.name);
        } else {
            // Ids of 0 or below show only their name; e.g. id 3 named French with code fr shows
            // "French (fr)".
            if (language.id > 0) {
                textViewSpinner.setText(language.name + " (" + language.code + ")");
            } else {
                textViewSpinner.setText(language.name);
            }
        }
        return convertView;
    }

}
