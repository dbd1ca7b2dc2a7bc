/*
 * Shows one page: the name, a counter such as 3/12 and a large image for its page number, and
 * plays the page's raw sound once when the image is tapped. The page number travels in the
 * fragment arguments, set by newInstance and read back in onCreate, and onCreateView uses it to
 * look up item_N among drawables and raw resources by reflection. A long press on the image opens
 * a context menu whose choices copy a raw sound to external storage, register it with the media
 * store and make it the default ringtone, alarm or notification sound. Playback uses the
 * MediaPlayer held on MainActivity.
 */
package com.fentarel.imu;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Random;

public class PageFragment extends Fragment {
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    /**
     * Zero-based page index from the arguments; both resource lookups append it to item_.
     */
    Integer pageNumber;
    int backColor;
    static final String TAG = "GifLogs";
    static final float picWidth = 1200, picHeight = 1200;
    /**
     * Shared by all instances; the context menu picks its sound by this value, not by pageNumber,
     * so this value decides the file whichever page was long-pressed.
     */
    static Integer currentPage = 0;
    private ImageButton imgButton;
    private Bitmap bitmap = null;
    int drawableId;
    private static final String RINGTON_BAZE_FILENAME = "ringtone";
    private static final String RINGTON_BAZE_FILETYPE = ".mp3";

    /**
     * Keeping the page in arguments instead of a field lets the system restore it when it
     * recreates the fragment through the no-argument constructor.
     */
    static PageFragment newInstance(int page) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy");
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments returns null.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

