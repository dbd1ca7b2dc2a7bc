/*
 * Robolectric tests that drive MainActivity and ListOfItems through taps, long presses and menus,
 * then check the static MainActivity.mp, the files written to external storage and the rows sent
 * through the content resolver. Before each test, startApp makes the shadow player treat any media
 * as 1000 ms long with no preparation delay. It also names each raw file descriptor by its start
 * offset, so assertPlays can tell which raw item_N resource became the data source. The tests
 * expect exactly three sounds.
 */
package com.fentarel.imu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImuTest {
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void startApp() {
        // часть хоста: плеер Robolectric узнаёт звук по смещению в apk
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // For example, a descriptor opened at offset 4096 becomes the data source "raw@4096", and
        // assertPlays builds the same string from the resource's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // setup() takes the activity through create, start and resume, so the pager and its first
        // pages exist afterwards.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) main.findViewById(R.id.pager);
    }

    @Test
    public void startShowsFirstPage() {
        assertTrue(main.getApplication() instanceof App);
        assertNotNull(main.getSupportActionBar());
        assertEquals(3, pager.getAdapter().getCount());
        View page = page(0);
        TextView caption = (TextView) page.findViewById(R.id.caption);
        TextView tvPage = (TextView) page.findViewById(R.id.tvPage);
        ImageButton image = (ImageButton) page.findViewById(R.id.imageView);
        // The wait comes first so that the printed line and the checks see the loaded picture.
        waitForPicture(image);
        System.out.println("Страница: caption=\"" + caption.getText() + "\" tvPage=\"" + tvPage.getText()
                + "\" шрифт из assets=" + (caption.getTypeface() != Typeface.DEFAULT)
                + " картинка=" + image.getDrawable() + " action bar=" + main.getSupportActionBar().getTitle());
        assertEquals("Первый звук", caption.getText().toString());
        // The text is the page index plus one over the page count.
        assertEquals("1/3", tvPage.getText().toString());
        assertNotEquals(Typeface.DEFAULT, caption.getTypeface());
    }

    @Test
    public void tapPlaysPageSoundOnce() {
        // showPage idles the main looper, so page 2's fragment is attached and its view can be
        // fetched.
        showPage(2);
        page(2).findViewById(R.id.imageView).performClick();
        // A tap on a page must not loop, unlike a tap in the list.
        assertPlays(2, false);
    }

    @Test
    public void longPressSetsShownPageSound() throws Exception {
        showPage(2);
        // The arrays line up by index: menu item i should write files[i] and become the default
        // for types[i].
        String[] files = {"ringtone_ringtone.mp3", "ringtone_alarm.mp3", "ringtone_notify.mp3"};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        // The copied file must match the bytes of item_2, because page 2 is shown.
        byte[] raw = ByteStreams.toByteArray(main.getResources().openRawResource(R.raw.item_2));
        for (int i = 0; i < 3; i++) {
            page(2).findViewById(R.id.imageView).performLongClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.context_app), shadowOf(menu).getTitle().toString());
            assertEquals(3, menu.getListView().getAdapter().getCount());
            shadowOf(menu).clickOnItem(i);
            // Idling runs the work posted to the main looper by the click before the file and the
            // resolver are checked.
            shadowOf(Looper.getMainLooper()).idle();

            File file = new File(Environment.getExternalStorageDirectory(), files[i]);
            assertArrayEquals(raw, ByteStreams.toByteArray(new FileInputStream(file)));
            // The newest delete must name the file's path, so an older media row for the same file
            // is removed before the insert.
            String where = resolver.getDeleteStatements().get(resolver.getDeleteStatements().size() - 1).getWhere();
            assertTrue(where, where.contains(file.getAbsolutePath()));
            List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
            ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
            assertEquals(file.getAbsolutePath(), last.getContentValues().getAsString("_data"));
            Uri row = RingtoneManager.getActualDefaultRingtoneUri(main, types[i]);
            // The default URI is the inserted row's URI plus "/id". Cutting it at the last slash,
            // as in ".../audio/media/5" becoming ".../audio/media", must give the insert URI.
            assertEquals(last.getUri(), Uri.parse(row.toString().substring(0, row.toString().lastIndexOf('/'))));
        }
    }

    @Test
    public void listPlaysLoopingStopsAndSwitches() {
        ListOfItems list = openFromMenu(main, R.id.action_list, ListOfItems.class);
        // The list's title is the app title with a leading space.
        assertEquals(" " + main.getString(R.string.title_app), list.getSupportActionBar().getTitle().toString());
        ListView listView = (ListView) list.findViewById(R.id.listView);
        assertEquals(3, listView.getChildCount());
        assertEquals("Второй звук", ((TextView) listView.getChildAt(1).findViewById(R.id.title)).getText().toString());
        waitForPicture((ImageView) listView.getChildAt(1).findViewById(R.id.list_image));

        // The first tap on row 1 starts it looping, a second tap on the same row stops it, and a
        // tap on row 2 switches to that sound.
        listView.getChildAt(1).performClick();
        assertPlays(1, true);
        assertEquals(1, MainActivity.mpPosition);
        listView.getChildAt(1).performClick();
        assertFalse(MainActivity.mp.isPlaying());
        listView.getChildAt(2).performClick();
        assertPlays(2, true);
        assertEquals(2, MainActivity.mpPosition);
    }

    @Test
    public void listMenuReturnsToPagesWithoutLooping() {
        ListOfItems list = openFromMenu(main, R.id.action_list, ListOfItems.class);
        ((ListView) list.findViewById(R.id.listView)).getChildAt(0).performClick();
        // mp is static, so the player left by the list can still be checked after the new
        // MainActivity starts.
        MainActivity again = openFromMenu(list, R.id.action_pages, MainActivity.class);
        assertFalse(MainActivity.mp.isLooping());
        assertEquals(3, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
    }

    // пункт меню, созданного самой активностью, и активность, которую он запустил
    private <T extends android.app.Activity> T openFromMenu(android.app.Activity from, int itemId, Class<T> to) {
        // The activity fills the RoboMenu itself, so item ids come from its own menu resource. The
        // intent it starts is checked for the target class and is then used to build that
        // activity.
        Menu menu = new RoboMenu(from);
        from.onCreateOptionsMenu(menu);
        from.onOptionsItemSelected(menu.findItem(itemId));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    private void showPage(int n) {
        pager.setCurrentItem(n);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int n) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", which
        // lets a page be found by its index.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
    }

    private void assertPlays(int item, boolean looping) {
        MediaPlayer mp = MainActivity.mp;
        assertTrue(mp.isPlaying());
        assertEquals(looping, mp.isLooping());
        // The raw resource is found by the name item_N, and its start offset gives the same
        // "raw@offset" name the transform in startApp produced.
        long offset = main.getResources().openRawResourceFd(main.getResources().getIdentifier("item_" + item, "raw", main.getPackageName())).getStartOffset();
        assertEquals(DataSource.toDataSource("raw@" + offset), shadowOf(mp).getDataSource());
    }

    // Picasso грузит картинку в своих потоках
    private static void waitForPicture(ImageView view) {
        // The loop runs at most 250 rounds, about 5 s of real sleep, and stops once a drawable is
        // set. Sleeping lets Picasso's own threads work, and idleFor runs the main looper
        // callbacks that deliver the image.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so the helper and the tests calling it need
                // no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(view.getDrawable());
    }
}
