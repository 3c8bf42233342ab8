/*
 * Shows the signed-in user's private-message contacts in a list and marks each one that appears in
 * the favorites list or the blacklist. Loading runs as a chain of three Parse cloud calls.
 * FavoriteList fills favorite_list, and on success it calls BlackList to fill black_list. On
 * success BlackList calls displayContact, which rebuilds contact_list and refreshes the adapter.
 * An error at any step shows an alert and stops the chain, and every activity launched through
 * UpdateLauncher reruns the whole chain when it returns RESULT_OK.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends AppCompatActivity {
    private ListView Myview;
    private myAdapter mAdapter;
    private FirebaseAuth mAuth;
    private TextView t_doload;
    /**
     * Rows of the list, rebuilt by displayContact; the adapter's count and every row bind read it
     * directly, so it must only change on the UI thread before UpdateList.
     */
    private ArrayList<ContactUser> contact_list = new ArrayList<>();
    /**
     * Holds the "to" values returned by the favorites cloud call; a row shows its favorite icon
     * when its contact's unID is found here.
     */
    private ArrayList<String> favorite_list = new ArrayList<>();
    private ArrayList<String> black_list = new ArrayList<>();
    /**
     * Set once the first chat is opened, so setResult(RESULT_OK) is called only on the first row
     * click.
     */
    private boolean save_intent = false;
    /**
     * Shared launcher for the favorites screen, the blacklist screen, a user profile and a private
     * chat; any of them returning RESULT_OK restarts the load chain from FavoriteList, while
     * RESULT_CANCELED changes nothing.
     */
    private ActivityResultLauncher<Intent> UpdateLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    switch (result.getResultCode()){
                        case RESULT_OK:
                            FavoriteList();
                            break;
                        case RESULT_CANCELED:
                            break;
                    }
                }
            }
    );

    /**
     * First link of the load chain; the callback replaces favorite_list and then hands off to
     * BlackList, so the contacts are drawn only after both marker lists are known.
     */
    private synchronized void FavoriteList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("from", mAuth.getCurrentUser().getUid());
        // Every cloud call in this class sends, under the key named by R.string.MyKey, a value
        // computed by DeCode from string resources; substring(4,14) takes the ten characters at
        // indexes 4 to 13 of default_web_client_id and throws if that string is shorter than 14
        // characters.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetWhiteList), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), ContactActivity.this);
                } else {
                    // A null result keeps the previous favorites but still continues the chain.
                    if (object != null) {
                        favorite_list.clear();
                        for (ParseObject ou : object) {
                            favorite_list.add(ou.getString("to"));
                        }
                    }
                    // Runs only when the call succeeded, so a failure here leaves the loading
                    // message visible and no contacts drawn.
                    BlackList();
                }
            }
        });
    }
    /**
     * Redraws the visible rows from the current lists; it does nothing if onCreate finished before
     * creating the adapter.
     */
    private synchronized void UpdateList(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Last link of the load chain, also called alone after a contact is deleted; each returned
     * object that has a Certified_TO user becomes one ContactUser row.
     */
    private synchronized void displayContact() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("id_from", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetContactUser), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), ContactActivity.this);
                } else {
                    if (object != null) {
                        // The list is cleared only when the server returned a list, so a null
                        // result keeps the old rows and leaves the loading message shown.
                        contact_list.clear();
                        for (ParseObject ou : object) {
                            // Objects without a Certified_TO user are skipped, so the row count
                            // can be smaller than the result count.
                            if (ou.getParseObject("Certified_TO") != null) {
                                ContactUser tmp = new ContactUser();
                                tmp.userName = ou.getParseObject("Certified_TO").getString("displayname");
                                // Missing strings become "" so getView can call equals("") on
                                // userFoto and put non-null extras into intents.
                                if (tmp.userName == null) {
                                    tmp.userName = "";
                                }
                                tmp.userFoto = ou.getParseObject("Certified_TO").getString("img");
                                if (tmp.userFoto == null) {
                                    tmp.userFoto = "";
                                }
                                tmp.unID = ou.getParseObject("Certified_TO").getString("UID");
                                if (tmp.unID == null) {
                                    tmp.unID = "";
                                }
                                Date tt = ou.getDate("messageTime");
                                // A missing time is stored as 0, which getView formats as the
                                // epoch date in the device's time zone.
                                if (tt == null) {
                                    tmp.messageTime = 0;
                                } else {
                                    tmp.messageTime = tt.getTime();
                                }
                                tmp.LastText = ou.getString("lastText");
                                // The status decides the row style in getView: 1 and 2 pick an
                                // icon and background, any other value hides the icon.
                                Integer statusikonki = ou.getInt("status");
                                if (statusikonki == null) {
                                    tmp.status = 0;
                                } else {
                                    tmp.status = statusikonki;
                                }
                                contact_list.add(tmp);
                            }
                        }
                        // Hides the loading message only after a successful non-null result, then
                        // redraws the rows.
                        t_doload.setVisibility(View.GONE);
                        UpdateList();
                    }
                }
            }
        });


    }
    /**
     * Middle link of the chain: replaces black_list with the "to" values from the server, then
     * calls displayContact.
     */
    public void BlackList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("from", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBlackList), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), ContactActivity.this);
                } else {
                    // As with favorites, a null result keeps the old blacklist but still loads the
                    // contacts.
                    if (object != null) {
                        black_list.clear();
                        for (ParseObject ou : object) {
                            black_list.add(ou.getString("to"));
                        }
                    }
                    displayContact();
                }
            }
        });
    }
    /**
     * Without a signed-in Firebase user the activity finishes at once; otherwise it attaches the
     * adapter before starting the load, so UpdateList has an adapter to notify.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.contact_main);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getResources().getString(R.string.privatemessage));
        t_doload  = (TextView)findViewById(R.id.doloadmsg);
        // Shown until displayContact receives a successful non-null result.
        t_doload.setVisibility(View.VISIBLE);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null){
            finish();
        } else{
            Myview = (ListView)findViewById(R.id.list_of_messages);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);
            FavoriteList();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact, menu);
        return true;
    }

    /**
     * Home closes the screen; the favorites and blacklist screens open through UpdateLauncher so
     * that edits made there reload all three lists on return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            case R.id.mfavorite:{
                Intent intent_say = new Intent(this, ContactActivity2.class);
                UpdateLauncher.launch(intent_say);
                return true;
            }
            case R.id.mblacklist:{
                Intent intent_say = new Intent(this, ContactActivity3.class);
                UpdateLauncher.launch(intent_say);
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds contact_list to rows and reads favorite_list and black_list on every bind, so the
     * markers follow any change to those lists after notifyDataSetChanged.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return contact_list.size();
        }

        /**
         * Returns the position itself rather than the ContactUser; callers must index contact_list
         * themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses recycled row views through a ViewHolderContact tag and reassigns every listener
         * and visibility on each bind, because a recycled view still carries the settings of its
         * previous row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderContact holder;
            if(convertView==null){
                convertView = mLayoutInflater.inflate(R.layout.wanthave2, null);
                holder = new ViewHolderContact();
                holder.messageText = (TextView)convertView.findViewById(R.id.message_text);
                holder.messageUser = (TextView)convertView.findViewById(R.id.message_user);
                holder.messageTime = (TextView)convertView.findViewById(R.id.message_time);
                holder.image = (ImageView)convertView.findViewById(R.id.fotouser);
                holder.imagestatus = (ImageView)convertView.findViewById(R.id.fotosend);
                holder.imagefavorite = (ImageView)convertView.findViewById(R.id.favorite);
                holder.imageblacklist = (ImageView)convertView.findViewById(R.id.blacklist);
                holder.liner = (LinearLayout)convertView.findViewById(R.id.line);
                convertView.setTag(holder);}
            else {
                holder = (ViewHolderContact)convertView.getTag();
            }
            // indexOf >= 0 is a membership test on the contact's UID; an empty unID matches only
            // an empty entry.
            if (favorite_list.indexOf(contact_list.get(position).unID) >= 0){
                holder.imagefavorite.setVisibility(View.VISIBLE);
            } else {
                holder.imagefavorite.setVisibility(View.GONE);
            }
            if (black_list.indexOf(contact_list.get(position).unID) >= 0){
                holder.imageblacklist.setVisibility(View.VISIBLE);
            } else {
                holder.imageblacklist.setVisibility(View.GONE);
            }
            // An empty photo URL sets the default image directly, since Picasso rejects an empty
            // path; a URL that fails to load also falls back to deffoto.
            if (!contact_list.get(position).userFoto.equals("")) {
                Picasso.get()
                        .load(contact_list.get(position).userFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(holder.image);
            } else { holder.image.setImageResource(R.drawable.deffoto); }
            // Tapping the photo opens the profile with name, photo and UID as extras, through
            // UpdateLauncher so that changes made there can reload the lists.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", contact_list.get(position).userName);
                    intent.putExtra("an.osintsev.allcoinrus.foto", contact_list.get(position).userFoto);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", contact_list.get(position).unID);
                    UpdateLauncher.launch(intent);
                }
            });
            // Each listener captures the final position of this bind and reads contact_list when
            // clicked, so it sees the list as it is at click time.
            holder.liner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within one second of the last press recorded in MyCode.button_pressed
                    // are ignored; for example, with a press at 5000 ms a click at 5800 ms fails
                    // 6000 < 5800 and does nothing.
                    if(MyCode.button_pressed + 1000 < System.currentTimeMillis()){
                        MyCode.button_pressed = System.currentTimeMillis();
                        // Marks the result as RESULT_OK once, before the first chat opens, so the
                        // activity that started this one receives RESULT_OK when this screen
                        // closes.
                        if(!save_intent){
                            setResult(RESULT_OK);
                            save_intent = true;}
                        Intent intent = new Intent(ContactActivity.this, PrivateChatActivity.class);
                        intent.putExtra("an.osintsev.allcoinrus.youUnId", contact_list.get(position).unID);
                        intent.putExtra("an.osintsev.allcoinrus.youname", contact_list.get(position).userName);
                        // The status is passed as an int extra, so the chat screen receives the
                        // same 0, 1 or 2 code used for the row style.
                        intent.putExtra("an.osintsev.allcoinrus.contact_status", contact_list.get(position).status);
                        intent.putExtra("an.osintsev.allcoinrus.youfoto", contact_list.get(position).userFoto);
                        UpdateLauncher.launch(intent);
                    }
                }
            });
            // A long press opens an action menu whose items come from R.array.contact_action_add;
            // returning true consumes the press so the normal click does not fire as well.
            holder.liner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactActivity.this, R.style.MyAlertDialog);
                    builder.setTitle(getResources().getString(R.string.action));
                    builder.setItems(getResources().getStringArray(R.array.contact_action_add), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same one-second guard as the row click, so a menu choice
                            // made right after another press is dropped.
                            if(MyCode.button_pressed + 1000 < System.currentTimeMillis()){
                                MyCode.button_pressed = System.currentTimeMillis();
                                // which is the index of the chosen item in contact_action_add, so
                                // the order of that array decides which action each index runs.
                                if (which == 0)
                                {
                                    final HashMap<String, String> params = new HashMap<>();
                                    params.put("from", mAuth.getCurrentUser().getUid());
                                    params.put("to", contact_list.get(position).unID);
                                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                            DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
                                    // After the server accepts the addition, the UID is added to
                                    // the local list and rows are redrawn without refetching;
                                    // adding a UID that is already present only creates a
                                    // duplicate that indexOf ignores.
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddWhiteList), params, new FunctionCallback<List<ParseObject>>() {
                                        @Override
                                        public void done(List<ParseObject> object, ParseException e) {
                                            if (e != null) {
                                                MyCode.alert(e.getMessage(), ContactActivity.this);
                                            } else {
                                                favorite_list.add(contact_list.get(position).unID);
                                                UpdateList();
                                            }
                                        }
                                    });
                                }
                                if(which == 1) {
                                    // Blacklisting asks for confirmation first; "no" just closes
                                    // the dialog.
                                    new android.app.AlertDialog.Builder(ContactActivity.this, R.style.MyAlertDialog).setTitle(contact_list.get(position).userName).setMessage(getResources().getString(R.string.msg_blacklist)).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final HashMap<String, String> params = new HashMap<>();
                                            params.put("from", mAuth.getCurrentUser().getUid());
                                            params.put("to", contact_list.get(position).unID);
                                            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                                    DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
                                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBlackList), params, new FunctionCallback<List<ParseObject>>() {
                                                @Override
                                                public void done(List<ParseObject> object, ParseException e) {
                                                    if (e != null) {
                                                        MyCode.alert(e.getMessage(), ContactActivity.this);
                                                    } else {
                                                        // As with favorites, the local list is updated only
                                                        // after the server reports success.
                                                        black_list.add(contact_list.get(position).unID);
                                                        UpdateList();
                                                    }
                                                }
                                            });
                                        }
                                    }).create().show();
                                }
                                // The complaint screen is opened with startActivity, not the
                                // launcher, so returning from it never reloads the lists.
                                if(which == 2) {
                                    Intent intent = new Intent(ContactActivity.this, AddComplain.class);
                                    intent.putExtra("an.osintsev.allcoinrus.name", contact_list.get(position).userName);
                                    intent.putExtra("an.osintsev.allcoinrus.UidStrike", contact_list.get(position).unID);
                                    startActivity(intent);
                                }
                                if (which == 3)
                                {
                                    // Deleting a contact also asks for confirmation; after success
                                    // the contacts are fetched again rather than removed locally,
                                    // while the favorite and blacklist lists are left as they are.
                                    new android.app.AlertDialog.Builder(ContactActivity.this, R.style.MyAlertDialog).setTitle(contact_list.get(position).userName).setMessage(getResources().getString(R.string.msg_contact)).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final HashMap<String, String> params = new HashMap<>();
                                            params.put("from", mAuth.getCurrentUser().getUid());
                                            params.put("to", contact_list.get(position).unID);
                                            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                                    DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
                                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelContact), params, new FunctionCallback<List<ParseObject>>() {
                                                @Override
                                                public void done(List<ParseObject> object, ParseException e) {
                                                    if (e != null) {
                                                        MyCode.alert(e.getMessage(), ContactActivity.this);
                                                    } else {
                                                        displayContact();
                                                    }
                                                }
                                            });
                                        }
                                    }).create().show();

                                }

                            }}
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            });
            // messageTime is in milliseconds since the epoch, as taken from Date.getTime in
            // displayContact.
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", contact_list.get(position).messageTime));
            holder.messageText.setText(contact_list.get(position).userName);
            holder.messageUser.setText(contact_list.get(position).LastText);
            // Status 1 highlights the row with the fonstatus color and shows the inmessage icon;
            // status 2 keeps the main background and shows the outmessage icon.
            if (contact_list.get(position).status == 1){
                holder.liner.setBackgroundColor(getResources().getColor(R.color.fonstatus));
                holder.imagestatus.setVisibility(View.VISIBLE);
                holder.imagestatus.setImageResource(R.drawable.inmessage);
            } else if (contact_list.get(position).status == 2){
                holder.liner.setBackgroundColor(getResources().getColor(R.color.MainFon));
                holder.imagestatus.setVisibility(View.VISIBLE);
                holder.imagestatus.setImageResource(R.drawable.outmessage);
            } else {
                holder.liner.setBackgroundColor(getResources().getColor(R.color.MainFon));
                holder.imagestatus.setVisibility(View.GONE);
            }
            return convertView;}
    }

    /**
     * Caches the child views of one row so getView looks each one up only once, when the row view
     * is first inflated.
     */
    static class ViewHolderContact {
        TextView messageText;
        TextView messageUser;
        TextView messageTime;
        ImageView image;
        ImageView imagestatus;
        ImageView imageblacklist;
        ImageView imagefavorite;
        LinearLayout liner;

    }
}
