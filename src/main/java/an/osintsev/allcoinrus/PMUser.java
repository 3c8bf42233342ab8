/*
 * Plain holder for one private message's text, time, sender and recipient ids and author details,
 * each defaulting to zero or empty.
 */
package an.osintsev.allcoinrus;

class PMUser {
    Integer type=0;
    Integer user = 0;
    String messageText = "";
    long messageTime = 0;
    String messageUid="";
    String fromUid = "";
    String toUid="";
    String messageUser="";
    String messageFoto="";
}
