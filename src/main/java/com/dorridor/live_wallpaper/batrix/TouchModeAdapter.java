package com.dorridor.live_wallpaper.batrix;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Provides an {@link android.widget.ArrayAdapter} to display all touch mode with customized images.
 */
public final class TouchModeAdapter extends ArrayAdapter<String> {

    /**
     * The touch mode labels
     */
    public final String[] items;

    /**
     * The ViewHolder instance used to show item data at specified positions
     */
    public TouchModeViewHolder touchModeViewHolder;

    /**
     * Initializes a new instance of the {@link TouchModeAdapter}.
     *
     * @param application The application containing the activity
     * @param labels      The items to display within the list
     * @param items       Storage container for items above
     */
    public TouchModeAdapter(final @NonNull Application application, final @NonNull String[] labels, final @NonNull String[] items) {
        // The adapter's own list holds labels, but getView reads text from items by position, so
        // items must be at least as long as labels.
        super(application, R.layout.list_item, labels);
        this.items = items;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, final @NonNull ViewGroup parent) {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists and update appropriate data or inflate new
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
            touchModeViewHolder = new TouchModeViewHolder();
            touchModeViewHolder.label = convertView.findViewById(R.id.title);
            convertView.setTag(touchModeViewHolder);
        } else {
            touchModeViewHolder = (TouchModeViewHolder) convertView.getTag();
        }

        // Text, icon and tint are set on every call because a recycled row still shows its
        // previous position.
        touchModeViewHolder.label.setText(items[position]);
        // set the appropriate icon
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(touchModeViewHolder.label, position == 2 ? R.drawable.ic_vector_cancel : R.drawable.ic_vector_choice, 0, 0, 0);

        // tint the icons of the first two entries
        switch (position) {
            case 0:
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(touchModeViewHolder.label, ColorStateList.valueOf(Color.BLUE));
                break;
            case 1:
                // A packed ARGB int.
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(touchModeViewHolder.label, ColorStateList.valueOf(0xFFAA0000)); // dark red
                break;
            default:
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(touchModeViewHolder.label, null);
        }

        return convertView;
    }

    /**
     * Represents the child views in the list of available touch modes, providing quick access to positional data
     */
    public final class TouchModeViewHolder {

        /**
         * The item TextView object
         */
        public AppCompatTextView label;
    }
}
