// Stand-in for multipleimageselect's AlbumSelectActivity: lists the device's images (MediaStore, newest first),
// lets the user tick up to the "limit" extra, and "Done" returns them as Image extras under "images".
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

/**
 * Shows one flat checked list of every image path, whereas the library shows albums first and
 * opens ImageSelectActivity for the image grid.
 */
public class AlbumSelectActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private Button done;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, Integer.MAX_VALUE);
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) paths.add(c.getString(0));
        } catch (SecurityException e) {
            Toast.makeText(this, "No permission to read images", Toast.LENGTH_LONG).show();
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.isItemChecked(position) && list.getCheckedItemCount() > limit) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "You can select up to " + limit + " images", Toast.LENGTH_SHORT).show();
            }
            showCount();
        });
        done = new Button(this);
        done.setOnClickListener(v -> finishWithSelection());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
        showCount();
    }

    private void showCount() {
        done.setText("Done (" + list.getCheckedItemCount() + "/" + Math.min(limit, paths.size()) + ")");
    }

    private void finishWithSelection() {
        ArrayList<Image> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) picked.add(new Image(paths.get(i)));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, picked));
        finish();
    }
}
