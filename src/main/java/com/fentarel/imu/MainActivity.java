/*
 * Shows one swipeable page per name in the items_name array, each a PageFragment built from its
 * index, and keeps PageFragment.currentPage equal to the visible page. The MediaPlayer is static
 * and is created only when null, so it outlives any single activity instance. Metrica is told of
 * each resume and pause, and any options item opens ListOfItems.
 */
package com.fentarel.imu;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.yandex.metrica.YandexMetrica;

//главное окно: страницы со звуками
public class MainActivity extends ActionBarActivity {
    //общий плеер для страниц и списка
    static MediaPlayer mp;
    //номер звука, играющего из списка
    static int mpPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reusing an existing player means a recreated activity does not replace one that may
        // still be playing.
        if (mp == null) mp = new MediaPlayer();

        // The page count is the array length, so three names give pages 0 to 2.
        final int count = getResources().getStringArray(R.array.items_name).length;
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        //страница, звук которой ставится рингтоном
        PageFragment.currentPage = pager.getCurrentItem();
        // onPageSelected does not fire for the page shown at start, so the assignment above covers
        // that case.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PageFragment.currentPage = position;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //открываем список звуков
        startActivity(new Intent(this, ListOfItems.class));
        // This runs for every item, whatever its id.
        return super.onOptionsItemSelected(item);
    }
}
