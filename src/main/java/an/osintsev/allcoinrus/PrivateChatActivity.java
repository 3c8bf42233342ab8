/*
 * Shows a one-to-one conversation between the signed-in user and another user whose uid, name and
 * photo come from the launching Intent. The user can send text, upload images, open exchange and
 * purchase records, and change favorite and blacklist status for that user. Startup runs as a
 * chain: onCreate calls LoadStrike, LoadStrike calls displayChatMessages(0L) once the favorite and
 * blacklist state arrives, and displayChatMessages calls SetSub to open a live query for new and
 * edited messages in both directions. History, created rows and updated rows are all turned into
 * PMUser rows in the shared chat_list. UpdateList sorts that list by time and refreshes myAdapter.
 * Each setResult(RESULT_OK) site checks save_intent, so the caller's result is set at most once.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientCallbacks;
import com.parse.livequery.SubscriptionHandling;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Приватный чат
public class PrivateChatActivity extends AppCompatActivity {

    /**
     * Holds the waiting or "no connection" text. It is visible from onCreate until history
     * arrives, is shown again on a live query disconnect, and is hidden on reconnect.
     */
    TextView t_doload; // добавление идет или нет
    TextView t_username; // имя пользователя чата

    /**
     * Always visible. Tapping it opens ExchangeActivity for a new exchange with the other user.
     */
    ImageView i_exchange; // изображение сделки
    /**
     * The two favorite icons and the two blacklist icons start hidden. LoadStrike shows one icon
     * of each pair, and each successful cloud call swaps the pair.
     */
    ImageView i_addfavorite; // изображение добавить в избранное
    ImageView i_remfavorite; // изображение удалить из избранного
    ImageView i_addblacklist; // изображение добавить в черный список
    ImageView i_remblacklist; // изображение удалить из черного списка

    /**
     * Assigned in onCreate. The handlers below call getCurrentUser().getUid() without a null
     * check, so they rely on a signed-in user.
     */
    private FirebaseAuth mAuth; // авторизация
    /**
     * Shared by the adapter, the history loader and the live query handlers. Adapter positions
     * index it directly. UpdateList keeps it in ascending messageTime order.
     */
    private ArrayList<PMUser> chat_list = new ArrayList<>(); // список чатов
    /**
     * Taken from the "myname" extra, or from the Firebase display name when the extra is absent or
     * empty. It labels rows whose sender is the current user.
     */
    private String username = ""; // имя пользователя
    /**
     * youname, youfoto and youUnId describe the other party. They label rows that the current user
     * did not send, filter both subscription queries and every cloud call, and are passed on to
     * ExchangeActivity.
     */
    private String youname = ""; // имя чей профиль открываем
    private String youfoto = ""; // фото чей профиль открываем
    /**
     * Filled in onCreate from MyCode.GetDisplayImg for the signed-in user. It is used as the
     * avatar on the user's own rows.
     */
    private String foto = ""; // фото пользователя
    private String youUnId = ""; // uid чей профиль открываем
    EditText input; // ввод сообщения
    ImageView fab; // отправка сообщения
    ImageView upfoto; // загрузка фото
    /**
     * Every setResult(RESULT_OK) site in this class checks and sets this flag, so the result is
     * set once per activity instance.
     */
    private boolean save_intent = false; // результат для вызывающей активити уже выставлен
    /**
     * Set true only in onLiveQueryClientDisconnected. onLiveQueryClientConnected acts only while
     * it is true, so the first connect after subscribing does not trigger a reload.
     */
    private boolean diskon = false; // потеря связи с сервером
    /**
     * Copied from the "myblack" field of GetInfoPM in LoadStrike. The reconnect branch reads it,
     * so the send controls it hid do not come back after a reconnect.
     */
    private boolean myblack = false; // меня добавили в блеклист
    /**
     * Created once in SetSub. Its null check stops a second subscription when displayChatMessages
     * runs again after a reconnect. onDestroy sets it back to null.
     */
    private ParseLiveQueryClient parseLiveQueryClient = null; // подписка
    /**
     * Read from the "contact_status" extra with default 0. Only the value 1 makes onBackPressed
     * call the UpdatePM cloud function.
     */
    private Integer contact_status = 0; // статус контакта

    /**
     * The adapter and the list view are created only when a user is signed in. UpdateList checks
     * mAdapter for null before notifying it.
     */
    private myAdapter mAdapter; // адаптер
    private ListView Myview; // список вывода

    /**
     * Caches the child views of one privatemessage row. getView then reuses them from the row's
     * tag instead of searching the layout on every bind.
     */
    static class ViewHolderChat { // данные об элементе
        TextView messageText; // текст сообщения
        TextView messageUser; // имя пользователя
        TextView messageTime; // время добавления
        TextView messageEmail; // поле ящика
        ImageView image; // фото пользователя к которой привязано сообщение
        ImageView imageurl; // приложенное фото или событие
        ImageView imageapp; // коментарии или нет
    }

    // адаптер чата
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        // Чаты
        public myAdapter(Context context)
        {
            // Kept from the given Context and used only to inflate rows that are not recycled.
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is exactly the current size of chat_list.
            return chat_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed index, not the PMUser. Code that needs row data reads
            // chat_list.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift whenever the list is re-sorted or a row is
            // removed.
            return position;
        }

        /**
         * Binds one row: avatar and its tap and long-press handlers, content chosen by type,
         * sender name, time, and text colour chosen by the user code. Listeners capture this
         * position, so they act on whatever row sits at that index when they fire.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolderChat holder; // подготовка контейнера
            // A new row is inflated only when no recycled view is offered. Its child views are
            // found once and stored in the tag for later binds.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.privatemessage, null); // компоновка
                holder = new ViewHolderChat(); // выборка
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text); // текст сообщения
                holder.messageUser = (TextView) convertView.findViewById(R.id.message_user); // имя пользователя
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time); // время добавления
                holder.messageEmail = (TextView) convertView.findViewById(R.id.message_email); // поле ящика
                holder.image = (ImageView) convertView.findViewById(R.id.fotouser); // фото пользователя к которой привязано сообщение
                holder.imageurl = (ImageView) convertView.findViewById(R.id.fotourl); // приложенное фото или событие
                holder.imageapp = (ImageView) convertView.findViewById(R.id.iapp); // коментарии или нет
                convertView.setTag(holder); // данные об элементе
            } else {
                // A recycled row still carries the listeners, visibility and colours of the row it
                // showed before. Everything that varies by row is reset or set again below.
                holder = (ViewHolderChat) convertView.getTag(); // чтение віборки
            }

            // These two views are hidden on every bind. This chat never shows the comment marker
            // or the mailbox field.
            holder.imageapp.setVisibility(View.INVISIBLE); // коментарии или нет
            holder.messageEmail.setVisibility(View.GONE); // поле ящика

            // установка картинки
            if (!chat_list.get(position).messageFoto.equals(""))
            {
                // A non-empty photo URL is fitted to the view, passed through
                // CircularTransformation(0), and replaced by deffoto if loading fails.
                Picasso.get()
                        .load(chat_list.get(position).messageFoto)
                        .fit()
                        .error(R.drawable.deffoto) // если картинка не загрузилась, стандартная картинка
                        .transform(new CircularTransformation(0))
                        .into(holder.image);
            }
            else
            {
                // The cancel matters for recycled views. A Picasso load still pending for the
                // previous row would otherwise replace the default picture after it is set.
                Picasso.get().cancelRequest(holder.image); // загрузка для прежней строки
                holder.image.setImageResource(R.drawable.deffoto); // стандартная картинка
            }

            // посмотреть профиль пользователя
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any avatar, the user's own included, opens UserProfile with that
                    // row's sender name, photo and uid.
                    Intent I = new Intent(PrivateChatActivity.this, UserProfile.class);
                    I.putExtra("an.osintsev.allcoinrus.username", chat_list.get(position).messageUser); // имя пользователя, чей профиль открыть
                    I.putExtra("an.osintsev.allcoinrus.foto", chat_list.get(position).messageFoto); // фото пользователя, чей профиль открыть
                    I.putExtra("an.osintsev.allcoinrus.Uid", chat_list.get(position).fromUid); // uid пользователя, чей профиль открыть
                    startActivity(I);
                }
            });

            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Deletion is offered only for the current user's own rows of type 0 or 1
                    // whose colour code is below 2. Rows whose colour came from the 6/7 remap (2
                    // or 3) and all exchange or purchase rows get no dialog. Returning true once
                    // the dialog is shown consumes the long press, so the click does not also fire.
                    if (!(chat_list.get(position).fromUid.equals(mAuth.getCurrentUser().getUid()) && chat_list.get(position).type < 2 && chat_list.get(position).user < 2))
                        return false;


                    // Asks for confirmation. On yes, the DelPM cloud function is sent the current
                    // uid and this row's message id.
                    new AlertDialog.Builder(PrivateChatActivity.this)
                            .setTitle(getResources().getString(R.string.delete))
                            .setMessage(getResources().getString(R.string.msg_delprivate))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // MyCode.button_pressed is one timestamp shared by every
                                    // guarded button. An action within 1000 ms of the last
                                    // accepted one is dropped. Example: accepted at 5000 ms, next
                                    // press at 5800: 6000 < 5800 is false, so it is ignored; a
                                    // press at 6100 passes.
                                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis())
                                    {
                                        MyCode.button_pressed = System.currentTimeMillis();

                                        HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                                        map.put("from", mAuth.getCurrentUser().getUid()); // от кого
                                        map.put("id_pm", chat_list.get(position).messageUid); // id

                                        // идентификация клиента
                                        map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                        // публикация
                                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelPM), map, new FunctionCallback<Boolean>() {

                                            @Override
                                            public void done(Boolean s, ParseException e) {
                                                // The row is removed locally only when the call
                                                // succeeds and returns true. A false or null reply
                                                // leaves the list as it is, and an exception is
                                                // shown through MyCode.alert.
                                                if (e==null)
                                                {
                                                    if (s!=null)
                                                    {
                                                        if (s)
                                                        {
                                                            // After removing by the captured position,
                                                            // UpdateList re-sorts the list and refreshes the
                                                            // adapter so the row disappears.
                                                            chat_list.remove(position);
                                                            UpdateList();
                                                        }
                                                    }
                                                }
                                                else MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                                            }
                                        });
                                    }
                                }})
                            .create().show();
                    return true;
                }
            });

            holder.imageurl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens ImageActivity only for an image row with a non-empty URL,
                    // and then consumes the press, so the click does not also open FullImg.
                    if (chat_list.get(position).type==1 && !chat_list.get(position).messageText.equals(""))
                    {
                        Intent gi = new Intent(PrivateChatActivity.this, ImageActivity.class);
                        gi.putExtra("an.osintsev.allcoinrus.img", chat_list.get(position).messageText);
                        startActivity(gi);
                        return true;
                    }
                    return false;
                }
            });

            // The image view is hidden before the switch. Only the cases that show an image turn
            // it back on, so a recycled row does not keep a stale picture.
            holder.imageurl.setVisibility(View.GONE);

            // Types: 0 is plain text, 1 is an uploaded image whose URL is in messageText, and 2 to
            // 6 are exchange and purchase states drawn with fixed icons. For those states
            // messageText holds the id chosen by the loaders from "myid" or "youid". Any other
            // type hides both text and image.
            switch (chat_list.get(position).type)
            {
                // For image rows the text view is hidden, because messageText holds the image URL
                // rather than text to read.
                case 1: // изображение
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    // Glide loads the URL into a 100x100 box with fitCenter. It shows the progress
                    // animation while loading and nofoto on error, and RESOURCE caching keeps the
                    // resized result on disk.
                    Glide.with(PrivateChatActivity.this)
                            .load(chat_list.get(position).messageText) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .placeholder(R.drawable.progress_animation) // анимация ожидания
                                    .error(R.drawable.nofoto) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty URL makes the tap do nothing. Otherwise FullImg opens with
                            // the URL.
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                Intent I = new Intent(PrivateChatActivity.this, FullImg.class);
                                I.putExtra("an.osintsev.allcoinrus.img", chat_list.get(position).messageText); // фото пользователя
                                startActivity(I);
                            }
                        }
                    });
                } break;
                // An exchange request, drawn with the exchange icon. The same drawable is used as
                // the error image, so the row shows it even if loading fails.
                case 2: // заказ обмена
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    Glide.with(PrivateChatActivity.this)
                            .load(R.drawable.exchange) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .error(R.drawable.exchange) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a non-empty record id opens ExchangeActivity. It receives the
                            // id as "answer", this row's message id as "editestring", and the
                            // other party's photo, name and uid.
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                Intent I = new Intent(PrivateChatActivity.this, ExchangeActivity.class);
                                I.putExtra("an.osintsev.allcoinrus.answer", chat_list.get(position).messageText);
                                I.putExtra("an.osintsev.allcoinrus.editestring", chat_list.get(position).messageUid);
                                I.putExtra("an.osintsev.allcoinrus.fotouser", youfoto); // фото пользователя
                                I.putExtra("an.osintsev.allcoinrus.nameuser", youname); // имя пользователя
                                I.putExtra("an.osintsev.allcoinrus.useruID", youUnId); // uid
                                // Started for a result with request code 10000. onActivityResult
                                // in this class branches only on 11019.
                                startActivityForResult(I,10000);
                            }
                        }
                    });

                } break;
                // A purchase notice. The loaders add type 3 rows only when the other user sent
                // them, with messageText taken from "youid".
                case 3: // заказ покупки
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    Glide.with(PrivateChatActivity.this)
                            .load(R.drawable.email_shop) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .error(R.drawable.email_shop) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                // Opens BuyUserActivity with the sender's name and photo, the
                                // record id, the message id and the current uid. Type 0 and status
                                // 0 mark a purchase that is still pending.
                                Intent I = new Intent(PrivateChatActivity.this, BuyUserActivity.class);
                                I.putExtra("an.osintsev.allcoinrus.fotouser", chat_list.get(position).messageFoto); // фото пользователя
                                I.putExtra("an.osintsev.allcoinrus.nameuser", chat_list.get(position).messageUser); // имя пользователя
                                I.putExtra("an.osintsev.allcoinrus.answer", chat_list.get(position).messageText); // строка
                                I.putExtra("an.osintsev.allcoinrus.editestring", chat_list.get(position).messageUid); // id строки
                                I.putExtra("an.osintsev.allcoinrus.uID", mAuth.getCurrentUser().getUid());
                                I.putExtra("an.osintsev.allcoinrus.type", 0); // кого покупаю
                                I.putExtra("an.osintsev.allcoinrus.status", 0); // на покупке
                                startActivity(I);
                            }
                        }
                    });
                } break;
                // An accepted exchange. It opens ExchangeActivity in view mode 1 with the other
                // party's details and no message id.
                case 4: // принят обмен
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    Glide.with(PrivateChatActivity.this)
                            .load(R.drawable.exchange_ok) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .error(R.drawable.exchange_ok) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                Intent I = new Intent(PrivateChatActivity.this, ExchangeActivity.class);
                                I.putExtra("an.osintsev.allcoinrus.answer", chat_list.get(position).messageText);
                                I.putExtra("an.osintsev.allcoinrus.fotouser", youfoto); // фото пользователя
                                I.putExtra("an.osintsev.allcoinrus.nameuser", youname); // имя пользователя
                                I.putExtra("an.osintsev.allcoinrus.useruID", youUnId); // uID пользователя
                                I.putExtra("an.osintsev.allcoinrus.type", 1); // принят обмен
                                startActivity(I);
                            }
                        }
                    });

                } break;
                // A refused exchange. It opens ExchangeActivity in view mode 2 with the same
                // extras as the accepted case.
                case 5: // отказ принимать
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    Glide.with(PrivateChatActivity.this)
                            .load(R.drawable.exchange_no) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .error(R.drawable.exchange_no) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                Intent I = new Intent(PrivateChatActivity.this, ExchangeActivity.class);
                                I.putExtra("an.osintsev.allcoinrus.answer", chat_list.get(position).messageText);
                                I.putExtra("an.osintsev.allcoinrus.fotouser", youfoto); // фото пользователя
                                I.putExtra("an.osintsev.allcoinrus.nameuser", youname); // имя пользователя
                                I.putExtra("an.osintsev.allcoinrus.useruID", youUnId); // uID пользователя
                                I.putExtra("an.osintsev.allcoinrus.type", 2); // отказ от обмена
                                startActivity(I);
                            }
                        }
                    });

                } break;
                // An accepted purchase. A type 3 row can arrive here when its "type_to" value is
                // 6, which the loaders copy into type.
                case 6: // покупка принята
                {
                    holder.messageText.setVisibility(View.GONE); // изчезнет

                    holder.imageurl.setVisibility(View.VISIBLE); // поле изображения покажется
                    Glide.with(PrivateChatActivity.this)
                            .load(R.drawable.email_shop_ok) // изображение
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .fitCenter()
                                    .error(R.drawable.email_shop_ok) // нет фото, то стандартная картинка
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            )
                            .into(holder.imageurl);

                    // посмотреть в оригинале
                    holder.imageurl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!chat_list.get(position).messageText.equals(""))
                            {
                                // Uses the same extras as the pending purchase case, except that
                                // status 1 marks the purchase as accepted.
                                Intent I = new Intent(PrivateChatActivity.this, BuyUserActivity.class);
                                I.putExtra("an.osintsev.allcoinrus.fotouser", chat_list.get(position).messageFoto); // фото пользователя
                                I.putExtra("an.osintsev.allcoinrus.nameuser", chat_list.get(position).messageUser); // имя пользователя
                                I.putExtra("an.osintsev.allcoinrus.answer", chat_list.get(position).messageText); // строка
                                I.putExtra("an.osintsev.allcoinrus.editestring", chat_list.get(position).messageUid); // id строки
                                I.putExtra("an.osintsev.allcoinrus.uID", mAuth.getCurrentUser().getUid());
                                I.putExtra("an.osintsev.allcoinrus.type", 0); // кого покупаю
                                I.putExtra("an.osintsev.allcoinrus.status", 1); // покупка принята
                                startActivity(I);
                            }
                        }
                    });

                } break;
                // Only text rows make messageText visible and fill it. Every other case leaves it
                // hidden.
                case 0: // сообщение
                {
                    holder.messageText.setVisibility(View.VISIBLE); // поле текста покажется
                    holder.messageText.setText(chat_list.get(position).messageText); // текст сообщения

                    holder.imageurl.setVisibility(View.GONE); // поле изображения спрячется

                } break;
                // Unknown types show neither text nor image, so the row has only the avatar, name
                // and time.
                default:
                {
                    holder.imageurl.setVisibility(View.GONE); // поле изображения спрячется
                    holder.messageText.setVisibility(View.GONE); // поле текста спрячется
                } break;
            }

            // Linkify runs on every bind, hidden text included, and turns web URLs in the message
            // into tappable links.
            Linkify.addLinks(holder.messageText, Linkify.WEB_URLS); // ссылка активная
            // The time is messageTime in milliseconds, formatted as day-month-year with the clock
            // time in brackets. Rows whose createdAt was null have 0 there.
            holder.messageUser.setText(chat_list.get(position).messageUser); // имя пользователя

            // время добавления
            holder.messageTime.setText(android.text.format.DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
                    chat_list.get(position).messageTime));

            // цвет строки
            if (chat_list.get(position).user!=null) {
                // Colour codes: 1 is red, 2 is WantBlue, 3 is Green, anything else is MainText.
                // Codes 2 and 3 come from the loaders' remap of 6 and 7. Example: user 6 sent by
                // the current user becomes 2 and shows blue; the same row from the other user
                // becomes 3 and shows green.
                switch (chat_list.get(position).user) {
                    case 1: {
                        holder.messageText.setTextColor(Color.RED);
                    } break;
                    case 2: {
                        holder.messageText.setTextColor(getResources().getColor(R.color.WantBlue));
                    } break;
                    case 3: {
                        holder.messageText.setTextColor(getResources().getColor(R.color.Green));
                    } break;
                    default: {
                        holder.messageText.setTextColor(getResources().getColor(R.color.MainText));
                    } break;
                }
            } else {
                // A null code falls back to the main text colour. Without this a recycled row
                // would keep the previous row's colour.
                holder.messageText.setTextColor(getResources().getColor(R.color.MainText));
            }

            // The same view is returned whether it was newly inflated or recycled.
            return convertView;
        }
    }

    // подписка на сообщения в чате (от и к)
    private void SetSub() {

        // The guard makes SetSub run its body once per activity. Later calls, from
        // displayChatMessages after a reconnect reload, return without subscribing again.
        if (parseLiveQueryClient==null) {

            // настройка клиента
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();

            // Создание условий запроса
            ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery(getResources().getString(R.string.PrivateMessage));
            // The first query matches messages the current user sent to the other party.
            parseQuery1.whereEqualTo("id_from", FirebaseAuth.getInstance().getCurrentUser().getUid()); // от кого
            parseQuery1.whereEqualTo("id_to", youUnId); // кому

            // Создание условий запроса c переставленными местами
            ParseQuery<ParseObject> parseQuery2 = ParseQuery.getQuery(getResources().getString(R.string.PrivateMessage));
            // The second query swaps the two uids, matching messages the other party sent to the
            // current user.
            parseQuery2.whereEqualTo("id_to", FirebaseAuth.getInstance().getCurrentUser().getUid()); // от кого
            parseQuery2.whereEqualTo("id_from", youUnId); // кому

            // сборка запросов в один
            List<ParseQuery<ParseObject>> queries = new ArrayList<>();
            queries.add(parseQuery1);
            queries.add(parseQuery2);
            // Both directions are joined with OR, so one subscription delivers the whole
            // conversation.
            ParseQuery<ParseObject> parseQuery = ParseQuery.or(queries);

            // Each callback posts its work to the main looper, because that work changes views and
            // chat_list.
            parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {
                @Override
                public void onLiveQueryClientConnected(ParseLiveQueryClient client) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // Acts only after a drop. It shows the send controls again, clears the
                            // waiting text and resets diskon.
                            if (diskon) { // обновление списка

                                fab.setVisibility(View.VISIBLE);
                                input.setVisibility(View.VISIBLE);
                                upfoto.setVisibility(View.VISIBLE);
                                t_doload.setVisibility(View.GONE);

                                diskon = false;

                                // если бот или меня добавили в блеклист, никому не писать
                                if (youUnId.equals(getResources().getString(R.string.uIDbot)) || myblack) {
                                    // Re-hides the controls just shown when the partner is the bot
                                    // uid or the current user is on the partner's blacklist. The
                                    // same rule is applied in onCreate and LoadStrike.
                                    fab.setVisibility(View.GONE);
                                    input.setVisibility(View.GONE);
                                    upfoto.setVisibility(View.GONE);
                                }

                                // Reloads from the newest row's time. Example: if the last row's
                                // messageTime is T, GetChatPM is asked for messages from time T,
                                // and the result is appended and sorted. An empty list skips the
                                // reload.
                                if (chat_list.size() > 0)
                                {
                                    displayChatMessages(chat_list.get(chat_list.size() - 1).messageTime); // обновить список сообщений от последней даты
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // While disconnected, input, send and upload are hidden and t_doload
                            // shows the no-connection text. diskon remembers that the next connect
                            // must restore them.
                            fab.setVisibility(View.GONE);
                            input.setVisibility(View.GONE);
                            upfoto.setVisibility(View.GONE);
                            t_doload.setVisibility(View.VISIBLE);

                            t_doload.setText("Нет соединения с сервером...");
                            diskon = true;
                        }
                    });

                    if (parseLiveQueryClient != null)
                    {
                        // Reconnect is tried 5000 ms after the drop. The null check runs at
                        // disconnect time and again when the delayed Runnable fires (onDestroy may have cleared it).
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parseLiveQueryClient != null) parseLiveQueryClient.reconnect(); // повторное подключени
                            }
                        }, 5000);
                    }

                }

                // Live query errors and socket errors are not handled here. Recovery relies only
                // on the disconnect callback's delayed reconnect.
                @Override
                public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) {

                }

                @Override
                public void onSocketError(ParseLiveQueryClient client, Throwable reason) {

                }
            });

            // создание подписок
            SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);

            // Only CREATE and UPDATE events are handled. Other events, such as deletes, change
            // nothing in the list.
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {

                    // A new message is turned into a PMUser with the same rules as the history
                    // loader and appended. The sender's own sends from this screen also enter the
                    // list this way.
                    if (event.equals(SubscriptionHandling.Event.CREATE))
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // The result is set before the row is built, so the caller sees
                                // RESULT_OK for any new message in the conversation.
                                if (!save_intent) {
                                    setResult(RESULT_OK);
                                    save_intent = true;
                                }

                                // The fields are mapped the same way in three places: CREATE,
                                // UPDATE and displayChatMessages. A change to the row format must
                                // be made in all of them.
                                PMUser nc = new PMUser();
                                nc.messageUid = object.getObjectId();
                                nc.fromUid = object.getString("id_from");
                                nc.toUid = object.getString("id_to");

                                // A missing createdAt gives time 0, which UpdateList sorts before
                                // every dated row.
                                Date date = object.getCreatedAt();
                                if (date==null) {
                                    nc.messageTime = 0L;
                                } else {
                                    nc.messageTime = date.getTime();
                                }

                                // A null type or user code becomes 0, so the adapter and the
                                // colour switch always get a number.
                                nc.type = object.getInt("type");
                                if (nc.type==null) nc.type=0;
                                nc.user = object.getInt("user");
                                if (nc.user==null) nc.user=0;

                                nc.messageText = object.getString("messageText");
                                if (nc.messageText==null) nc.messageText="";

                                // The name and photo depend on who sent the row: the current
                                // user's own values, or the other party's values from the Intent.
                                if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    nc.messageUser = username;
                                    nc.messageFoto = foto;
                                } else {
                                    nc.messageUser = youname;
                                    nc.messageFoto = youfoto;
                                }

                                // цвет сообщения зависит от того, кто отправитель
                                if (nc.user==6) {
                                    // Codes 6 and 7 depend on the viewer. Code 6 becomes 2 for the
                                    // sender and 3 for the other side; code 7 does the reverse.
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=2;
                                    else nc.user=3;
                                }

                                if (nc.user==7) {
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=3;
                                    else nc.user=2;
                                }

                                // For an exchange row, messageText is replaced by "myid" when the
                                // current user sent it, otherwise by "youid". Each side therefore
                                // opens its own record id.
                                if (nc.type==2) { // обмен
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        nc.messageText = object.getString("myid");
                                        if (nc.messageText==null) nc.messageText="";
                                    } else {
                                        nc.messageText = object.getString("youid");
                                        if (nc.messageText==null) nc.messageText="";
                                    }
                                }

                                // A purchase notice is added only for the receiving side, with
                                // text from "youid". A positive "type_to" replaces type 3.
                                // Example: type_to 6 makes the row render as an accepted purchase,
                                // and type_to 0 keeps it as a pending one.
                                if (nc.type==3) { // уведомление о покупке
                                    if (!nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) { // которому покупаю

                                        nc.messageText = object.getString("youid");
                                        if (nc.messageText==null) nc.messageText="";

                                        Integer t = object.getInt("type_to");
                                        if (t==null) t = 0;

                                        if (t>0) {
                                            nc.type = t;
                                        }
                                        chat_list.add(nc); // всем кроме покупающего
                                    }
                                } else {
                                    chat_list.add(nc); // всем
                                }

                                // вывод сообщения
                                UpdateList();

                                if (!save_intent) {
                                    setResult(RESULT_OK);
                                    save_intent = true;
                                }
                            }
                        });
                    }

                    // An edited message replaces the row with the same object id, or is appended
                    // if no such row is loaded yet. The same field mapping as CREATE applies.
                    if (event.equals(SubscriptionHandling.Event.UPDATE))
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (!save_intent) {
                                    setResult(RESULT_OK);
                                    save_intent = true;
                                }

                                PMUser nc = new PMUser();
                                nc.messageUid = object.getObjectId();
                                nc.fromUid = object.getString("id_from");
                                nc.toUid = object.getString("id_to");

                                Date date = object.getCreatedAt();
                                if (date==null) {
                                    nc.messageTime = 0L;
                                } else {
                                    nc.messageTime = date.getTime();
                                }

                                nc.type = object.getInt("type");
                                if (nc.type==null) nc.type=0;
                                nc.user = object.getInt("user");
                                if (nc.user==null) nc.user=0;

                                nc.messageText = object.getString("messageText");
                                if (nc.messageText==null) nc.messageText="";

                                if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    nc.messageUser = username;
                                    nc.messageFoto = foto;
                                } else {
                                    nc.messageUser = youname;
                                    nc.messageFoto = youfoto;
                                }

                                // цвет сообщения зависит от того, кто отправитель
                                if (nc.user==6) {
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=2;
                                    else nc.user=3;
                                }

                                if (nc.user==7) {
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=3;
                                    else nc.user=2;
                                }

                                if (nc.type==2) { // обмен
                                    if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        nc.messageText = object.getString("myid");
                                        if (nc.messageText==null) nc.messageText="";
                                    } else {
                                        nc.messageText = object.getString("youid");
                                        if (nc.messageText==null) nc.messageText="";
                                    }
                                }

                                if (nc.type==3) { // уведомление о покупке
                                    if (!nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) { // покупающему не показывать

                                        // addnew stays true unless the linear scan finds a row
                                        // with the same messageUid.
                                        boolean addnew = true;

                                        nc.messageText = object.getString("youid");
                                        if (nc.messageText==null) nc.messageText="";

                                        Integer t = object.getInt("type_to");
                                        if (t==null) t = 0;

                                        if (t>0) {
                                            nc.type = t;
                                        }

                                        // поиск обновления и смена его
                                        for (int i = 0; i<chat_list.size(); i++) {
                                            // The first match is replaced and the scan stops. Rows
                                            // are matched only by object id.
                                            if (chat_list.get(i).messageUid.equals(nc.messageUid))
                                            {chat_list.set(i, nc); addnew = false; break;} // заменить
                                        }

                                        // Appending covers updates to messages that were not in
                                        // the list, for example ones changed after a reload
                                        // started.
                                        if (addnew) chat_list.add(nc); // добавить новый
                                    }
                                } else { // рассчитанные для всех

                                    // This branch covers every type except 3. Type 3 rows are
                                    // replaced or added only on the receiving side, in the branch
                                    // above.
                                    boolean addnew = true;

                                    // поиск обновления и смена его
                                    for (int i = 0; i<chat_list.size(); i++) {
                                        if (chat_list.get(i).messageUid.equals(nc.messageUid))
                                        {chat_list.set(i, nc); addnew = false; break;} // заменить
                                    }

                                    if (addnew) chat_list.add(nc); // добавить новый
                                }

                                // вывод сообщения
                                UpdateList();

                                if (!save_intent) {
                                    setResult(RESULT_OK);
                                    save_intent = true;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    // Обновление чатов
    private synchronized void UpdateList()
    {
        // Bubble sort into ascending messageTime. Rows are swapped only when strictly greater, so
        // equal times keep their order. Example: [30,10,20] becomes [10,30,20], then [10,20,30],
        // then a pass with no swaps. A list of 0 or 1 rows skips the loops.
        for (int i = chat_list.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (chat_list.get(j).messageTime > chat_list.get(j + 1).messageTime) {
                    PMUser s = chat_list.get(j);
                    chat_list.set(j, chat_list.get(j + 1));
                    chat_list.set(j + 1, s);
                }
            }
        }

        // The adapter is notified only after sorting, so the ListView never draws a half-sorted
        // list.
        if (mAdapter!=null) mAdapter.notifyDataSetChanged(); // перезагрузка списка
    }

    // Список чатов
    private synchronized void displayChatMessages(Long time)
    {
        // time is 0L for the first full load from LoadStrike, or the newest row's messageTime when
        // reloading after a reconnect.
        HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище

        // The GetChatPM cloud function receives the time, the requesting uid and the partner uid.
        // The partner uid pairs the two users on the server side.
        map.put("time", time);
        map.put("id_user", FirebaseAuth.getInstance().getCurrentUser().getUid()); // uid кто запросил
        map.put("id_need_user", youUnId); // -id с кем переписка

        // идентификация клиента
        map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        // вызов функции
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetChatPM), map, new FunctionCallback<List<ParseObject>>() {

            @Override
            public void done(List<ParseObject> messages, ParseException e) {
                // On success every returned object is mapped to a PMUser and appended. A null list
                // does nothing: t_doload stays visible and SetSub is not reached.
                if (e==null)
                {
                    if (messages!=null) {
                        for (ParseObject object : messages) {

                            // The mapping here matches the CREATE handler step by step: time, type
                            // and user defaults, sender name and photo, 6/7 remap, exchange id,
                            // and the purchase filter.
                            PMUser nc = new PMUser();
                            nc.messageUid = object.getObjectId();
                            nc.fromUid = object.getString("id_from");
                            nc.toUid = object.getString("id_to");

                            Date date = object.getCreatedAt();
                            if (date==null) {
                                nc.messageTime = 0L;
                            } else {
                                nc.messageTime = date.getTime();
                            }

                            nc.type = object.getInt("type");
                            if (nc.type==null) nc.type=0;
                            nc.user = object.getInt("user");
                            if (nc.user==null) nc.user=0;

                            nc.messageText = object.getString("messageText");
                            if (nc.messageText==null) nc.messageText="";

                            if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                nc.messageUser = username;
                                nc.messageFoto = foto;
                            } else {
                                nc.messageUser = youname;
                                nc.messageFoto = youfoto;
                            }

                            // цвет сообщения зависит от того, кто отправитель
                            if (nc.user==6) {
                                if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=2;
                                else nc.user=3;
                            }

                            if (nc.user==7) {
                                if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) nc.user=3;
                                else nc.user=2;
                            }

                            if (nc.type==2) { // обмен
                                if (nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    nc.messageText = object.getString("myid");
                                    if (nc.messageText==null) nc.messageText="";
                                } else {
                                    nc.messageText = object.getString("youid");
                                    if (nc.messageText==null) nc.messageText="";
                                }
                            }

                            // Purchase notices sent by the current user are skipped here as well,
                            // so the buyer never sees their own type 3 rows.
                            if (nc.type==3) { // уведомление о покупке
                                if (!nc.fromUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) { // покупающему не показывать
                                    nc.messageText = object.getString("youid");
                                    if (nc.messageText==null) nc.messageText="";

                                    Integer t = object.getInt("type_to");
                                    if (t==null) t = 0;

                                    if (t>0) {
                                        nc.type = t;
                                    }
                                    chat_list.add(nc); // всем кроме покупающего
                                }
                            } else {
                                chat_list.add(nc); // всем
                            }
                        }

                        // The waiting text is hidden only after a successful reply, and before the
                        // list is refreshed.
                        t_doload.setVisibility(View.GONE); // поле ожидания убирается

                        // Sorting runs after all returned rows are appended. The server's order is
                        // therefore not relied on.
                        UpdateList(); // обновить список

                        // подписка клиента на обновления сообщений
                        SetSub();
                    }
                }
                else
                {
                    // A failed load only shows the error. No subscription is opened, and the list
                    // stays as it was.
                    MyCode.alert(e.getMessage(), PrivateChatActivity.this);
                }
            }
        });

    }

    // Загрузка файла
    private void uploadFromUri(Uri fileUri) {

        // The dialog stays indeterminate until the first progress event. After that it shows 0 to
        // 100 percent.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.createbody));
        pd.setMessage(getResources().getString(R.string.progress_uploading));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100); // Прогрессбар от 0 до 100
        pd.setIndeterminate(true);
        pd.show();

        // месяц для добавления в путь
        String month = DateFormat.format("MM", (new Date()).getTime()).toString();
        // The storage folder uses the current two-digit month. Example: in March the photo goes to
        // privatechat/03/<uid>_<last path segment of the picked Uri>.
        String path="privatechat/" + month;

        final StorageReference photoRef = FirebaseStorage.getInstance().getReference().child(path).child(mAuth.getCurrentUser().getUid() + "_" + fileUri.getLastPathSegment());

        // The chain runs in this order: upload, then fetch the download URL, then send the message
        // and set the metadata. A failure at the upload or URL step goes to the final failure
        // listener.
        photoRef.putFile(fileUri)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // The first progress callback switches the bar to determinate. Example:
                        // 512000 of 2048000 bytes gives 100*512000/2048000 = 25.0, shown as 25.
                        pd.setIndeterminate(false);
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount(); // процент загрузки
                        pd.setProgress((int) progress);
                    }

                })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing the upload's exception fails the continued task. Without it,
                        // getDownloadUrl would be asked for an object that was never stored.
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
                        // The dialog is closed as soon as the URL is known, before the cloud call
                        // is made.
                        if (pd!=null) pd.dismiss();

                        // SendPM stores a type 1 row with the download URL as messageText. The row
                        // is not added locally; it appears when the live query delivers its CREATE
                        // event.
                        if (downloadUri != null) {
                            // Записать данные о событие в базу Parse
                            HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                            map.put("id_user", mAuth.getCurrentUser().getUid()); // id_владельца
                            map.put("id_need_user", youUnId); // -id владельца с которым пользователь переписывается
                            map.put("messageText", downloadUri.toString()); // ссылка на файл
                            // statusText gets the localized "image" string instead of the URL. It
                            // is the text kept for the conversation's status.
                            map.put("statusText", getResources().getString(R.string.image));
                            map.put("type", 1); // изображение
                            map.put("user", 0);

                            // идентификация клиента
                            map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                            // вызов функции
                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.SendPM), map, new FunctionCallback<ParseObject>() {

                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if (e==null)
                                    {
                                        // все нормально, ничего не делаем
                                    }
                                    else
                                    {
                                        MyCode.alert(e.getMessage(), PrivateChatActivity.this);
                                    }
                                }
                            });

                            // RESULT_OK is set right after the send is started, without waiting
                            // for the cloud reply.
                            if (!save_intent){
                                setResult(RESULT_OK);
                                save_intent = true;
                            }
                        }

                        // обновить метаданные
                        StorageMetadata metadata = new StorageMetadata.Builder()
                                .setCustomMetadata("uID", mAuth.getUid())
                                .build();

                        // Tags the stored file with the uploader's uid as custom metadata. Neither
                        // success nor failure of this update is acted on.
                        photoRef.updateMetadata(metadata)
                                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                    @Override
                                    public void onSuccess(StorageMetadata metadata) {
                                        // Updated metadata is in metadata
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {

                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // An upload or URL failure closes the dialog and shows a long toast. No
                        // message is sent.
                        if (pd!=null) pd.dismiss();
                        Toast.makeText(PrivateChatActivity.this, R.string.errorsavestorage, Toast.LENGTH_LONG).show();
                    }
                });
    }

    // прием выбранного файла
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles only the image chooser started by upfoto with request code 11019. A cancelled
        // pick or a missing Uri uploads nothing.
        if (requestCode==11019 && resultData != null && resultCode == RESULT_OK) {
            Uri fileUri = resultData.getData();
            if (fileUri != null) {
                uploadFromUri(fileUri);
            }
        }
    }

    /**
     * Leaving the screen calls UpdatePM without waiting for a reply, and only when contact_status
     * is 1 and a user is signed in. The activity then finishes either way.
     */
    @Override
    public void onBackPressed() {
        // прочитал контакт
        if ((mAuth.getCurrentUser() != null) && (contact_status==1))
        {
            HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище

            map.put("id_user", FirebaseAuth.getInstance().getCurrentUser().getUid()); // uid кто запросил
            map.put("id_need_user", youUnId); // -id с кем переписка

            // идентификация клиента
            map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            // вызов функции
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.UpdatePM), map);

            if (!save_intent){
                setResult(RESULT_OK);
                save_intent = true;
            }
        }

        // Finishing here, instead of calling super.onBackPressed, makes every back press end the
        // activity after the optional cloud call.
        finish(); // команда вернуться на основной экран
    }

    // первый запуск активити
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the Intent, sets up the views and adapter, starts the LoadStrike chain for a
        // signed-in user, and attaches all button handlers.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_main); // переключить экран

        // The soft keyboard stays hidden when the chat opens, until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // спрятать клавиатуру

        t_doload = (TextView) findViewById(R.id.doloadmsg);
        t_username = (TextView) findViewById(R.id.textuser);

        // The waiting text is shown from the start and hidden by displayChatMessages after history
        // loads.
        t_doload.setVisibility(View.VISIBLE);

        // The other party's uid, name and photo come only from these extras. Every query and cloud
        // call in this class uses youUnId.
        youUnId = getIntent().getStringExtra("an.osintsev.allcoinrus.youUnId"); // uid чей профиль открываем
        youname = getIntent().getStringExtra("an.osintsev.allcoinrus.youname"); // имя чей профиль открываем
        youfoto = getIntent().getStringExtra("an.osintsev.allcoinrus.youfoto"); // фото к которому открываем диалог
        contact_status = getIntent().getIntExtra("an.osintsev.allcoinrus.contact_status", 0); // статус контакта

        if (contact_status == null) contact_status = 0;

        // An absent "myname" extra becomes an empty string. In the signed-in branch that empty
        // name is then replaced by the Firebase display name.
        username = getIntent().getStringExtra("an.osintsev.allcoinrus.myname"); // имя пользователя

        if (username==null) {
            username = "";
        }

        input = (EditText) findViewById(R.id.input); // ввод текста
        upfoto = (ImageView) findViewById(R.id.upfoto); // кнопка загрузки фото
        fab = (ImageView) findViewById(R.id.fab); // кнопка отправки сообщения
        i_exchange = (ImageView) findViewById(R.id.exchange); // кнопка отправки обмени
        i_addfavorite = (ImageView) findViewById(R.id.addfavorite); // кнопка добавления в избранное
        i_remfavorite = (ImageView) findViewById(R.id.removefavorite); // кнопка удаления с избранного
        i_addblacklist = (ImageView) findViewById(R.id.addblacklist); // кнопка добавления в блек список
        i_remblacklist = (ImageView) findViewById(R.id.removeblacklist); // кнопка удаления с блек список

        // Only the exchange button starts visible. The favorite and blacklist icons wait for
        // LoadStrike to report the current state.
        i_exchange.setVisibility(View.VISIBLE);
        i_addfavorite.setVisibility(View.GONE);
        i_remfavorite.setVisibility(View.GONE);
        i_addblacklist.setVisibility(View.GONE);
        i_remblacklist.setVisibility(View.GONE);

        t_username.setVisibility(View.VISIBLE);
        t_username.setText(youname); // имя пользователя

        mAuth = FirebaseAuth.getInstance(); // авторизация

        // Without a signed-in user the activity is finished and nothing is loaded. Execution still
        // continues past this block and attaches the listeners below.
        if (mAuth.getCurrentUser() == null)
        {
            finish(); // незарегистрированный пользователь не может эту инфу получить
        }
        else
        {
            if (username.equals("")) username = mAuth.getCurrentUser().getDisplayName(); // имя пользователя
            foto = MyCode.GetDisplayImg(mAuth.getCurrentUser()); // фото пользователя

            // если бот никому не писать
            if (youUnId.equals(getResources().getString(R.string.uIDbot))) {
                // The bot uid can be read but never written to, so input, send and upload are
                // hidden.
                fab.setVisibility(View.GONE);
                input.setVisibility(View.GONE);
                upfoto.setVisibility(View.GONE);
            }

            // The adapter is attached before any data arrives. It shows an empty list until
            // UpdateList notifies it.
            Myview = (ListView) findViewById(R.id.list_of_messages); // список сообщений
            mAdapter = new myAdapter(this); // инициализация адаптера
            Myview.setAdapter(mAdapter); // присваивание адаптеру вывода

            // Starts the load chain. Message history is fetched only after the favorite and
            // blacklist state has arrived.
            LoadStrike(); // запрос статуса избранного и блеклиста по контакту
        }

        // Отправить сообщение
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored. The double-tap guard below then drops a second send
                // within 1000 ms.
                if (!(input.getText().toString().equals("")))
                {
                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) // защита от накликивания
                    {
                        MyCode.button_pressed = System.currentTimeMillis();

                        HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                        map.put("id_user", mAuth.getCurrentUser().getUid()); // id_владельца
                        map.put("id_need_user", youUnId); // -id владельца с которым пользователь переписывается
                        // The trimmed text is sent as both messageText and statusText. Type 0
                        // marks plain text and user 0 keeps the default colour.
                        map.put("messageText", input.getText().toString().trim());
                        map.put("statusText", input.getText().toString().trim());
                        map.put("type", 0);
                        map.put("user", 0);

                        // идентификация клиента
                        map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                        // вызов функции
                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.SendPM), map, new FunctionCallback<ParseObject>() {

                            @Override
                            public void done(ParseObject object, ParseException e) {
                                // A successful send changes nothing locally. The new row arrives
                                // through the live query's CREATE event.
                                if (e==null)
                                {
                                    // все нормально, ничего не делаем
                                }
                                else
                                {
                                    MyCode.alert(e.getMessage(), PrivateChatActivity.this);
                                }
                            }
                        });

                        // RESULT_OK is set as soon as a send is attempted, before the cloud reply.
                        if (!save_intent){
                            setResult(RESULT_OK);
                            save_intent = true;
                        }

                        // The input is cleared right after the call starts, so the text is gone
                        // even if the send later fails.
                        input.setText(""); // очистить поле ввода для нового сообщения
                    }
                }

            }
        });

        // загрузить фото
        upfoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared 1000 ms guard also stops a second chooser from opening on a quick
                // double tap.
                if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) // защита от накликивания
                {
                    MyCode.button_pressed = System.currentTimeMillis();

                    // Asks for any openable image document and wraps the request in a chooser. The
                    // picked Uri returns through onActivityResult with code 11019.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*"); // определяем тип контента, который нужно открыть
                    // запуск активити для получения названия файла
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.selectsource)), 11019);
                }
            }
        });

        // открыть обмен
        i_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new exchange with the other party only for a signed-in user. It is
                // started without a result request.
                if (mAuth.getCurrentUser() != null) {
                    Intent I = new Intent(PrivateChatActivity.this, ExchangeActivity.class);
                    I.putExtra("an.osintsev.allcoinrus.fotouser", youfoto); // фото пользователя
                    I.putExtra("an.osintsev.allcoinrus.nameuser", youname); // имя пользователя
                    I.putExtra("an.osintsev.allcoinrus.useruID", youUnId); // uid
                    startActivity(I);
                }
            }
        });

        // добавление в избранное
        i_addfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Confirms before adding the other user to favorites. On success
                    // AddWhiteList's reply is not read; only the icons swap and RESULT_OK is set.
                    new AlertDialog.Builder(PrivateChatActivity.this)
                            .setTitle(getResources().getString(R.string.favorites))
                            .setMessage(getResources().getString(R.string.mfavorite))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    if (MyCode.button_pressed + 1000 < System.currentTimeMillis())
                                    {
                                        MyCode.button_pressed = System.currentTimeMillis();

                                        HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                                        map.put("from", mAuth.getCurrentUser().getUid()); // кто добавил
                                        map.put("to", youUnId); // кого добавляют

                                        // идентификация клиента
                                        map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                        // вызов функции
                                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddWhiteList), map, new FunctionCallback<List<ParseObject>>() {

                                            @Override
                                            public void done(List<ParseObject> posts, ParseException e) {
                                                if (e==null)
                                                {

                                                    // After a successful add, the add icon hides and the
                                                    // remove icon shows, matching what LoadStrike shows
                                                    // for "white" true.
                                                    i_addfavorite.setVisibility(View.GONE);
                                                    i_remfavorite.setVisibility(View.VISIBLE);

                                                    if (!save_intent) {
                                                        setResult(RESULT_OK);
                                                        save_intent = true;
                                                    }
                                                }
                                                else MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                                            }
                                        });
                                    }
                                }})
                            .create().show();
            }
        });

        // удаление с избранного
        i_remfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirms before removing the favorite. A successful DelWhite call swaps the
                // icons back and sets RESULT_OK.
                new AlertDialog.Builder(PrivateChatActivity.this)
                        .setTitle(getResources().getString(R.string.favorites))
                        .setMessage(getResources().getString(R.string.msg_favorites))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (MyCode.button_pressed + 1000 < System.currentTimeMillis())
                                {
                                    MyCode.button_pressed = System.currentTimeMillis();

                                    HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                                    map.put("from", mAuth.getCurrentUser().getUid()); // кто удалил
                                    map.put("to", youUnId); // кого удаляют

                                    // идентификация клиента
                                    map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                    // вызов функции
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelWhite), map, new FunctionCallback<List<ParseObject>>() {

                                        @Override
                                        public void done(List<ParseObject> posts, ParseException e) {
                                            if (e==null)
                                            {

                                                i_remfavorite.setVisibility(View.GONE);
                                                i_addfavorite.setVisibility(View.VISIBLE);

                                                if (!save_intent) {
                                                    setResult(RESULT_OK);
                                                    save_intent = true;
                                                }

                                            }
                                            else MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                                        }
                                    });
                                }
                            }})
                        .create().show();
            }
        });


        // добавление в блек лист
        i_addblacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirms before blacklisting the other user. A successful AddBlackList call
                // swaps the blacklist icons and sets RESULT_OK. The send controls are not touched,
                // since they depend only on being blacklisted by the other user.
                new AlertDialog.Builder(PrivateChatActivity.this)
                        .setTitle(getResources().getString(R.string.blacklist))
                        .setMessage(getResources().getString(R.string.msg_blacklist))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (MyCode.button_pressed + 1000 < System.currentTimeMillis())
                                {
                                    MyCode.button_pressed = System.currentTimeMillis();

                                    HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                                    map.put("from", mAuth.getCurrentUser().getUid()); // кто заблокировал
                                    map.put("to", youUnId); // кого удаляют

                                    // идентификация клиента
                                    map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                    // вызов функции
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBlackList), map, new FunctionCallback<List<ParseObject>>() {

                                        @Override
                                        public void done(List<ParseObject> posts, ParseException e) {
                                            if (e==null)
                                            {

                                                i_addblacklist.setVisibility(View.GONE);
                                                i_remblacklist.setVisibility(View.VISIBLE);

                                                if (!save_intent) {
                                                    setResult(RESULT_OK);
                                                    save_intent = true;
                                                }

                                            }
                                            else MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                                        }
                                    });
                                }
                            }})
                        .create().show();
            }
        });

        // удаление из блек листа
        i_remblacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirms before removing the other user from the blacklist. A successful
                // DelBlack call swaps the icons back and sets RESULT_OK.
                new AlertDialog.Builder(PrivateChatActivity.this)
                        .setTitle(getResources().getString(R.string.blacklist))
                        .setMessage(getResources().getString(R.string.msg_remblacklist))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (MyCode.button_pressed + 1000 < System.currentTimeMillis())
                                {
                                    MyCode.button_pressed = System.currentTimeMillis();

                                    HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
                                    map.put("from", mAuth.getCurrentUser().getUid()); // кто удалил
                                    map.put("to", youUnId); // кого удаляют

                                    // идентификация клиента
                                    map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                    // вызов функции
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelBlack), map, new FunctionCallback<List<ParseObject>>() {

                                        @Override
                                        public void done(List<ParseObject> posts, ParseException e) {
                                            if (e==null)
                                            {

                                                i_remblacklist.setVisibility(View.GONE);
                                                i_addblacklist.setVisibility(View.VISIBLE);

                                                if (!save_intent) {
                                                    setResult(RESULT_OK);
                                                    save_intent = true;
                                                }

                                            }
                                            else MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                                        }
                                    });
                                }
                            }})
                        .create().show();
            }
        });
    }

    /**
     * Disconnects the live query and clears the field before super.onDestroy. A pending 5000 ms
     * reconnect Runnable then finds null and does nothing.
     */
    @Override
    public void onDestroy()
    {
        if (parseLiveQueryClient != null)
        {
            parseLiveQueryClient.disconnect(); // аннулировать подписку
            parseLiveQueryClient = null;
        }

        super.onDestroy();
    }

    // статус избранного и блеклиста
    private synchronized void LoadStrike()
    {
        // Asks GetInfoPM for the pair's state. The reply map is read for the Boolean keys "white",
        // "black" and "myblack", each taken as false when absent.
        HashMap<String, Object> map=new HashMap<String, Object>(); // хранилище
        map.put("from", mAuth.getCurrentUser().getUid()); // кто запросил
        map.put("to", youUnId); // кого ищут

        // идентификация клиента
        map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        // вызов функции
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetInfoPM), map, new FunctionCallback<HashMap>() {

            @Override
            public void done(HashMap map, ParseException e) {
                if (e==null)
                {
                    if (map!=null) {

                        // "white" true means the other user is in the current user's favorites, so
                        // the remove icon is shown instead of the add icon.
                        Boolean w = (Boolean) map.get("white");
                        if (w==null) w=false;

                        if (!w)
                        {
                            i_addfavorite.setVisibility(View.VISIBLE);
                            i_remfavorite.setVisibility(View.GONE);
                        }
                        else
                        {
                            i_addfavorite.setVisibility(View.GONE);
                            i_remfavorite.setVisibility(View.VISIBLE);
                        }


                        // "black" true means the current user has blacklisted the other user, so
                        // the remove-from-blacklist icon is shown.
                        Boolean b = (Boolean) map.get("black");
                        if (b==null) b=false;

                        if (!b)
                        {
                            i_addblacklist.setVisibility(View.VISIBLE);
                            i_remblacklist.setVisibility(View.GONE);
                        }
                        else
                        {
                            i_addblacklist.setVisibility(View.GONE);
                            i_remblacklist.setVisibility(View.VISIBLE);
                        }

                        // если меня добавили в блеклист
                        Boolean myb = (Boolean) map.get("myblack");
                        // Stored in myblack so the live query's reconnect branch applies the same
                        // hiding later.
                        if (myb==null) myb=false;
                        myblack = myb;

                        // If the other user blacklisted me, the send controls are hidden. The live
                        // query's reconnect branch keeps them hidden too.
                        if (myb) {
                            fab.setVisibility(View.GONE);
                            input.setVisibility(View.GONE);
                            upfoto.setVisibility(View.GONE);
                        }

                        // History loads only from here, with time 0 for everything. A failed call
                        // or a null map leaves the list empty and the waiting text visible.
                        displayChatMessages(0L); // список сообщений
                    }
                }
                else
                {
                    // The error from GetInfoPM is shown in an alert, and the history chain stops
                    // at this point.
                    MyCode.alert(e.getMessage(), PrivateChatActivity.this); // выдача ошибки
                }
            }
        });
    }

}
