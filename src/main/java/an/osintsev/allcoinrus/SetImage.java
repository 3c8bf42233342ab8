/*
 * Shows a list whose rows are the strings of the ListSetImage array, each with an icon for
 * positions 0 to 2, and returns the tapped row to the calling activity. The adapter reads the
 * array again for its count and for every row, so row count and labels always follow the resource.
 * The click listener answers with result code 12000 and the position in an extra, then closes the
 * screen.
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

public class SetImage extends Activity {
    private  ListView gridview;
    private myAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
        setTitle(getResources().getString(R.string.setimg));
     
        // The view is cast to ListView, so gvMain in book_edit must be a ListView or this line
        // throws ClassCastException.
        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter= new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);      
    }
    
    public class myAdapter extends BaseAdapter{
		private LayoutInflater mLayoutInflater;
	
		@Override
		public int getCount() {
			    // The count is the array length, so every position from 0 to length-1 has a label
			    // in getView.
			    return getCountRazdel();			
		}
		
		public int getCountRazdel(){
			return getResources().getStringArray(R.array.ListSetImage).length;
		}

	
		/**
		 * Returns the boxed index itself, not the array string.
		 */
		public Object getItem(int index) {
			    return index;
		}
	
	
		public long getItemId(int position) {
			    return position;
		}
	
		/**
		 * Reads the same array as getView, so position must be below getCount or the lookup
		 * throws.
		 */
		public String getString(int position){
			return getResources().getStringArray(R.array.ListSetImage)[position];	
		}
				
		public myAdapter(Context context){

			mLayoutInflater = LayoutInflater.from(context);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text ;
			ImageView icon ;
			View view = null;
			
			// A recycled row is reused as is; only a null convertView is inflated, with no parent.
			if (convertView == null){
						view = mLayoutInflater.inflate(R.layout.edit_item,null); 
			}
			else view=convertView;
			
			text = (TextView)view.findViewById(R.id.qtext);
			text.setText(getResources().getStringArray(R.array.ListSetImage)[position]);
			
			icon = (ImageView)view.findViewById(R.id.qicon);
			
			// Only positions 0 to 2 set an icon; any other row keeps the image from the inflated
			// layout or from the view it reuses.
			switch(position){
				case 1:icon.setImageResource(R.drawable.clean);break;
				case 2:icon.setImageResource(R.drawable.cancel);break;
				case 0:icon.setImageResource(R.drawable.folder);break;				
			}

			return view;
		}
	}

    
    final private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
				long id) {
//			 parent — AdapterView, в котором произошел клик.
//			 view — View, по которому кликнули.
//			 position — позиция (порядковый номер) выбранного элемента.
//			 id — ID выбранной строки.
			
			Intent intentResult = new Intent();

			// Помещаем в Extra поле позицию выбранного элемента
			intentResult.putExtra("an.osintsev.allcoinrus.setimage", position);

			// Вызываем метод родителя для формирования ответа вызываемой форме
			setResult(12000, intentResult);
			// The caller receives code 12000 with the position extra, and finish closes the list
			// right after one choice.
			finish();
			
		}
	};
         
}
