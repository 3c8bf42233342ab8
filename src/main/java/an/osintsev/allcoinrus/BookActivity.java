/*
 * Shows one book article in a zoomable WebView, loading the httpbook prefix followed by the
 * article number and ".html". The title comes from the name extra, and the up arrow acts like the
 * back button.
 */
package an.osintsev.allcoinrus;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * One article of Book_Main (extras article, name): the page assets/book/<article>.html.
 */
public class BookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.history);
        int article = getIntent().getIntExtra("an.osintsev.allcoinrus.article", 0);
        setTitle(getIntent().getStringExtra("an.osintsev.allcoinrus.name"));
        WebView picView = findViewById(R.id.historyview);
        picView.getSettings().setBuiltInZoomControls(true);
        // A missing article extra gives 0, so the prefix plus "0.html" is loaded.
        picView.loadUrl(getString(R.string.httpbook) + article + ".html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
