/*
 * Picker screen that lists the ListSetType string array with an icon per row. On a tap it returns
 * the tapped position to its caller as a result extra and closes. Taps are debounced through the
 * shared MyCode.button_pressed timestamp, so a quick second tap is ignored, and so is a tap made
 * right after any other code updates that timestamp.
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

public class ChoseType extends Activity {

    private ListView gridview;
    private myAdapter mAdapter;
    private boolean save_intent=false;

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A tap counts only when more than 500 ms have passed since the last recorded press.
            // For example, a last press at 10000 lets a tap at 10600 through but not one at 10400.
            // An accepted tap records its own time.
            if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                MyCode.button_pressed = System.currentTimeMillis();

                    Intent BackIntent = new Intent();
                    // The position is the row index in ListSetType, so callers must read it
                    // against the same array order.
                    BackIntent.putExtra("an.osintsev.allcoinrus.position", position);
                    setResult(RESULT_OK, BackIntent);

                    finish();


            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Вызываем onCreate родителя и определяем файл с макетом


        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
        setTitle(getResources().getString(R.string.choose_connection));

        gridview = (ListView) findViewById(R.id.gvMain);

        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(gridviewOnItemClickListener);


    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * The inflater comes from the given context, which here is the activity itself.
         */
        public myAdapter(Context c) {

            mLayoutInflater = LayoutInflater.from(c);
        }

        // возвращает количество элементов
        public int getCount() {
            // The row count follows the array length, so adding an entry to ListSetType adds a
            // row.
            return getCountRazdel();
        }

        public int getCountRazdel() {

            return getResources().getStringArray(R.array.ListSetType).length;
        }

        // по позиции получаем элемент
        public Object getItem(int i) {
            // Items are represented only by their position; the text is read from the array when
            // it is needed.
            return i;
        }

        // по позиции получаем id эдемента
        public long getItemId(int i) {
            return i;
        }

        public String getString(int position) {

            return getResources().getStringArray(R.array.ListSetType)[position];

        }

        // Возвращает отображение для каждого элемента
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated without a parent, so the layout params of the row's root are not
                // applied by the list.
                convertView = mLayoutInflater.inflate(R.layout.type_item, null);
            }


            ((TextView) convertView.findViewById(R.id.qtext)).setText(getResources().getStringArray(R.array.ListSetType)[position]);

            ImageView icon = ((ImageView) convertView.findViewById(R.id.qicon));

                    // Only positions 0 to 3 have an icon case here, with one drawable each.
                    switch(position){

                                        case 0:
                                            icon.setImageResource(R.drawable.type_google);
                                                break;
                                        case 1:
                                            icon.setImageResource(R.drawable.type_vk);
                                                break;
                                        case 2:
                                            icon.setImageResource(R.drawable.type_ok);
                                                break;
                        case 3:
                                            icon.setImageResource(R.drawable.type_tel);
                                            break;
                                    }


            return convertView;
        }
    }


}
