/*
 * Mutable contact row whose strings default to "" and whose numbers and flag default to zero or
 * false.
 */
package an.osintsev.allcoinrus;

class ContactUser {
    String unID = "";
    String LastText = "";
    String userName = "";
    String userFoto = "";
    long messageTime = 0;
    int status = 0;
    boolean favorite = false;
}
