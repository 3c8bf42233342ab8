/*
 * Value object for one chat message: text, sender name, email, avatar URL, role, kind, sender uid
 * and an optional app marker, plus a time in epoch milliseconds. The full constructor stamps that
 * time with the current clock, so code that rebuilds stored messages, as ChatAuction does,
 * overwrites it through setMessageTime.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class ChatMessage {

    private String messageText;
    private String messageUser;
    private String messageEmail;
    private String messageFoto;
    private long messageTime;
    private int user;
    /**
     * In ChatAuction, 1 means messageText holds a picture URL and 0 means plain text.
     */
    private int type;
    /**
     * Boxed so it can be null; ChatAuction builds every message with null here.
     */
    private Integer  app;
    private String messageUid;

    public ChatMessage(){

    }

    /**
     * Arguments are stored unchecked. Note the order: role and kind come before the sender uid,
     * and the app marker is last.
     */
    public ChatMessage(String messageText, String messageUser, String messageEmail, String messageFoto, int user, int type,String messageUid, Integer app ) {
        this.messageText=messageText;
        this.messageUser=messageUser;
        this.messageEmail=messageEmail;
        this.messageFoto=messageFoto;
        this.user=user;
        this.type=type;
        this.app=app;
        this.messageTime= new Date().getTime();
        this.messageUid=messageUid;

    }

    public String getMessageEmail() {
        return messageEmail;
    }

    public String getMessageFoto() { return messageFoto; }

    public String getMessageText() {
        return messageText;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public Integer getapp() {
        return app;
    }

    public String getmessageUid(){
        return messageUid;
    }

    public int gettype() {
        return type;
    }

    public int getuser() {
        return user;
    }

    public void setMessageFoto(String  messageFoto){ this.messageFoto=messageFoto;}

    public void setMessageText(String messageText) {
        this.messageText=messageText;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime=messageTime;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser=messageUser;
    }

    public void setapp(Integer app) {
        this.app=app;
    }

    public void setmessageUid(String messageUid){this.messageUid=messageUid;}

    public void settype(int type){
        this.type=type ;
    }

    public void setuser(int user){ this.user=user;}


}
