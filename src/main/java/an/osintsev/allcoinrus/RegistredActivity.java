/*
 * Lists participants fetched from a Parse Cloud function. When the screen is opened with
 * useraction 2, it also lets the user apply an action to one participant through a second cloud
 * function. onCreate requires a signed-in Firebase user and otherwise finishes at once; it then
 * attaches an empty adapter and calls FillDate. FillDate replaces RegistredUser_list with the
 * server's rows and notifies the adapter. Every action call ends by running FillDate again, so the
 * list shows the server's new state. Both calls send the map built by Params.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegistredActivity extends Activity {

    private ListView Myview;
    private myAdapter mAdapter;
    private ArrayList<RegistredUser> RegistredUser_list;
    private FirebaseAuth mAuth;
    /**
     * Shows the cloud error text until the first successful load hides it.
     */
    TextView t_dosearch;
    String ID = "";
    /**
     * Only the value 2 enables the long-press action dialog.
     */
    int useraction=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_dosearch = (TextView) findViewById(R.id.dosearch);
        ID = getIntent().getStringExtra("an.osintsev.allcoinrus.ID");
        useraction = getIntent().getIntExtra("an.osintsev.allcoinrus.useraction", 0);
        setTitle("Участники");
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Returns without building the list, so FillDate is never called for a signed-out user.
        if (currentUser == null) {
            finish();
        } else {
            RegistredUser_list = new ArrayList<>();
            Myview = (ListView) findViewById(R.id.list_of_city);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);
            FillDate();
        }
    }

    /**
     * Each call builds a new map, so callers may add entries to it, as the action dialog does,
     * without affecting later requests. It holds ID and one more entry whose key and value come
     * from string resources through DeCode.
     */
    private HashMap<String, Object> Params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ID", ID);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        return params;
    }

    private void FillDate(){
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetDrawUsers), Params(), new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> list, ParseException e) {
                // On failure the old rows stay shown and the error text replaces the status line.
                if (e != null) {
                    t_dosearch.setText(e.getMessage());
                    return;
                }
                // Cleared before refilling so that a reload after an action does not duplicate
                // rows.
                RegistredUser_list.clear();
                for (ParseObject o : list) {
                    RegistredUser user = new RegistredUser();
                    user.uID = o.getString("UID");
                    user.username = o.getString("username");
                    user.email = o.getString("email");
                    user.foto = o.getString("foto");
                    user.date = o.getLong("date");
                    user.number = o.getInt("number");
                    user.aproved = o.getBoolean("aproved");
                    user.winner = o.getBoolean("winner");
                    RegistredUser_list.add(user);
                }
                t_dosearch.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return RegistredUser_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // No holder here: child views are looked up on every bind, and each of them is set
            // below because the row may be recycled.
            if (convertView == null) convertView = mLayoutInflater.inflate(R.layout.draw_user, null);
            TextView messageText = (TextView) convertView.findViewById(R.id.message_text);
            TextView messageTime = (TextView) convertView.findViewById(R.id.message_time);
            TextView numberUser = (TextView) convertView.findViewById(R.id.number_user);
            TextView message_reg = (TextView) convertView.findViewById(R.id.message_reg);
            messageText.setText(RegistredUser_list.get(position).username);
            ImageView fotouser = (ImageView) convertView.findViewById(R.id.fotouser);
            ImageView fotowinner = (ImageView) convertView.findViewById(R.id.fotowinner);
            // The helper is picked by list size, not by the user's number: more than 99 entries
            // uses threeDigitString, more than 9 uses twoDigitString, and otherwise plain digits.
            // For example, number 7 in a list of 150 goes through threeDigitString.
            if(RegistredUser_list.size()>9){
                if(RegistredUser_list.size()>99) numberUser.setText(MyCode.threeDigitString(RegistredUser_list.get(position).number));
                else numberUser.setText(MyCode.twoDigitString(RegistredUser_list.get(position).number));
            } else numberUser.setText(Integer.toString(RegistredUser_list.get(position).number));
            // Approved users show their number; all others show the registration message in its
            // place.
            if(RegistredUser_list.get(position).aproved){
                message_reg.setVisibility(View.GONE);
                numberUser.setVisibility(View.VISIBLE);
            }
            else {
                message_reg.setVisibility(View.VISIBLE);
                numberUser.setVisibility(View.GONE);
            }
            if(RegistredUser_list.get(position).winner) fotowinner.setVisibility(View.VISIBLE);
            else fotowinner.setVisibility(View.GONE);
            fotouser.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent (RegistredActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", RegistredUser_list.get(position).username);
                    intent.putExtra("an.osintsev.allcoinrus.foto",RegistredUser_list.get(position).foto);
                    intent.putExtra("an.osintsev.allcoinrus.Uid",RegistredUser_list.get(position).uID);
                    startActivity(intent);
                }
            }));
            fotouser.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The action list opens only when the screen was started with useraction 2,
                    // and then the long press is consumed, so the click does not also open the profile.
                    if(useraction == 2){
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistredActivity.this);
                        builder.setTitle(getResources().getString(R.string.action));
                        builder.setItems(getResources().getStringArray(R.array.draw_action), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                HashMap<String, Object> params = Params();
                                // The index of the chosen draw_action item is sent as action,
                                // together with this row's UID.
                                params.put("UID", RegistredUser_list.get(position).uID);
                                params.put("action", item);
                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetDrawUser), params, new FunctionCallback<Boolean>() {
                                    public void done(Boolean result, ParseException e) {
                                        if (e != null) Toast.makeText(RegistredActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        // Runs whether or not the call failed, after any toast, so
                                        // the list is reloaded either way.
                                        FillDate();
                                    }
                                });
                            }
                        });
                        builder.create().show();
                        return true;
                    }
                    return false;
                }
            });
            // A non-empty photo URL is fitted, cropped by CircularTransformation and replaced by
            // deffoto on error.
            if(!RegistredUser_list.get(position).foto.equals("")){
                Picasso.get().load(RegistredUser_list.get(position).foto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(fotouser);
            } else {
                // Cancelling first stops an earlier load for this recycled ImageView from
                // overwriting the default image.
                Picasso.get().cancelRequest(fotouser);
                fotouser.setImageResource(R.drawable.deffoto);
            }
            // Dates are epoch milliseconds; a value of 0 or less hides the time, and INVISIBLE
            // keeps its space in the row.
            if(RegistredUser_list.get(position).date>0){
                messageTime.setVisibility(View.VISIBLE);
                messageTime.setText(DateFormat.format("(dd-MM-yyyy kk:mm)", RegistredUser_list.get(position).date));
            } else messageTime.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }
}
