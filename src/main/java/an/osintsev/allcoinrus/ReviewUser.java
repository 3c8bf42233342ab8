/*
 * Plain data holder with no methods; the rating and time start at zero and the strings at null.
 */
package an.osintsev.allcoinrus;

class ReviewUser {
    String UID;
    String UserName;
    int messageRaiting = 0;
    String messageFoto;
    Long messageTime = 0L;
    String Report;
}
