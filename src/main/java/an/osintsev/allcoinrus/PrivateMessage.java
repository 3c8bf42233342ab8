/*
 * Carries one private message with its author's name, photo and email plus type, app and user
 * values. The empty constructor and the getter/setter pairs let an instance be built field by
 * field, while the full constructor sets every field at once and stamps the creation time.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class PrivateMessage {

    private String messageText;
    private String messageUser;
    private String messageFoto;
    /**
     * Capitalized field, reached through getUseEmail and setUseEmail.
     */
    private String UseEmail;
    private long messageTime;
    private int type;
    private int app;
    /**
     * Boxed, so unlike type and app it can hold null.
     */
    private Integer user;

    public PrivateMessage() {
    }

    public PrivateMessage(String messageText, String messageUser, String messageFoto, String useEmail, int type, int app, Integer user) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageFoto = messageFoto;
        UseEmail = useEmail;
        this.type = type;
        this.app = app;
        this.user = user;
        // Milliseconds since the epoch at construction; setMessageTime can replace it later.
        this.messageTime = new Date().getTime();

    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public String getMessageFoto() {
        return messageFoto;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public void setMessageFoto(String messageFoto) {
        this.messageFoto = messageFoto;
    }

    public String getUseEmail() {
        return UseEmail;
    }

    public void setUseEmail(String useEmail) {
        UseEmail = useEmail;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * Lowercase accessor names, each paired with the setter of the same form: settype, setapp and
     * setuser.
     */
    public int gettype() {
        return type;
    }

    public int getapp() {
        return app;
    }

    public Integer getuser() {
        return user;
    }

    public void settype(int type) {
        this.type = type;
    }

    public void setapp(int app) {
        this.app = app;
    }

    public void setuser(Integer user) {
        this.user = user;
    }
}
