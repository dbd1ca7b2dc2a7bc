/*
 * Shows the list screen: builds a black-tinted action bar title with the app icon, loads names
 * from the items_name string array and hands them to a LazyAdapter that renders rows and plays
 * sounds. Lifecycle callbacks report resume and pause to the analytics SDK, and selecting any
 * options item returns to MainActivity.
 */
package com.fentarel.imu;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;

//меню со списком
public class ListOfItems extends ActionBarActivity {
    private LazyAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //заголовок окна
        SpannableString title = new SpannableString(" " + getString(R.string.title_app));
        title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.toString().length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        {
            ActionBar bar = getSupportActionBar();
            bar.setDisplayShowHomeEnabled(true);
            bar.setIcon(R.mipmap.ic_launcher);
            bar.setTitle(title);
        }

        setContentView(R.layout.activity_list_of_items);

        //список, выводимый на экран
        listView = (ListView)findViewById(R.id.listView);
        //тексты из массива переводим а список для адаптера
        List<String> initdata = initData();
        //создаем адаптер
        adapter = new LazyAdapter(this, initdata);
        //устанавливаем адаптер в listView
        listView.setAdapter(adapter);

        // Sent on each creation of this activity, including recreation after a configuration
        // change.
        YandexMetrica.reportEvent("second menu created");
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        // Pause is reported before the superclass call, mirroring onResume, which reports after
        // it.
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    /**
     * Copies the items_name array into a list in resource order; that order fixes each row's
     * position and thus which titem_N and item_N resources the row uses.
     */
    private List<String> initData(){
        TypedArray itemsNames = getResources().obtainTypedArray(R.array.items_name);
        List<String> list = new ArrayList<>();

        for(int i = 0; i< itemsNames.length(); i++){
            list.add(itemsNames.getString(i));
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_of_items, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Always lets the options menu open, for any feature id.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //возвращаемся в главное окно
        Intent intent = new Intent(this,  MainActivity.class);
        startActivity(intent);
        // Turns off looping on the shared player, so a track started from this list finishes its
        // current pass and then stops instead of repeating.
        MainActivity.mp.setLooping(false);
        return super.onOptionsItemSelected(item);
    }
}
