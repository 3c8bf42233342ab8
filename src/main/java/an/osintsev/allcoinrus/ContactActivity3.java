/*
 * Shows the signed-in user's blacklisted contacts and lets the user remove them from the
 * blacklist. UserList calls one Parse cloud function for the blacklist UIDs, then a second for
 * contacts, and keeps only the contacts whose UID is in black_list. myAdapter draws rows straight
 * from ContactUser_list. Tapping a photo opens a profile, and tapping a row opens a private chat,
 * both with request code 11029, so returning reloads the list. A long press removes the contact
 * through a third cloud function. Any of these paths sets RESULT_OK for the caller at most once.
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
import java.util.Map;

public class ContactActivity3 extends AppCompatActivity {

    /**
     * Bound to mAdapter in onCreate, and only when a user is signed in.
     */
    private ListView Myview;

    /**
     * The rows on screen, rebuilt by UserList and shrunk by a confirmed removal; every change is
     * followed by notifyDataSetChanged so the ListView's count matches getCount.
     */
    private ArrayList<ContactUser> ContactUser_list;
    /**
     * Holds the "to" UIDs of the user's blacklist entries; it is sent back to the server and used
     * as the row filter, and a duplicate does no harm because indexOf only tests presence.
     */
    private ArrayList<String> black_list;

    //СЧИТЫВАЕМ СПИСОК!!

    public void UserList() {

        // Fetches the blacklist, then the contacts, and keeps only contacts whose UID is on the
        // blacklist. The second call is made inside the first callback so black_list is filled
        // before it is sent and used as the filter.
        Map<String, Object> map = new HashMap<>();

        // Requires a signed-in user; onCreate calls UserList only after checking getCurrentUser.
        map.put("from", mAuth.getCurrentUser().getUid());

        String MyKey = this.getResources().getString(R.string.MyKey);
        // Each cloud call also carries an entry keyed by the MyKey string, built by DeCode from
        // string resources and characters 4 to 13 of default_web_client_id, which needs at least
        // 14 characters or substring throws.
        map.put(MyKey, DeCode.decode(this.getString(R.string.GarryKey),DeCode.GetKey(this.getString(R.string.TrueKey), this.getString(R.string.default_web_client_id).substring(4,14))));

        ParseCloud.callFunctionInBackground(this.getResources().getString(R.string.GetBlackList), map, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(final List<ParseObject> list, ParseException e) {
                // On failure the message is shown and the contact fetch is skipped, so the rows
                // stay as they were.
                if (e != null) {
                    MyCode.alert(e.getMessage(), ContactActivity3.this);
                } else {
                    // A null result keeps the previous black_list and still goes on to fetch
                    // contacts.
                    if (list != null) {
                        black_list.clear();
                        for (ParseObject newObject : list) {
                            black_list.add(newObject.getString("to"));
                        }
                    }

                    // A fresh map is built for the second call; this local one shadows the outer
                    // map.
                    Map<String, Object> map = new HashMap<>();
                    map.put("id_from", mAuth.getCurrentUser().getUid());
                    // Sends the whole blacklist as "list" together with the user's own UID.
                    map.put("list", black_list);

                    String MyKey = ContactActivity3.this.getResources().getString(R.string.MyKey);
                    map.put(MyKey, DeCode.decode(ContactActivity3.this.getString(R.string.GarryKey), DeCode.GetKey(ContactActivity3.this.getString(R.string.TrueKey), ContactActivity3.this.getString(R.string.default_web_client_id).substring(4,14))));

                    ParseCloud.callFunctionInBackground(ContactActivity3.this.getResources().getString(R.string.GetContactUser), map, new FunctionCallback<List<ParseObject>>() {
                        @Override
                        public void done(final List<ParseObject> list, ParseException e) {
                            if (e != null) {
                                MyCode.alert(e.getMessage(), ContactActivity3.this);
                            } else {
                                if (list != null) {
                                    // Clearing before the loop makes a reload replace the rows
                                    // instead of appending; a null result leaves the old rows in
                                    // place.
                                    ContactUser_list.clear();
                                    for (ParseObject newObject : list) {


                                        // Entries without a Certified_TO object are skipped;
                                        // strings missing from that object become "" so getView's
                                        // equals("") checks and the intent extras never get null.
                                        if (newObject.getParseObject("Certified_TO") != null) {
                                            ContactUser newcontact = new ContactUser();
                                            newcontact.userName = newObject.getParseObject("Certified_TO").getString("displayname");
                                            if (newcontact.userName == null) {
                                                newcontact.userName = "";
                                            }
                                            newcontact.userFoto = newObject.getParseObject("Certified_TO").getString("img");

                                            if (newcontact.userFoto == null) {
                                                newcontact.userFoto = "";
                                            }
                                            newcontact.unID = newObject.getParseObject("Certified_TO").getString("UID");
                                            if (newcontact.unID == null) {
                                                newcontact.unID = "";
                                            }

                                            // A missing time becomes 0, which getView prints as
                                            // the epoch date.
                                            Date messageTime = newObject.getDate("messageTime");
                                            if (messageTime == null) {
                                                newcontact.messageTime = 0;
                                            } else {
                                                newcontact.messageTime = messageTime.getTime();
                                            }

                                            // Unlike the other strings, LastText is not replaced
                                            // with "" when it is missing.
                                            newcontact.LastText = newObject.getString("lastText");

                                            // ParseObject.getInt yields 0 for an absent key;
                                            // getView treats 1 and 2 as special and any other
                                            // value as plain.
                                            Integer status = newObject.getInt("status");
                                            if (status == null) {
                                                newcontact.status = 0;
                                            } else {
                                                newcontact.status = status;
                                            }

                                            // Example: with black_list ["a","b"], unID "b" gives
                                            // index 1 and the row is kept, while "c" gives -1 and
                                            // the row is dropped; an empty unID is kept only if ""
                                            // is in black_list.
                                            if (black_list.indexOf(newcontact.unID)  >=0) {
                                                newcontact.favorite =true;
                                            }else{
                                                newcontact.favorite =false;
                                            }


                                            // Only blacklisted contacts are added, so every row in
                                            // this screen has favorite set to true.
                                            if (newcontact.favorite) {
                                                ContactUser_list.add(newcontact);
                                            }
                                        }

                                    }

                                    // mAdapter is created before UserList first runs; the check
                                    // covers a callback arriving without it.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * Set in onCreate; its current user's UID is the "from" or "id_from" of every request.
     */
    private FirebaseAuth mAuth;

    private myAdapter mAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11029 is used for both the profile and the chat screens started from a row, so returning
        // from either one reloads the list.
        if (requestCode == 11029) {
            // save_intent makes setResult run only once; returning from a child screen is enough
            // to report RESULT_OK, even if nothing was changed.
            if (!save_intent) {
                setResult(RESULT_OK, new Intent());
                save_intent = true;
            }
            UserList();
        }
    }

    /**
     * Becomes true after the first setResult and is never reset.
     */
    private boolean save_intent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a theme that provides an action bar, since its result is used without a null
        // check.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        // The Up arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.contact_main);


        // The soft keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(this.getResources().getString(R.string.blacklist));

        mAuth = FirebaseAuth.getInstance();
        // Without a user the activity finishes before the lists and adapter exist, so UserList
        // never runs.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {
            // The lists are created before the adapter because getCount reads ContactUser_list.
            ContactUser_list = new ArrayList<>();
            black_list = new ArrayList<>();

            Myview = (ListView) findViewById(R.id.list_of_messages);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);

            UserList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like Back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads ContactUser_list directly and installs new click listeners on every bind, so each
     * listener captures the position it was drawn for.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ContactUser_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ContactUser; callers index ContactUser_list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every view state below is set on both branches.
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.wanthave2, null);
            }

            TextView messageText = (TextView) v.findViewById(R.id.message_text);
            TextView messageUser = (TextView) v.findViewById(R.id.message_user);
            TextView messageTime = (TextView) v.findViewById(R.id.message_time);
            ImageView Iduserfoto = (ImageView) v.findViewById(R.id.fotouser);
            ImageView Idsendfoto = (ImageView) v.findViewById(R.id.fotosend);
            final ImageView Blacklist = (ImageView) v.findViewById(R.id.blacklist);

            // The icon shows for every row here, because UserList adds only favorite contacts.
            if (ContactUser_list.get(position).favorite) {
                Blacklist.setVisibility(View.VISIBLE);
            } else {
                Blacklist.setVisibility(View.GONE);
            }


            // An empty URL falls back to the default picture.
            if (!ContactUser_list.get(position).userFoto.equals("")) {
                Picasso.get().load(ContactUser_list.get(position).userFoto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(Iduserfoto);
            } else {
                // Cancelling first stops an earlier Picasso load for this recycled view from
                // replacing the default picture later.
                Picasso.get().cancelRequest(Iduserfoto);
                Iduserfoto.setImageResource(R.drawable.deffoto);
            }
            Iduserfoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(ContactActivity3.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", ContactUser_list.get(position).userName);
                    intent.putExtra("an.osintsev.allcoinrus.foto", ContactUser_list.get(position).userFoto);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", ContactUser_list.get(position).unID);
                    // The request code leads back to onActivityResult, which reloads the list.
                    startActivityForResult(intent, 11029);
                }
            });
            final LinearLayout line = (LinearLayout) v.findViewById(R.id.line);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Shared debounce through MyCode.button_pressed: with the last accepted press
                    // at 5000 ms, a tap at 5800 fails 6000 < 5800 and is ignored, while a tap at
                    // 6100 opens the chat.
                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                        MyCode.button_pressed = System.currentTimeMillis();
                        Intent intent = new Intent(ContactActivity3.this, PrivateChatActivity.class);
                        intent.putExtra("an.osintsev.allcoinrus.youUnId", ContactUser_list.get(position).unID);
                        intent.putExtra("an.osintsev.allcoinrus.youname", ContactUser_list.get(position).userName);
                        // Passes the row's status as an int extra alongside the UID, name and
                        // photo.
                        intent.putExtra("an.osintsev.allcoinrus.contact_status", ContactUser_list.get(position).status);
                        intent.putExtra("an.osintsev.allcoinrus.youfoto", ContactUser_list.get(position).userFoto);
                        startActivityForResult(intent, 11029);
                    }
                }
            });
            // Returning true consumes the long press, so the short-click listener does not also
            // fire.
            line.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog alertDialog = new AlertDialog.Builder(ContactActivity3.this, R.style.MyAlertDialog)
                            .setTitle(ContactUser_list.get(position).userName)
                            .setMessage(ContactActivity3.this.getResources().getString(R.string.msg_remblacklist))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The same one-second debounce applies to the Yes button.
                                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                                        MyCode.button_pressed = System.currentTimeMillis();

                                        Map<String, Object> map = new HashMap<>();


                                        final ContactUser contact = ContactUser_list.get(position);
                                        // The request names the blacklist entry to delete by this
                                        // user's UID and the contact's UID.
                                        map.put("from", mAuth.getCurrentUser().getUid());
                                        map.put("to", contact.unID);

                                        String MyKey = ContactActivity3.this.getResources().getString(R.string.MyKey);
                                        map.put(MyKey, DeCode.decode(ContactActivity3.this.getString(R.string.GarryKey), DeCode.GetKey(ContactActivity3.this.getString(R.string.TrueKey), ContactActivity3.this.getString(R.string.default_web_client_id).substring(4, 14))));

                                        // On an error nothing is removed and the message is shown.
                                        ParseCloud.callFunctionInBackground(ContactActivity3.this.getResources().getString(R.string.DelBlack), map, new FunctionCallback<List<ParseObject>>() {
                                            @Override
                                            public void done(final List<ParseObject> list, ParseException e) {
                                                if (e != null) {
                                                    MyCode.alert(e.getMessage(), ContactActivity3.this);
                                                } else {

                                                    // The row leaves the list only after the server
                                                    // confirms, by the contact taken when Yes was
                                                    // tapped, since the list may have been reloaded since.
                                                    ContactUser_list.remove(contact);
                                                    if (mAdapter != null) {
                                                        mAdapter.notifyDataSetChanged();
                                                    }

                                                    // Same once-only result as in onActivityResult.
                                                    if (!save_intent) {
                                                        Intent returnIntent = new Intent();
                                                        setResult(RESULT_OK, returnIntent);
                                                        save_intent = true;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .create();
                    alertDialog.show();


                    return true;
                }
            });

            // messageTime is in milliseconds and is formatted in local time.
            messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", ContactUser_list.get(position).messageTime));
            // The contact name goes into message_text and the last text into message_user.
            messageText.setText(ContactUser_list.get(position).userName);
            messageUser.setText(ContactUser_list.get(position).LastText);

            // Status 1 gets the highlighted background and the incoming icon, status 2 the
            // outgoing icon, and any other value hides the icon; every branch sets the background
            // because rows are recycled.
            if (ContactUser_list.get(position).status == 1) {
                line.setBackgroundColor(getResources().getColor(R.color.fonstatus));
                Idsendfoto.setVisibility(View.VISIBLE);
                Idsendfoto.setImageResource(R.drawable.inmessage);
            } else if (ContactUser_list.get(position).status == 2) {
                line.setBackgroundColor(getResources().getColor(R.color.MainFon));
                Idsendfoto.setVisibility(View.VISIBLE);
                Idsendfoto.setImageResource(R.drawable.outmessage);
            } else {
                line.setBackgroundColor(getResources().getColor(R.color.MainFon));
                Idsendfoto.setVisibility(View.GONE);
            }

            return v;
        }
    }
}
