package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides an {@link android.widget.ArrayAdapter} to display the choice between camera or existing image
 */
public final class ImageSourceAdapter extends ArrayAdapter<String> {

    /**
     * The image source choice as text labels
     */
    public final String[] items;

    /**
     * The image source choice as icons
     */
    public final int[] icons;

    /**
     * The ViewHolder instance used to show item data at specified positions
     */
    public ImageSourceViewHolder imageSourceViewHolder;

    /**
     * The activity providing the layout inflater
     */
    public final SettingsActivity activity;

    /**
     * Initializes a new instance of the {@link com.dorridor.live_wallpaper.batrix.ImageSourceAdapter}.
     *
     * @param activity The current {@link com.dorridor.live_wallpaper.batrix.SettingsActivity} instance
     * @param context              The activity used as adapter context
     * @param labels               The items to display within the list
     * @param items                Storage container for items above
     * @param icons                Storage container for item images
     */
    public ImageSourceAdapter(@NonNull final SettingsActivity activity, @NonNull final SettingsActivity context, final @NonNull String[] labels,
                              final @NonNull String[] items, final @NonNull int[] icons) {
        // The adapter's own list holds labels, but getView reads text from items and icons by
        // position, so both arrays must be at least as long as labels.
        super(context, R.layout.list_item, labels);
        this.activity = activity;
        this.items = items;
        this.icons = icons;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, final @NonNull ViewGroup parent) {
        // The inflater comes from the activity rather than the adapter context, so the rows follow
        // the activity theme.
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists and update appropriate data or inflate new
        if (convertView == null) {
            // Inflating with attachToRoot false lets the list attach the row itself; attaching
            // here would add it twice.
            convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
            imageSourceViewHolder = new ImageSourceViewHolder();
            imageSourceViewHolder.label = convertView.findViewById(R.id.title);
            convertView.setTag(imageSourceViewHolder);
        } else {
            // A recycled row keeps the holder set when it was first inflated, so every view this
            // adapter returns must carry one as its tag.
            imageSourceViewHolder = (ImageSourceViewHolder) convertView.getTag();
        }

        // Text and icon are set on every call because a recycled row still shows the values of its
        // previous position.
        imageSourceViewHolder.label.setText(items[position]);
        // Only the start drawable is set; the zeros clear the other three sides.
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(imageSourceViewHolder.label, icons[position], 0, 0, 0);

        return convertView;
    }

    /**
     * Represents the child views in the list of available image sources, providing quick access to positional data
     */
    public final class ImageSourceViewHolder {

        /**
         * The item TextView object
         */
        public TextView label;
    }
}
