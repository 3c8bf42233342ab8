/*
 * Mutable record whose fields default to "" and zero, so readers need no null checks.
 */
package an.osintsev.allcoinrus;

class DisplayMonet {
    String messageCountry = "";
    String messageUser = "";
    String messageEmail = "";
    String messageFoto = "";

    String messageComment = "";
    long messageTime = 0;
    float messagePrice = 0;
    String messageUid = "";

    int Qulity = 0;
}
