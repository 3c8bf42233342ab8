/*
 * Shows a list of the signed-in user's favorite contacts and lets the user open a profile, open a
 * private chat or remove a contact from the list. UserList makes two chained Parse Cloud calls.
 * The first fetches the IDs stored in the "to" field of its results. The second sends those IDs
 * and returns contact records, of which only those whose UID is in the ID list are kept in
 * ContactUser_list. The inner adapter draws rows straight from that shared list and is told to
 * refresh after each reload or removal. Returning from a started profile or chat, or removing a
 * contact, sets RESULT_OK once and, when returning from another screen, reloads the list.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactActivity2 extends AppCompatActivity {
    private FirebaseAuth        mAuth;
    private ListView            Myview;
    private myAdapter           mAdapter;
    /**
     * Backing data for the adapter, which reads it by row position; it is rebuilt by the second
     * cloud callback in UserList and shrunk by the long-press removal.
     */
    private ArrayList<ContactUser> ContactUser_list = new ArrayList<>();

    /**
     * IDs from the first cloud call; they are sent to the second call and used to flag which
     * returned contacts are kept.
     */
    private ArrayList<String>   favorite_list = new ArrayList<>();
    /**
     * Ensures setResult is called at most once, whichever of the return or removal paths happens
     * first.
     */
    private boolean             save_intent = false;

    /**
     * The second cloud call starts only inside the first call's success callback, so it always
     * sends the freshly filled ID list; an error in either call shows an alert and leaves the
     * current rows as they are.
     */
    public void UserList(){
        HashMap<String, Object> params = new HashMap<>();
        // getCurrentUser must be non-null here, or this throws; onCreate checks it before the
        // first load.
        params.put("from", mAuth.getCurrentUser().getUid());
        // The parameter named by MyKey is built by DeCode from string resources; substring(4, 14)
        // takes ten characters and requires the client-id string to be at least 14 characters
        // long.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetWhiteList), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), ContactActivity2.this);
                } else {
                    if (results != null) {
                        // The old IDs are dropped only when results are non-null; a null result
                        // keeps the previous IDs and sends them again.
                        favorite_list.clear();
                        for (ParseObject object : results) {
                            favorite_list.add(object.getString("to"));
                        }
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id_from", mAuth.getCurrentUser().getUid());
                    params.put("list", favorite_list);
                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetContactUser), params, new FunctionCallback<List<ParseObject>>() {
                        @Override
                        public void done(List<ParseObject> results, ParseException e) {
                            if (e != null) {
                                MyCode.alert(e.getMessage(), ContactActivity2.this);
                            } else {
                                if (results != null) {
                                    // The list is cleared only on a non-null result, so a null
                                    // result leaves the rows already shown.
                                    ContactUser_list.clear();
                                    for (ParseObject object: results) {

                                        // Records without a Certified_TO object produce no row.
                                        if(object.getParseObject("Certified_TO") != null){

                                            ContactUser contact = new ContactUser();

                                            contact.userName = object.getParseObject("Certified_TO").getString("displayname");
                                            // Null fields become empty strings because getView
                                            // calls userFoto.equals("") and passes these values as
                                            // intent extras.
                                            if (contact.userName == null) contact.userName = "";
                                            contact.userFoto = object.getParseObject("Certified_TO").getString("img");
                                            if (contact.userFoto == null) contact.userFoto = "";
                                            contact.unID =  object.getParseObject("Certified_TO").getString("UID");
                                            if (contact.unID == null) contact.unID = "";

                                            Date dates = object.getDate("messageTime");
                                            if (dates == null) {
                                                // A missing time is stored as 0, which the row then
                                                // formats as the epoch instant in the device's time
                                                // zone.
                                                contact.messageTime = 0;
                                            }else{
                                                contact.messageTime = dates.getTime();
                                            }
                                            // lastText gets no default, so a row may show an empty
                                            // message line.
                                            contact.LastText = object.getString("lastText");

                                            Integer in = object.getInt("status");

                                            if (in == null){
                                                contact.status = 0;
                                            } else {
                                                contact.status = in;
                                            }

                                            // An exact string match of the UID against the IDs
                                            // from the first call.
                                            if( favorite_list.indexOf(contact.unID) >= 0 ){
                                                contact.favorite = true;
                                            }else{
                                                contact.favorite = false;
                                            }

                                            // Only flagged contacts are kept: with IDs [A, B] and
                                            // returned contacts A and C, only A becomes a row.
                                            if (contact.favorite) ContactUser_list.add(contact);
                                        }
                                    }

                                    // The adapter reads ContactUser_list directly, so it has to be
                                    // told the data changed to redraw.
                                    if(mAdapter != null) mAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11029 is the request code used by both the profile and chat launches in the adapter.
        if(requestCode == 11029){
            // The first return marks the result as RESULT_OK for the caller; later returns skip
            // this.
            if (!save_intent) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                save_intent = true;
            }

            // Reloads after any return with this code, whatever resultCode is, so changes made in
            // the profile or chat show up here.
            UserList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar   = getSupportActionBar();

        // Assumes the theme provides an action bar; a null one would throw here.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.contact_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getResources().getString(R.string.favorites));

        mAuth = FirebaseAuth.getInstance();

        //if user is logged or not
        if (mAuth.getCurrentUser() == null) {
            // Leaves without setting up the list or starting a load.
            finish();
        }else{
            //set up the list adapter
            Myview      = (ListView)findViewById(R.id.list_of_messages);
            mAdapter    = new myAdapter(ContactActivity2.this);
            Myview.setAdapter(mAdapter);

            // The list stays empty until the cloud callbacks fill it.
            UserList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow behaves like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds rows to ContactUser_list by position; each bind re-sets every view and listener so
     * recycled rows carry nothing over.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater      mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ContactUser_list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                // Inflates only when no recycled view is offered; otherwise the old row view is
                // reused and overwritten below.
                convertView = mLayoutInflater.inflate(R.layout.wanthave2, null);
            }

            final TextView messageText  = (TextView) convertView.findViewById(R.id.message_text);
            final TextView messageUser  = (TextView) convertView.findViewById(R.id.message_user);
            final TextView messageTime  = (TextView) convertView.findViewById(R.id.message_time);

            final ImageView myFotoUser  = (ImageView) convertView.findViewById(R.id.fotouser);
            final ImageView myFotoSend  = (ImageView) convertView.findViewById(R.id.fotosend);

            final ImageView favorite    = (ImageView) convertView.findViewById(R.id.favorite);

            // Since UserList keeps only flagged contacts, loaded rows show the icon; the GONE
            // branch clears it on reuse.
            if (ContactUser_list.get(position).favorite){
                favorite.setVisibility(View.VISIBLE);
            } else {
                favorite.setVisibility(View.GONE);
            }

            if(!ContactUser_list.get(position).userFoto.equals("")){

                // fit() sizes the image to the view, a failed load falls back to the default
                // image, and the image is cropped to a circle.
                Picasso.get().load(ContactUser_list.get(position).userFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(myFotoUser);
            }else{
                // The default image replaces any photo left from a recycled row, and a load
                // still pending for it is cancelled.
                Picasso.get().cancelRequest(myFotoUser);
                myFotoUser.setImageResource(R.drawable.deffoto);
            }

            // A new listener is set on each bind so the captured position matches the row now
            // shown.
            myFotoUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // go to the user profile
                    Intent myIntent = new Intent(ContactActivity2.this, UserProfile.class);
                    myIntent.putExtra("an.osintsev.allcoinrus.username", ContactUser_list.get(position).userName);
                    myIntent.putExtra("an.osintsev.allcoinrus.foto", ContactUser_list.get(position).userFoto);
                    myIntent.putExtra("an.osintsev.allcoinrus.Uid", ContactUser_list.get(position).unID);
                    // Started with 11029 so onActivityResult reloads the list on return.
                    startActivityForResult(myIntent, 11029);
                }
            });

            final LinearLayout wightFone = (LinearLayout) convertView.findViewById(R.id.line);

            wightFone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A one-second guard on a static timestamp that other screens using MyCode may
                    // share: after an accepted tap at 5000 ms, a tap at 5800 is ignored and one at
                    // 6001 is accepted.
                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                        MyCode.button_pressed = System.currentTimeMillis();

                        Intent myIntent = new Intent(ContactActivity2.this, PrivateChatActivity.class);

                        myIntent.putExtra("an.osintsev.allcoinrus.youUnId", ContactUser_list.get(position).unID);
                        myIntent.putExtra("an.osintsev.allcoinrus.youname", ContactUser_list.get(position).userName);
                        // status is passed on so the chat screen gets the same value that colours
                        // this row.
                        myIntent.putExtra("an.osintsev.allcoinrus.contact_status", ContactUser_list.get(position).status);
                        myIntent.putExtra("an.osintsev.allcoinrus.youfoto", ContactUser_list.get(position).userFoto);

                        startActivityForResult(myIntent, 11029);
                    }
                }
            });

            wightFone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press asks for confirmation before removing the contact; No just
                    // closes the dialog.
                    new AlertDialog.Builder(ContactActivity2.this, R.style.MyAlertDialog)
                        .setTitle(ContactUser_list.get(position).userName)
                        .setMessage(getResources().getString(R.string.msg_favorites))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The same one-second guard as the tap, so a quick Yes right after
                                // opening a chat is ignored.
                                if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                                    MyCode.button_pressed = System.currentTimeMillis();

                                    final ContactUser contact = ContactUser_list.get(position);
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("from", mAuth.getCurrentUser().getUid());
                                    params.put("to", contact.unID);
                                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelWhite), params, new FunctionCallback<List<ParseObject>>() {
                                        @Override
                                        public void done(List<ParseObject> results, ParseException e) {
                                            if (e != null) {
                                                MyCode.alert(e.getMessage(), ContactActivity2.this);
                                            } else {
                                                // The row is removed locally only after the server
                                                // call succeeds, by the contact taken when Yes was
                                                // tapped, since the list may have been reloaded since.
                                                ContactUser_list.remove(contact);
                                                if (mAdapter != null) mAdapter.notifyDataSetChanged();

                                                // A successful removal also marks the result as
                                                // RESULT_OK, once, like a return in
                                                // onActivityResult.
                                                if (!save_intent) {
                                                    Intent returnIntent = new Intent();
                                                    setResult(RESULT_OK, returnIntent);
                                                    save_intent = true;
                                                }
                                            }
                                        }
                                    });
                                }}
                        }).create().show();
                    // Returning true consumes the long press so the normal click does not also
                    // open the chat.
                    return true;
                }
            });

            // kk gives hours 1 to 24; a time of 0 shows the epoch date.
            messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", ContactUser_list.get(position).messageTime));

            // The contact name goes in the view with id message_text and the last message in
            // message_user.
            messageText.setText( ContactUser_list.get(position).userName);
            messageUser.setText( ContactUser_list.get(position).LastText);

            // Status 1 highlights the row with an incoming icon, 2 shows an outgoing icon on the
            // normal background, and any other value, including the default 0, hides the icon.
            if (ContactUser_list.get(position).status == 1){
                wightFone.setBackgroundColor(getResources().getColor(R.color.fonstatus));
                myFotoSend.setVisibility(View.VISIBLE);
                myFotoSend.setImageResource(R.drawable.inmessage);
            } else if (ContactUser_list.get(position).status == 2){
                wightFone.setBackgroundColor(getResources().getColor(R.color.MainFon));
                myFotoSend.setVisibility(View.VISIBLE);
                myFotoSend.setImageResource(R.drawable.outmessage);
            } else {
                wightFone.setBackgroundColor(getResources().getColor(R.color.MainFon));
                myFotoSend.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
