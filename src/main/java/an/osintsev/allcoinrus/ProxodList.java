/*
 * Holds one auction sale as read from the JSON, and every field defaults to an empty string.
 */
package an.osintsev.allcoinrus;

class ProxodList {
	String http = "";
	String price = "";
	String VF = "";
	String lot = "";
	String auk = "";
	String date = "";

}
