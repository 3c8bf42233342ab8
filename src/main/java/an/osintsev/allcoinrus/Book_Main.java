/*
 * Shows a fixed list of articles about coins and opens the tapped one in BookActivity. Three
 * parallel arrays hold each article's title, source label and icon asset name, all indexed by
 * article number. mId maps a list position to an article number, so the display order can differ
 * from the storage order. The adapter and the click listener both read through mId, which keeps
 * the shown row and the opened article in step.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Book_Main extends AppCompatActivity {

    private ListView gridview;
    private myAdapter mAdapter;

    /**
     * Titles indexed by article number. mDate, fRazdel and mId each have the same 18 entries, and
     * getCount uses this array's length.
     */
    String[] mName = {
            "Классификация состояния монет",
            "План выпуска на 2025 год",
            "План выпуска на 2026 год",
            "Как и где правильно продать монеты?",
            "Неизвестные раритеты «лихих девяностых»",
            "Китайские подделки юбилейных монет СССР в пруфе",
            "Чистка современных монет",
            "Чистка медных монет",
            "Чистка серебряных монет",
            "Патина.Теория и практика",
            "Терминология",
            "По какому принципу коллекционировать монеты",
            "Копейки 1961 года",
            "Как хранить коллекцию",
            "Монеты острова Шпицберген",
            "7 причин, почему стоит покупать монеты",
            "Копии монет",
            "Как правильно фотографировать монеты"
    };

    /**
     * Source label shown under each title, indexed by article number; it is empty when there is no
     * source.
     */
    String[] mDate = {
            "",
            "cbr.ru",
            "cbr.ru",
            "sovmint.ru",
            "И.П. Петров",
            "sovmint.ru",
            "coins.lave.ru",
            "",
            "zauralklad.ru",
            "coins.lave.ru",
            "coins.lave.ru",
            "numizmat.ru",
            "numizmat.ru",
            "russkaya-moneta.ru",
            "",
            "moneti-msk.ru",
            "moneti-msk.ru",
            ""
    };

    /**
     * Base name of each article's icon under stat/ in the assets, with .gif added; several
     * articles share one icon.
     */
    private String[] fRazdel = {
            "quality", "sbr", "sbr", "ayk", "90", "china", "lastik", "lastik", "lastik", "patina", "termin",
            "collection", "1961", "xran", "artik", "7", "copy", "foto"
    };

    /**
     * Display order: list position p shows article mId[p]. The array holds each number from 0 to
     * 17 once, so every article appears exactly once. Example: position 1 shows article 10, whose
     * icon is stat/termin.gif.
     */
    int[] mId = {0, 10, 11, 13, 17, 1, 2, 6, 7, 8, 9, 15, 16, 3, 4, 12, 5, 14};

    private ArrayList<Zen> my_list = new ArrayList<>();

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent = new Intent(Book_Main.this, BookActivity.class);
            // Passes the article number, not the list position, together with its title.
            intent.putExtra("an.osintsev.allcoinrus.article", mId[position]);
            intent.putExtra("an.osintsev.allcoinrus.name", mName[mId[position]]);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is used without a null check, so the theme must supply an action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.book_main2);

        String[] razd = getResources().getStringArray(R.array.razdel);
        // The title comes from entry 14 of the razdel string array.
        this.setTitle(razd[14]);

        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow acts like Back; all other items go to the default handling.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getCountRazdel();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns the title at a list position, read through mId in the same way as the rows.
         */
        public String getString(int position) {
            return mName[mId[position]];
        }

        public int getCountRazdel() {
            return mName.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the text and icon are set again on each bind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.book_colection, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iconweb);
            TextView nameView = convertView.findViewById(R.id.nameweb);
            TextView dateView = convertView.findViewById(R.id.dateweb);

            nameView.setText(mName[mId[position]]);
            dateView.setText(mDate[mId[position]]);

            Drawable d = null;
            try { // выбор картинок из проекта
                // Loads the icon from assets on every bind and closes the stream after decoding.
                InputStream ims = getAssets().open("stat/" + fRazdel[mId[position]] + ".gif");

                Drawable icon = Drawable.createFromStream(ims, null);
                ims.close();
                d = icon;
            } catch (Throwable e) {
                Toast.makeText(Book_Main.this, "Assets error: " + e.toString(), Toast.LENGTH_LONG).show();
            }

            imageView.setImageDrawable(d);

            return convertView;
        } // getView
    }
}
