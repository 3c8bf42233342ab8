/*
 * Lets the signed-in user edit an existing auction listing: onCreate fills the text fields,
 * category spinner, chat checkbox and up to three photo thumbnails from Intent extras, and
 * Save_Click sends everything to a Parse Cloud function. Each photo button opens a document picker
 * with its own request code; onActivityResult maps that code to a slot and uploadFromUri puts the
 * image in Firebase Storage, then replaces foto1, foto2 or foto3 with the download URL. Those
 * three fields are shared state: whatever they hold when Save is pressed is sent, so a photo still
 * uploading is saved with its previous value.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

import java.util.Date;
import java.util.HashMap;

public class EditAuctionActivity extends Activity {

    /**
     * Category spinner; its selected position is sent as "app" on save.
     */
    Spinner app_type;

    EditText t_maintext;
    EditText t_descriptiontext;
    CheckBox check;
    EditText t_text;
    ImageView imagefoto1;
    ImageView imagefoto2;
    ImageView imagefoto3;
    Button b_save;

    /**
     * Listing ID from the launching Intent, sent back unchanged as "ID" when saving.
     */
    private String ID = "";
    /**
     * Current photo URLs for the three slots; onCreate loads them from extras and uploadFromUri
     * replaces one on a successful upload.
     */
    String foto1 = "";
    String foto2 = "";
    String foto3 = "";


    /**
     * Initial spinner position from the Intent; read only in onCreate.
     */
    Integer app = 0;

    /**
     * Set in onCreate; uploadFromUri reads the current user's UID from it for the storage path and
     * the file metadata.
     */
    private FirebaseAuth mAuth;

    /**
     * Uploads a picked image and, on success, stores its download URL in the photo slot (1 to 3)
     * named by slot and shows it in the matching ImageView; other slot values only upload.
     */
    private void uploadFromUri (Uri fileUri, final int slot){

        // The dialog starts indeterminate and switches to a 0 to 100 bar on the first progress
        // callback; it is dismissed on success or failure.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.createbody));
        pd.setMessage(getResources().getString(R.string.progress_uploading));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.setIndeterminate(true);
        pd.show();

        // Two-digit month of the current date, e.g. "03" in March, used as a folder under chat.
        String monthdir = DateFormat.format("MM", new Date().getTime()).toString();

        // Path is chat/<month>/<uid>_auction_<last Uri segment>; getCurrentUser() must be non-null
        // here, and onCreate finishes the activity when no user is signed in.
        final StorageReference photoRef =
                FirebaseStorage.getInstance().getReference().child("chat/"+monthdir).child(mAuth.getCurrentUser().getUid()+"_auction_"+fileUri.getLastPathSegment());
        UploadTask uploadTask = photoRef.putFile(fileUri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                pd.setIndeterminate(false);

                // Percent done: e.g. 512 of 2048 bytes gives 512*100/2048 = 25. The cast to double
                // comes first, so the multiply and divide are done in floating point.
                double count = (double)taskSnapshot.getBytesTransferred()*100/taskSnapshot.getTotalByteCount();

                pd.setProgress((int) count);
            }
        })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>()
                {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing makes the chained Task fail, so the failure listener below
                        // handles upload errors as well as download-URL errors.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return photoRef.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUri) {
                if (pd != null)
                    pd.dismiss();
                if (downloadUri != null) {
                    // Each slot updates only its own URL field and ImageView, shown at 100x100
                    // with the shared placeholder and error images.
                    if (slot==1) {
                        foto1 = downloadUri.toString();
                        Glide.with(EditAuctionActivity.this).load(foto1)
                                .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .into(imagefoto1);
                    }

                    if (slot==2) {
                        foto2 = downloadUri.toString();
                        Glide.with(EditAuctionActivity.this).load(foto2)
                                .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .into(imagefoto2);
                    }

                    if (slot==3) {
                        foto3 = downloadUri.toString();
                        Glide.with(EditAuctionActivity.this).load(foto3)
                                .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .into(imagefoto3);
                    }

                }

                // After the URL is stored, the UID is attached as custom metadata "uID"; both
                // listeners are empty, so the outcome of this update changes nothing on screen.
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setCustomMetadata("uID",mAuth.getUid())
                        .build();

                photoRef.updateMetadata(metadata)
                        .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata storageMetadata) {
                                // Updated metadata is in storageMetadata

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {


                                // Uh-oh, an error occurred!
                            }
                        });



            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if (pd != null)
                            pd.dismiss();
                        // Any failure, of the upload or of fetching the URL, leaves foto1 to foto3
                        // unchanged and only shows a toast.
                        Toast.makeText(EditAuctionActivity.this,R.string.errorsavestorage,Toast.LENGTH_LONG).show();
                    }
                });
    }

    // return to previous between activitys
    public void Cancel_Click(View v){
        finish();
    }

    public void ClickFoto1(View v)
    {
        // The three ClickFoto methods differ only in request code: 12020, 12021 and 12022 map to
        // slots 1, 2 and 3 in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.selectsource)),12020);
    }

    public void ClickFoto2(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.selectsource)),12021);
    }

    public void ClickFoto3(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.selectsource)),12022);
    }

    // save data between activitys
    public void Save_Click(View v){

        // Only with automatic device time does it save, confirm and return RESULT_OK; otherwise an
        // alert is shown and the screen stays open.
        if (!MyCode.isTimeAutomatic(this)) {
            MyCode.alert(getResources().getString(R.string.settingtime),this);
        }
        else {
            // These keys are what the Cloud function receives: text fields as typed, spinner
            // position as "app", checkbox state as "chat" and the three current photo URLs.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ID", ID);
            params.put("mainText", t_maintext.getText().toString());
            params.put("descriptionText", t_descriptiontext.getText().toString());
            params.put("messageText", t_text.getText().toString());
            params.put("app", app_type.getSelectedItemPosition());
            params.put("chat", check.isChecked());
            params.put("foto1", foto1);
            params.put("foto2", foto2);
            params.put("foto3", foto3);
            // One more entry whose key and value both come from string resources; the value is
            // computed by DeCode from three resources, using characters 4 to 13 of
            // default_web_client_id.
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
            // The call is asynchronous; done runs later with either an error or the result object,
            // which is not read.
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.EditAuction), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        // On error the server message is shown and the screen stays open with the
                        // edits intact.
                        Toast.makeText(EditAuctionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
            Toast.makeText(EditAuctionActivity.this, "Объявление изменено!", Toast.LENGTH_LONG).show();
            // RESULT_OK is set only after a successful call; every other exit from this screen
            // leaves the default result.
            setResult(RESULT_OK);
            finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs its own request code, a non-null Intent and RESULT_OK, so a cancelled
        // picker starts no upload.
        if(requestCode==12020&&data!=null&&resultCode==RESULT_OK){
            Uri selectedImageURI = data.getData();
            if (selectedImageURI!=null) {
                uploadFromUri(selectedImageURI,1);
            }
        }

        if(requestCode==12021&&data!=null&&resultCode==RESULT_OK){
            Uri selectedImageURI = data.getData();
            if (selectedImageURI!=null) {
                uploadFromUri(selectedImageURI,2);
            }
        }

        if(requestCode==12022&&data!=null&&resultCode==RESULT_OK){
            Uri selectedImageURI = data.getData();
            if (selectedImageURI!=null) {
                uploadFromUri(selectedImageURI,3);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.byi_auction);

        // Keeps the keyboard hidden until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle("Изменить объявление");

        // Extras keyed by the package name carry the listing being edited; the foto extras replace
        // the "" field defaults.
        ID = getIntent().getStringExtra("an.osintsev.allcoinrus.ID");

        foto1 = getIntent().getStringExtra("an.osintsev.allcoinrus.foto1");
        foto2 = getIntent().getStringExtra("an.osintsev.allcoinrus.foto2");
        foto3 = getIntent().getStringExtra("an.osintsev.allcoinrus.foto3");
        app = getIntent().getIntExtra("an.osintsev.allcoinrus.app",0);

        t_maintext = (EditText) findViewById(R.id.Main);
        t_descriptiontext = (EditText) findViewById(R.id.Description);
        t_text = (EditText) findViewById(R.id.editText);
        imagefoto1 = (ImageView) findViewById(R.id.foto1);
        imagefoto2 = (ImageView) findViewById(R.id.foto2);
        imagefoto3 = (ImageView) findViewById(R.id.foto3);

        b_save = (Button) findViewById(R.id.okcollection);
        b_save.setText("Сохранить");

        check = (CheckBox) findViewById(R.id.checkedchat);

        app_type = (Spinner) findViewById(R.id.spinner);

        // Only positions below the length of the auk_list array are applied; otherwise the spinner
        // keeps its default selection.
        if (app<getResources().getStringArray(R.array.auk_list).length)
            app_type.setSelection(app);

        // load data

        t_maintext.setText(getIntent().getStringExtra("an.osintsev.allcoinrus.t_maintext"));
        t_descriptiontext.setText(getIntent().getStringExtra("an.osintsev.allcoinrus.t_descriptiontext"));
        t_text.setText(getIntent().getStringExtra("an.osintsev.allcoinrus.t_text"));
        // Chat defaults to checked when the extra is missing.
        check.setChecked(getIntent().getBooleanExtra("an.osintsev.allcoinrus.check",true));

        // Thumbnails load only for non-empty URLs, so an empty slot keeps the layout's own image.
        if (!foto1.equals(""))
            Glide.with(EditAuctionActivity.this).load(foto1)
                    .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imagefoto1);
        if (!foto2.equals(""))
            Glide.with(EditAuctionActivity.this).load(foto2)
                    .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imagefoto2);
        if (!foto3.equals(""))
            Glide.with(EditAuctionActivity.this).load(foto3)
                    .apply(new RequestOptions().override(100, 100).fitCenter().placeholder(R.drawable.progress_animation).error(R.drawable.nofoto).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imagefoto3);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // finish() does not stop onCreate; the fields above are already set, and the activity
        // closes afterwards.
        if (mAuth.getCurrentUser() == null) {
            finish();
        }

    }
}
