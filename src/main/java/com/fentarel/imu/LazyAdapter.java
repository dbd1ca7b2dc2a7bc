/*
 * Feeds a ListView with one row per name. Each row shows the name and a thumbnail found by
 * reflection as the drawable field titem_N, and a tap plays the raw sound item_N. Row position N
 * is the only link between a name and its files, so the name order must match the resource
 * numbering. Playback goes through MainActivity.mp and MainActivity.mpPosition, which a tap both
 * reads and writes to toggle a looping track.
 */
package com.fentarel.imu;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Row labels in display order; the list size is the row count, and index N selects the titem_N
     * and item_N resources.
     */
    private List<String> itemsNames;
    private static LayoutInflater inflater = null;
    static final String TAG = "menuLog";
    static final float picWidth = 200, picHeight = 200;

    //конструктор
    public LazyAdapter(Activity a, List<String> s ) {
        activity = a;
        itemsNames = s;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //кол-во строк в списке
    public int getCount() {
        return itemsNames.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the row's name, so callers get an Integer equal
        // to the index.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled row when the list supplies one; only a fresh row is inflated, so every
        // widget below has to be set again on each call.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row, null);

        String item = itemsNames.get(position);

        //связываем картинки и текстовое описание с виджетами в layout
        TextView title = (TextView) vi.findViewById(R.id.title);
        ImageView pic = (ImageView)vi.findViewById(R.id.list_image);
        final RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.list_row);

        title.setText(item);
        int drawableId;

        //загружаем ресурс с превьюшкой
        Class res = R.drawable.class;
        Resources resourses = vi.getResources();
        Field field = null;
        try {
            // A missing titem_N field throws NoSuchFieldException, which is printed and leaves a
            // recycled row's previous image in place.
            field = res.getField("titem_" + position);
            try {
                drawableId = field.getInt(null);
                //определяем размер превьюшки
                Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resourses.getDisplayMetrics());
                Float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resourses.getDisplayMetrics());

                // 60dp becomes 180px at density 3.0 and stays; at density 4.0 it becomes 240px and
                // is capped to 200.
                if(width > picWidth) width = picWidth;
                if(height > picHeight) height = picHeight;
                //вставляем изображение в виджет
                Picasso.with(vi.getContext()).load(drawableId).resize(Math.round(width), Math.round(height)).into(pic);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        //слушатель для прослушивания мелодии нажатием на список
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, String.valueOf(position));
                //находим мелодию по ее номеру
                try {
                    Class res = R.raw.class;
                    AssetFileDescriptor afd = null;
                    try {
                        Field field = res.getField("item_" + position);
                        try {
                            Integer mp3id = field.getInt(null);
                            afd = v.getContext().getResources().openRawResourceFd(mp3id);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                    //стоит ли уже эта мелодия
                    MediaPlayer mp = MainActivity.mp;
                    // Tapping the same row while it plays stops it; any other case, including the
                    // same row after a stop, restarts playback with this row's sound.
                    if (mp.isPlaying() && MainActivity.mpPosition == position) {
                        mp.stop();
                    }
                    else{
                        mp.stop();
                        // reset returns the player to the idle state that setDataSource accepts;
                        // prepare has to follow it and come before start.
                        mp.reset();
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mp.setLooping(true);
                        mp.prepare();
                        mp.start();
                        // Recorded only after start returns, so an IOException from prepare leaves
                        // the previous position in place.
                        MainActivity.mpPosition = position;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return vi;
    }
}
