/*
 * Holds one city user's fields as mapped from the server, with defaults for values the server
 * omits.
 */
package an.osintsev.allcoinrus;

class CityUser
{
    String displayname = "";
    int fullversion = 0;
    int status = 0;
    String img = "";
    int strike = 0;
    long ReportTime = 0;
    String uID = "";
    String city = "";
    Long seller = Long.valueOf(0);
    Long advanced = Long.valueOf(0);
    Boolean exchange = false;
}
