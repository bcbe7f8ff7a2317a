/* Stand-in for the photo picker library: not the real library. Its screen lists the image files on the device storage and returns the chosen ones as "select_result". */
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the .jpg, .jpeg and .png files under external storage, down to four folder levels, and
 * returns the tapped paths as select_result. Unlike the library's picker, which honours both
 * options, this stub never reads show_camera or default_list, so it shows no camera entry and
 * nothing starts selected.
 */
public class PhotoPickerActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        find(Environment.getExternalStorageDirectory(), 4);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    private void find(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || depth < 0) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                find(file, depth - 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    /** A tap chooses the image; the screen returns once the allowed number is chosen (one in single mode). */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected.add(images.get(position));
        boolean single = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0) == SelectModel.SINGLE.ordinal();
        if (single || selected.size() >= getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9)) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
            finish();
        }
    }
}
