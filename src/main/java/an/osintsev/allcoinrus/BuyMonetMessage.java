/*
 * Holds one buy offer for a coin: country, user name, email, comment, UID, avatar, quality, price,
 * and a creation time used for sorting. The full constructor stamps the current time. The empty
 * constructor leaves every field at its Java default, to be filled through the setters. Email is
 * set only by the full constructor, since it has a getter but no setter.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class BuyMonetMessage {
        private String messageCountry; // строка Страна
        private String messageUser;    //  пользователь
        private String messageEmail;    //  EMAIL пользователя
        private String messageComment;  // описание покупателя
        private String messageUid;      // UID
        private String messageFoto;     // аватар
        /**
         * Quality grade, taken from the constructor's quality argument.
         */
        private int qulity;
        private long messageTime;       // время месседжа для сортировки
        private float messagePrice;      // цена

        /**
         * Leaves the strings null and the numbers 0, so values come only from the setters.
         */
        public BuyMonetMessage() {

        }

        public BuyMonetMessage(String country, String user, String email, String foto, String comment, float price, String uid, int quality) {
            this.messageCountry = country;
            this.messageUser = user;
            this.messageEmail = email;
            this.messageFoto = foto;
            this.messageComment = comment;
            this.messagePrice = price;
            // The creation time is read from the clock here, in ms since the epoch, rather than
            // passed in; setMessageTime can replace it.
            Date date = new Date();
            messageTime = date.getTime();
            messageUid = uid;
            qulity = quality;
        }

        public String getMessageEmail() {
            return messageEmail;
        }

        public String getMessageFoto() {
            return messageFoto;
        }

        public int getMessageQulity() {
            return qulity;
        }

        public long getMessageTime() {
            return messageTime;
        }

        public String getMessageUser() {
            return messageUser;
        }

        public String getmessageComment() {
            return messageComment;
        }

        public String getmessageCountry() {
            return messageCountry;
        }

        public float getmessagePrice() {
            return messagePrice;
        }

        public String getmessageUid() {
            return messageUid;
        }

        public void setMessageFoto(String messageFoto) {
            this.messageFoto = messageFoto;
        }

        public void setMessageQulity(int qulity) {
            this.qulity = qulity;
        }

        public void setMessageTime(long messageTime) {
            this.messageTime = messageTime;
        }

        public void setMessageUser(String messageUser) {
            this.messageUser = messageUser;
        }

        public void setmessageComment(String messageComment) {
            this.messageComment = messageComment;
        }

        public void setmessageCountry(String messageCountry) {
            this.messageCountry = messageCountry;
        }

        public void setmessagePrice(float messagePrice) {
            this.messagePrice = messagePrice;
        }

        public void setmessageUid(String messageUid) {
            this.messageUid = messageUid;
        }
}
