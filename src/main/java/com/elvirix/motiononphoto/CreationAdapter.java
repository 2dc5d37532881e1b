/*
 * Shows each File of the array in a creation_row. ArrayAdapter inflates or reuses the row and
 * fills R.id.name; getView then puts the file's name there and starts a thumbnail load of the file
 * into R.id.thumb.
 */
package com.elvirix.motiononphoto;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.e.RequestManagerRetriever;

import java.io.File;

/**
 * Rows of the saved videos: the file's name and its thumbnail, loaded through the request manager
 * of the list's activity.
 */
public class CreationAdapter extends ArrayAdapter<File> {

    public CreationAdapter(Context context, File[] creations) {
        super(context, R.layout.creation_row, R.id.name, creations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter writes the File's toString, its path, into R.id.name; the next lines
        // replace it with the bare name.
        View row = super.getView(position, convertView, parent);
        File creation = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(creation.getName());
        // The context must be a FragmentActivity or the cast fails. The request manager is created
        // on the first row and reused for the rest.
        RequestManagerRetriever.get().get((FragmentActivity) getContext()).load(creation)
                .into((ImageView) row.findViewById(R.id.thumb));
        return row;
    }
}
