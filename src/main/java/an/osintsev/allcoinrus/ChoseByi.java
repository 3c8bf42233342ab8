/*
 * Lists the top-up options from R.array.ListSetByi and starts the chosen screen for a result under
 * REQUEST_BYI. Whatever code that screen returns becomes this screen's own result, and the screen
 * closes. The caller therefore sees RESULT_OK only when the child returned it. Positions map to
 * screens in the order of the switch: 0 is the ad reward, 1 the purchase, and anything else SMS.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The top-up choice: the ListSetByi entries (free coins by an ad, coins for roubles, coins by SMS).
 * The chosen screen's result is passed back to the caller, so RESULT_OK means coins were added.
 */
public class ChoseByi extends Activity {

    private static final int REQUEST_BYI = 11040;

    private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Half-second guard, shared with other screens through MyCode.button_pressed, so a
            // double tap does not start two screens.
            if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                MyCode.button_pressed = System.currentTimeMillis();
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(ChoseByi.this, AdsMediation.class);
                        break;
                    case 1:
                        intent = new Intent(ChoseByi.this, BuyShopActivity.class);
                        break;
                    // Every position from 2 upward opens SMSActivity, so any extra entries added
                    // to the array would all lead there.
                    default:
                        intent = new Intent(ChoseByi.this, SMSActivity.class);
                        break;
                }
                startActivityForResult(intent, REQUEST_BYI);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
        setTitle(getResources().getString(R.string.tilt_chose_byi));

        ListView list = (ListView) findViewById(R.id.gvMain);
        list.setAdapter(new myAdapter(this));
        list.setOnItemClickListener(listOnItemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BYI) {
            // Only the result code is passed on; the child's data intent is dropped. Any return,
            // even a back press with RESULT_CANCELED, closes this list too.
            setResult(resultCode);
            finish();
        }
    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            // The array is read again on each call, so the row count always follows the resource's
            // length.
            return getResources().getStringArray(R.array.ListSetByi).length;
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused by the list, so the text and icon below are set on every call,
                // not only on inflation.
                convertView = mLayoutInflater.inflate(R.layout.type_item, null);
            }
            ((TextView) convertView.findViewById(R.id.qtext)).setText(getResources().getStringArray(R.array.ListSetByi)[position]);
            ((ImageView) convertView.findViewById(R.id.qicon)).setImageResource(R.drawable.item_moneys);
            return convertView;
        }
    }
}
