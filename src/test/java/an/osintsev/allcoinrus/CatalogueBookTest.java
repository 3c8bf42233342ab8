/*
 * Follows the reference-book path: row 14 of MainActivity's section list opens Book_Main, titled
 * from the same index of R.array.razdel. Book_Main's row 1 opens BookActivity, whose title is the
 * article name and whose WebView loads that article's HTML file from the app assets.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueBookTest {

    @Test
    public void readsAnArticleFromTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list_razdel)).performItemClick(14);
        // The section title comes from R.array.razdel at the clicked index, so row 14 is checked
        // against entry 14.
        Book_Main book = Robolectric.buildActivity(Book_Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getResources().getStringArray(R.array.razdel)[14], book.getTitle().toString());

        // row 1 is article 10, "Терминология"
        shadowOf((ListView) book.findViewById(R.id.gvMain)).performItemClick(1);
        Intent toArticle = shadowOf(book).getNextStartedActivity();
        BookActivity article = Robolectric.buildActivity(BookActivity.class, toArticle).setup().get();
        assertEquals("Терминология", article.getTitle().toString());
        // The asset path is built from the article number, here 10 for row 1.
        assertEquals("file:///android_asset/book/10.html",
                shadowOf((WebView) article.findViewById(R.id.historyview)).getLastLoadedUrl());
    }
}
