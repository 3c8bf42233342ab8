/*
 * Holds a user's name, image, ID and city with want and have counts.
 */
package an.osintsev.allcoinrus;

class SwapUser {

    String displayname = "";
    String img = "";
    String uID = "";
    String city = "";
    long n_want = 0;
    long n_have = 0;

    SwapUser() {

    }
}
