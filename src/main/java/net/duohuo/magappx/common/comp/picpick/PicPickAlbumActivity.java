/*
 * Queries the media store for the file paths of external images, ordered by date added, newest
 * first, and shows them as a plain list. A tap finishes the screen with RESULT_OK and a
 * one-element JSON array holding the tapped path under the "result" extra.
 */
package net.duohuo.magappx.common.comp.picpick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;

import net.duohuo.magappx.common.base.MagBaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The album: the device's pictures, newest first; a tap answers "result", a JSON array with its path. */
public class PicPickAlbumActivity extends MagBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("相册");
        final List<String> paths = new ArrayList<>();
        // The cursor closes with the try block, and a null cursor leaves the list empty rather
        // than failing.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONArray result = new JSONArray();
            result.add(paths.get(position));
            // The extra holds the JSON text of the array, such as ["/sdcard/a.jpg"], not the array
            // itself.
            setResult(RESULT_OK, new Intent().putExtra("result", result.toJSONString()));
            finish();
        });
        setContentView(list);
    }
}
