/*
 * Checks the Excel export started from MyCollection's menu. ExcelActivity is built from the intent
 * that MyCollection starts for a result. Its result (code 20, with a path extra) is handed back to
 * MyCollection, which then writes the .xls file. The workbook is then opened with jxl to check
 * both sheets: section totals on the first, and the chosen columns for the single collected coin
 * on the second.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class CollectionExcelTest {

    @Test
    public void exportsTheCollectionToAnXlsWithTheChosenColumns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TestSupport.base(app);
        // Only coin 0 is collected, so the coin sheet must hold exactly that one row.
        db.execSQL("update monets set value=2, quality=6, coment='из клада' where _id=0");
        db.close();
        MyCollection col = Robolectric.buildActivity(MyCollection.class).setup().get();
        TableLayout table = col.findViewById(R.id.table_main);
        // The collection table fills in after setup, so the menu is used only once rows exist.
        TestSupport.waitFor(() -> table.getChildCount() > 0);

        col.onOptionsItemSelected(new RoboMenuItem(R.id.mExcel));
        ShadowActivity.IntentForResult asked = shadowOf(col).getNextStartedActivityForResult();
        ExcelActivity excel = Robolectric.buildActivity(ExcelActivity.class, asked.intent).setup().get();
        excel.findViewById(R.id.excelComent).performClick(); // no comments column
        ((EditText) excel.findViewById(R.id.e_file)).setText("mycoins");
        excel.findViewById(R.id.oksave).performClick();
        // ExcelActivity must finish with result code 20; passing that result and intent back to
        // MyCollection is what triggers writing the workbook.
        assertEquals(20, shadowOf(excel).getResultCode());
        Intent result = shadowOf(excel).getResultIntent();
        shadowOf(col).receiveResult(asked.intent, 20, result);

        // The file lands in the folder named by the path extra, under the name typed into e_file
        // plus ".xls".
        File file = new File(result.getStringExtra("an.osintsev.allcoinrus.path"), "mycoins.xls");
        Workbook book = Workbook.getWorkbook(file);
        Sheet totals = book.getSheet(0);
        assertEquals(app.getResources().getStringArray(R.array.TableList)[1], totals.getCell(1, 0).getContents());
        assertEquals(app.getResources().getStringArray(R.array.razdel)[0], totals.getCell(0, 1).getContents());
        // Shows the coin count with the number of distinct collected records in brackets: two
        // copies of one coin give "2(1)".
        assertEquals("2(1)", totals.getCell(1, 1).getContents());
        Sheet coins = book.getSheet(1);
        String[] head = {"Название", "Год", "Двор", "Сохранность", "Количество", "Цена"};
        // Quality 6 is expected as "UNC", and the price 600 is the catalogue price of 300 times
        // the count of 2.
        String[] row = {"10 копеек", "1921", "ПМД", "UNC", "2", "600"};
        // Six columns mean the comments column really was left out, and two rows mean a header
        // plus the one collected coin.
        assertEquals(head.length, coins.getColumns());
        assertEquals(2, coins.getRows());
        for (int c = 0; c < head.length; c++) {
            assertEquals(head[c], coins.getCell(c, 0).getContents());
            assertEquals(row[c], coins.getCell(c, 1).getContents());
        }
        book.close();
    }
}
