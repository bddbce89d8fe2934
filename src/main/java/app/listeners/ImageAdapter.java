/*
 * Adapter that shows the icon drawables listed in a Widget_config as square image cells. The count
 * and the images are read from config.icons on every call, so the grid follows that array. Items
 * carry no data object or id, since getItem gives null and getItemId gives 0.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvato.NFC_ReTAG.Widget_config;

public final class ImageAdapter extends BaseAdapter {

    public ImageAdapter(Widget_config config, Context context) {
        this.config = config;
        this.context = context;
    }

    public final Widget_config config;
    public final Context       context;

    @Override
    public final int getCount() {
        return config.icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused as is; only new ones get the size, crop scaling and 1-pixel
        // padding.
        if (convertView == null) {
            imageView = new ImageView(context);
            // These sizes are raw pixels, not density-independent units.
            imageView.setLayoutParams(new AbsListView.LayoutParams(96, 96));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(1, 1, 1, 1);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(config.icons[position]);
        return imageView;
    }
}
