/*
 * Message thread for one notice. onCreate reads the notice id, the owner uid and the title from
 * the intent, works out the signed-in user's role, and loads the thread from a cloud function into
 * chat_list, which ChatAdapter draws. Text is posted from the send button. A picture is picked
 * through a document chooser, uploaded to Firebase Storage, and its download URL is posted as a
 * type 1 message. Both kinds go through SendMessage, which reads the shared role and type fields
 * at call time and reloads the whole thread after each successful post.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatAuction extends Activity {

    private String username = "";
    private String emailname = "";
    private String foto = "";
    ImageView fab;
    EditText input;
    private FirebaseAuth mAuth;
    private SharedPreferences mSettings;
    private String display_name = "";
    private String chatname = "";
    Integer strike=0;
    private String chatcaption = "";
    ImageView upfoto;
    /**
     * Kind of the next outgoing message: 0 for text, 1 for a picture URL. It is set just before
     * each SendMessage call and read again in that call's callback.
     */
    private int type=0;
    String messageUid="";
    Integer closed=0;

    /**
     * Computed in onCreate: 1 when the notice's owner uid equals the signed-in uid, and 2 when the
     * email is in the admin list, which takes precedence over 1.
     */
    private int user=0; //0 -анонимный, 1-подписчик, ставит его, 2- админ ставит всем

    /**
     * Filled only by displayChatMessages, which replaces the whole content each time; the adapter
     * reads it directly.
     */
    private ArrayList<ChatMessage> chat_list = new ArrayList<ChatMessage>();
    private ListView listOfMessages;

    /**
     * Loads the notice's messages, oldest first, into the list: name, time, and the text or the
     * picture of a photo message.
     */
    private void displayChatMessages() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ID", chatname);
        // Same DeCode-derived entry that the other cloud calls carry.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetAuctionChat), params, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> messages, ParseException e) {
                if (e != null) {
                    Toast.makeText(ChatAuction.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The list is cleared only after a successful reply, so a failed reload keeps the
                // old messages on screen.
                chat_list.clear();
                for (ParseObject m : messages) {
                    ChatMessage message = new ChatMessage(m.getString("messageText"), m.getString("messageUser"), m.getString("messageEmail"),
                            m.getString("messageFoto"), m.getInt("user"), m.getInt("type"), m.getString("UID"), null);
                    // The constructor stamps the current time, so the stored Time value must
                    // replace it, or every message would show the moment of loading.
                    message.setMessageTime(m.getLong("Time"));
                    chat_list.add(message);
                }
                ((BaseAdapter) listOfMessages.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private class ChatAdapter extends BaseAdapter {
        public int getCount() { return chat_list.size(); }

        public Object getItem(int position) { return chat_list.get(position); }

        public long getItemId(int position) { return position; }

        /**
         * Rows are recycled, so every piece of view state, including both visibilities below, is
         * set on each call rather than only when the row is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.privatemessage, parent, false);
            ChatMessage message = chat_list.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.fotouser);
            // A null or empty avatar URL, or a failed load, falls back to the deffoto drawable.
            if (message.getMessageFoto() != null && !message.getMessageFoto().equals(""))
                Picasso.get().load(message.getMessageFoto()).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(image);
            else image.setImageResource(R.drawable.deffoto);
            convertView.findViewById(R.id.iapp).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.message_email).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.message_user)).setText(message.getMessageUser());
            ((TextView) convertView.findViewById(R.id.message_time)).setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", message.getMessageTime()));
            TextView text = (TextView) convertView.findViewById(R.id.message_text);
            ImageView imageurl = (ImageView) convertView.findViewById(R.id.fotourl);
            text.setText(message.getMessageText());
            // For a photo message the text holds the image URL, so the text view is hidden and the
            // URL is loaded into the picture view instead.
            text.setVisibility(message.gettype() == 1 ? View.GONE : View.VISIBLE);
            imageurl.setVisibility(message.gettype() == 1 ? View.VISIBLE : View.GONE);
            if (message.gettype() == 1)
                Glide.with(ChatAuction.this).load(message.getMessageText()).apply(new RequestOptions().override(100, 100).fitCenter()
                        .placeholder(R.drawable.progress_animation).error(R.drawable.nofoto)).into(imageurl);
            return convertView;
        }
    }

    /**
     * Sends one message about the notice: text (type 0) or a photo's download URL (type 1).
     */
    private void SendMessage(String text) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ID", chatname);
        // Needs a signed-in user; onCreate returns before wiring the buttons when there is none.
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put("messageUser", username);
        params.put("messageEmail", emailname);
        params.put("user", user);
        // A null avatar is sent as an empty string, which the adapter later draws as the default
        // picture.
        params.put("messageFoto", foto == null ? "" : foto);
        params.put("messageText", text);
        // type is read from the field, so callers must set it first: the send button sets 0 and
        // the upload path sets 1.
        params.put("type", type);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddAuctionChat), params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject message, ParseException e) {
                if (e != null) {
                    Toast.makeText(ChatAuction.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Only a text send clears the input; a picture post leaves any typed text in
                    // place.
                    if (type == 0) input.setText("");
                    // Marks the screen's result as OK once anything has been posted, so the caller
                    // can tell that something changed.
                    setResult(RESULT_OK);
                    // Reloads the whole thread rather than appending, so the new message shows
                    // with its stored time.
                    displayChatMessages();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11019 is the request code the picture button uses. A cancelled chooser, or a result with
        // no data or no Uri, is ignored.
        if (requestCode == 11019&&data!=null&&resultCode == RESULT_OK) {

            Uri uri = data.getData();
            if (uri != null) {
                uploadFromUri(uri);
            }
        }

    }

    private void uploadFromUri(Uri fileUri) {

        // The dialog stays indeterminate until the first progress event, then shows a percentage
        // from 0 to 100.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.createbody));
        pd.setMessage(getResources().getString(R.string.progress_uploading));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.setIndeterminate(true);
        pd.show();

        // Files are grouped by two-digit month only, so the same month in different years shares
        // one folder.
        String monthdir = DateFormat.format("MM", new Date().getTime()).toString();

        // The object name is the uid, an underscore and the Uri's last path segment. For example,
        // uid abc and segment 42 in month 07 give chat/07/abc_42.
        final StorageReference photoRef = FirebaseStorage.getInstance()
                .getReference()
                .child("chat/"+monthdir)
                .child(mAuth.getCurrentUser().
                        getUid()
                        + "_" + fileUri.getLastPathSegment());

        photoRef.putFile(fileUri).addOnProgressListener(
                new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        pd.setIndeterminate(false);
                        // Percentage of bytes sent: 512 of 2048 bytes gives 25.0, which is cast
                        // down to 25.
                        double pct = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        pd.setProgress((int) pct);
                    }
                })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing makes the whole chain fail, so the failure listener below
                        // handles upload errors as well as errors in looking up the URL.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return photoRef.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {

                        if(pd!=null){
                            pd.dismiss();}
                        // Must be set before SendMessage, which reads it for the message kind and
                        // again in its callback.
                        type=1;
                        SendMessage(downloadUri.toString());

                        // After posting, the uploader's uid is attached to the stored file as
                        // custom metadata. Both outcomes of that update are ignored, so a failure
                        // here does not affect the posted message.
                        StorageMetadata metadata = new StorageMetadata.Builder()
                                .setCustomMetadata("uID", mAuth.getUid())
                                .build();


                        photoRef.updateMetadata(metadata)
                                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                    @Override
                                    public void onSuccess(StorageMetadata storageMetadata) {

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {

                                    }
                                });


                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        if(pd!=null){
                            pd.dismiss();}
                        // The dialog is closed and a fixed error text is shown; no message is
                        // posted.
                        Toast.makeText(ChatAuction.this, R.string.errorsavestorage, Toast.LENGTH_LONG).show();

                    }
                });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Вызываем onCreate родителя и определяем файл с макетом
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main3);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Private preferences file holding a display name that, when set, replaces the account's
        // name on sent messages.
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);


        chatname=getIntent().getStringExtra("an.osintsev.allcoinrus.ID");
        messageUid=getIntent().getStringExtra("an.osintsev.allcoinrus.messageUid");
        chatcaption=getIntent().getStringExtra("an.osintsev.allcoinrus.name");
        // closed defaults to 0 when the extra is absent; for admins it is reset to 0 below.
        closed=getIntent().getIntExtra("an.osintsev.allcoinrus.closed",0);


        setTitle(chatcaption);


        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes and returns early, so no views or listeners
        // are set up.
        if(mAuth.getCurrentUser()==null){

            finish();
            return;

        }
        else {

            username = mAuth.getCurrentUser().getDisplayName();
            emailname = mAuth.getCurrentUser().getEmail();
            foto = MyCode.GetDisplayImg(mAuth.getCurrentUser());

            display_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
            // A non-empty saved name takes precedence over the account's display name.
            if(!display_name.equals("")){ username=display_name;}


            fab = (ImageView) findViewById(R.id.fab);

            upfoto = (ImageView) findViewById(R.id.upfoto);

            input = (EditText) findViewById(R.id.input);

            listOfMessages = (ListView) findViewById(R.id.list_of_messages);
            listOfMessages.setAdapter(new ChatAdapter());

            // The notice owner, matched by the uid from the intent, posts with role 1; anyone else
            // starts at 0.
            if (messageUid.equals(mAuth.getCurrentUser().getUid())){ user=1;}
            else{user=0;}


            List<String> adminList = new ArrayList<>();

            // Email matching is exact and case-sensitive, because indexOf compares with
            // String.equals.
            for(int i=0;i<getResources().getStringArray(R.array.adminlist).length;i++){

                adminList.add(getResources().getStringArray(R.array.adminlist)[i]);

            }
            // An admin email sets role 2 after the owner check, so an owner who is also an admin
            // posts as 2.
            if(adminList.indexOf(mAuth.getCurrentUser().getEmail())!=-1){user=2; closed=0;}


            displayChatMessages();

        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset for text, because a previous picture post left the shared field at 1.
                type=0;


                // Sending needs MyCode.isTimeAutomatic to return true; otherwise an alert with the
                // settingtime text is shown and nothing is sent. An empty input is skipped
                // silently.
                if(MyCode.isTimeAutomatic(ChatAuction.this)){
                    if (!input.getText().toString().equals("")) SendMessage(input.getText().toString());
                }
                else {
                    MyCode.alert(getResources().getString(R.string.settingtime), ChatAuction.this);

                }

            }
        });



        upfoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system document picker limited to openable images; the chosen Uri
                // arrives in onActivityResult under request code 11019.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.selectsource)), 11019);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