        //задаем случайный цвет фона
        Random rnd = new Random();
        // Alpha 40 of 255 keeps the color faint; each channel is drawn from 0 to 255 inclusive.
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.context_app));
        // These item ids match the cases in onContextItemSelected; an item with any other id falls
        // through to the default file name and ringtone type there.
        menu.add(0, R.id.set_ringtone, 0, R.string.context_menu_set_ringtone);
        menu.add(0, R.id.set_alarm, 0, R.string.context_menu_set_alarm);
        menu.add(0, R.id.set_notify, 0, R.string.context_menu_set_notify);
    }

    //копирование файла
    public void filecopy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop; with the 1024-byte buffer
        // a 2500-byte sound is copied in chunks of 1024, 1024 and 452.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public boolean onContextItemSelected(MenuItem item) {

        //инициализация информации о ресурсах
        Class res = R.raw.class;

        //отслеживание вызова функционала
        YandexMetrica.reportEvent("context menu created");

        //копируем звук по нажатию
        //с последующей вставкой в список рингтонов
        try {
            //значения по умолчанию
            String ringtonFilename = "default" + RINGTON_BAZE_FILETYPE; //имя файла рингтона
            // Used unchanged when the item id matches no case: the file is then default.mp3 and
            // the type is the ringtone.
            int ringType = RingtoneManager.TYPE_RINGTONE; //нужно для определения дефолтного типа рингтона

            //находим выбранный ресурс
            switch (item.getItemId()) {
                case R.id.set_ringtone:
                    YandexMetrica.reportEvent("set ringtone");
                    ringtonFilename = "ringtone_ringtone" + RINGTON_BAZE_FILETYPE;
                    ringType = RingtoneManager.TYPE_RINGTONE;
                    break;
                case R.id.set_alarm:
                    YandexMetrica.reportEvent("set alarm");
                    ringtonFilename = "ringtone_alarm" + RINGTON_BAZE_FILETYPE;
                    ringType = RingtoneManager.TYPE_ALARM;
                    break;
                case R.id.set_notify:
                    YandexMetrica.reportEvent("set notify");
                    ringtonFilename = "ringtone_notify" + RINGTON_BAZE_FILETYPE;
                    ringType = RingtoneManager.TYPE_NOTIFICATION;
                    break;
            }

            //находим mp3 из ресурсов
            Field mp3field = res.getField("item_" + currentPage.toString());
            // A missing item_N for currentPage throws NoSuchFieldException, which skips the copy
            // and all media store steps and is only logged.
            Integer mp3id = mp3field.getInt(null);

            //путь до рингтона во внешней памяти
            Uri ringUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/" + ringtonFilename);

            //копируем из ресурсов во внешнюю память
            InputStream is = getContext().getResources().openRawResource(mp3id);
            // The target is the root of external storage, for example ringtone_alarm.mp3 there for
            // the alarm choice; an existing file with that name is overwritten.
            OutputStream out = new FileOutputStream(ringUri.getPath());
            filecopy(is, out);

            //файл рингтона
            File ringPath = new File(ringUri.getPath());
            Long ringLength = ringPath.length();
            ContentValues values = new ContentValues();
            //значения для вставки в базу данных рингтонов
            values.put(MediaStore.MediaColumns.DATA, ringPath.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtonFilename);
            values.put(MediaStore.MediaColumns.SIZE, ringLength);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, ringtonFilename);
            // All three type flags are set, so the entry counts as ringtone, notification and
            // alarm sound whichever choice created it.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            //uri базы данных аудио для этого пути
            Uri mediaStoreUri = MediaStore.Audio.Media.getContentUriForPath(ringUri.getPath());
            // Sets the default to the file URI first; for the three known ids the second switch
            // below replaces it with the media store URI, so only the default case keeps this file
            // URI.
            RingtoneManager.setActualDefaultRingtoneUri(getView().getContext(), ringType, ringUri);

            //если такой рингтон уже есть, то удаляем

            getContext().getContentResolver()
                    .delete(mediaStoreUri, MediaStore.MediaColumns.DATA + "=\"" + ringPath.getAbsolutePath() + "\"", null);

            // Deleting any row with the same DATA path before inserting keeps one media store
            // entry per file name; newUri is the content URI of the inserted row.
            Uri newUri = getContext().getContentResolver().insert(mediaStoreUri, values);

            //устанавливаем рингтон дефолтным рингтоном
            switch (item.getItemId()) {
                case R.id.set_ringtone:
                    RingtoneManager.setActualDefaultRingtoneUri(getView().getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    break;
                case R.id.set_alarm:
                    RingtoneManager.setActualDefaultRingtoneUri(getView().getContext(), RingtoneManager.TYPE_ALARM, newUri);
                    break;
                case R.id.set_notify:
                    RingtoneManager.setActualDefaultRingtoneUri(getView().getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    break;
            }

        } catch (NoSuchFieldException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        return super.onContextItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, null);

        //инициализация информации о ресурсах
        Class res = R.drawable.class;
        Resources resourses = getResources();
        Field field;

        //инициализация tvPage
        TextView tvPage = (TextView) view.findViewById(R.id.tvPage);
        TextView caption = (TextView) view.findViewById(R.id.caption);
        TypedArray itemsNames = resourses.obtainTypedArray(R.array.items_name);
        Integer itemsNamesLength = itemsNames.length();
        // The displayed number is one-based: pageNumber 2 with 12 names gives the counter 3/12.
        Integer captionPgNumberInt = pageNumber + 1;

        //инициализация кнопки
        imgButton = (ImageButton)view.findViewById(R.id.imageView);
        registerForContextMenu(imgButton);

        // pageNumber indexes the same items_name array the list screen uses, so page N shows the
        // name of list row N.
        caption.setText(itemsNames.getText(pageNumber));
        tvPage.setText(captionPgNumberInt.toString() + "/" + itemsNamesLength.toString());

        //загружаем шрифт
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/font3.ttf");
        caption.setTypeface(tf);

        //подгружаем картинку
        //определяем id ресурса, в котором находится картинка
        try {
            field = res.getField("item_" + pageNumber.toString());
            try {
                drawableId = field.getInt(null);

                //определяем размер кнопки
                Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, resourses.getDisplayMetrics());
                // 250dp becomes 750px at density 3.0; at density 5.0 it becomes 1250px and the
                // check below caps it at 1200.
                Float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, resourses.getDisplayMetrics());

                //ограничение на размер изображение
                if(width > picWidth) width = picWidth;
                if(height > picHeight) height = picHeight;

                //вставляем изображение в виджет
                Picasso.with(getContext()).load(drawableId).resize(Math.round(width), Math.round(height)).into(imgButton);
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (NoSuchFieldException e) {
            // Without a matching drawable the button is left without an image but still gets the
            // click listener.
            Log.e(TAG, e.getMessage());
        }

        //слушатель кнопки
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YandexMetrica.reportEvent("play click");

                try {
                    //находим mp3
                    Class res = R.raw.class;
                    AssetFileDescriptor afd = null;

                    try {
                        Field field = res.getField("item_"+ pageNumber.toString());
                        try {
                            Integer mp3id = field.getInt(null);
                            afd = v.getContext().getResources().openRawResourceFd(mp3id);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                    // Unlike a list row tap, there is no toggle here: every tap resets the shared
                    // player and plays the sound once from its start.
                    MediaPlayer mp = MainActivity.mp;
                    //включаем звук без зацикливания
                    mp.reset();
                    // reset puts the player in the idle state that setDataSource requires, and
                    // prepare has to finish before start.
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mp.setLooping(false);
                    mp.prepare();
                    mp.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
