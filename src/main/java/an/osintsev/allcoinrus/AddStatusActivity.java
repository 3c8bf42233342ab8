/*
 * Shows a list of status labels, each with an icon, and sends the numeric status for the tapped
 * row to a Parse Cloud function for the user whose UID came in the intent. onCreate reads the user
 * name and UID from the intent, checks that a Firebase user is signed in, and attaches the adapter
 * and the click listener. The listener turns the list position into a status code through mId. It
 * shares the MyCode.button_pressed timestamp with other screens to ignore rapid repeat taps. Once
 * the cloud call reports back, the activity closes whether the call failed or succeeded.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class AddStatusActivity extends Activity {
    private myAdapter mAdapter;
    private ListView gridview;
    private String nametilt;
    private String uID = "";
    private FirebaseAuth mAuth;

    /**
     * Status codes sent to the server, indexed by list position: position 0 sends -4, position 4
     * sends 0 and position 13 sends 9. Rows in status_list are matched to these codes by position
     * alone, so the two orders have to agree.
     */
    int[] mId = { -4,-3,-2,-1,0,1,2,3,4,5,6,7,8,9 };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_main);

        // Both extras are read once here and later used by the click listener; uID is the user
        // whose status is being set.
        nametilt = getIntent().getStringExtra("an.osintsev.allcoinrus.name_user");
        uID = getIntent().getStringExtra("an.osintsev.allcoinrus.uID");

        setTitle(nametilt);

        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) { // нет такого юзера
            finish();
        }

        gridview = (ListView)findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);


    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // An empty uID means there is no target user, so taps do nothing.
            if ((position >=0) && (!uID.equals(""))) {
                // A tap counts only if more than 1000 ms have passed since the last accepted press
                // stored in MyCode.button_pressed. For example, with a last press at 5000 a tap at
                // 5800 is ignored, while a tap at 6100 goes through and stores 6100.
                if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                    MyCode.button_pressed = System.currentTimeMillis(); //возобновляем отчет времени

                    HashMap<String, Object> params = new HashMap<>();

                    params.put("UID", uID);
                    // The server gets the code from mId, not the row index; tapping row 10 sends
                    // 6.
                    params.put("status", mId[position]);
                    // The signed-in user's UID goes with the request alongside the target UID.
                    params.put("myUID", mAuth.getCurrentUser().getUid());
                    // The entry named by the MyKey resource carries a value built by DeCode from
                    // string resources and characters 4 to 13 of default_web_client_id.
                    // substring(4, 14) throws if that id is shorter than 14 characters.
                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));

                    // The function named by the SetStatus resource runs in the background. The
                    // callback shows either the error message or a success toast, then closes the
                    // screen in both cases.
                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetStatus), params, new FunctionCallback<Boolean>() {
                        public void done(Boolean result, ParseException e) {
                            if (e != null) {
                                Toast.makeText(AddStatusActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AddStatusActivity.this,"Статус установлен!",Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * Rows come directly from the status_list string array, and getItem and getItemId just return
     * the position, so the click listener works with positions only.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return getCountRazdel();
        }

        /**
         * The array is looked up again from resources on every call rather than cached.
         */
        public int getCountRazdel(){
            return getResources().getStringArray(R.array.status_list).length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Returns the label at a position; a position outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getString(int position) {
            return getResources().getStringArray(R.array.status_list)[position];
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when the list supplies one; quality_item is inflated only
            // when there is none.
            if(view == null){
                view = mLayoutInflater.inflate(R.layout.quality_item, null);
            }

            TextView qtext = (TextView) view.findViewById(R.id.qtext);
            qtext.setText(getResources().getStringArray(R.array.status_list)[position]);

            ImageView qicon = (ImageView) view.findViewById(R.id.qicon);
            // The icon is picked by row position. Positions 4, 5, 9 and anything past 13 get the
            // nostatus icon; position 4 is the row that sends status 0.
            switch (position) {
                case 0:  // BLOCk
                    qicon.setImageResource(R.drawable.block);
                    break;
                case 1:  // Забанен
                    qicon.setImageResource(R.drawable.baned);
                    break;
                case 2:
                    qicon.setImageResource(R.drawable.warning);
                    break;
                case 3:
                    qicon.setImageResource(R.drawable.auk);
                    break;
                case 4:  // none
                    qicon.setImageResource(R.drawable.nostatus);
                    break;
                case 5:  // none
                    qicon.setImageResource(R.drawable.nostatus);
                    break;
                case 6: //partnet
                    qicon.setImageResource(R.drawable.partner);
                    break;
                case 7: // ver
                    qicon.setImageResource(R.drawable.verivication);
                    break;
                case 8: // verpartner
                    qicon.setImageResource(R.drawable.verpartner);
                    break;
                case 9:  // none
                    qicon.setImageResource(R.drawable.nostatus);
                    break;
                case 10: // vip
                    qicon.setImageResource(R.drawable.vip);
                    break;
                case 11:  // moder
                    qicon.setImageResource(R.drawable.moder);
                    break;
                case 12:  // admin
                    qicon.setImageResource(R.drawable.admin);
                    break;
                case 13:  // Robot
                    qicon.setImageResource(R.drawable.robot);
                    break;
                default:
                    qicon.setImageResource(R.drawable.nostatus);
                    break;
            }


            return  view;
        }


    }


}
