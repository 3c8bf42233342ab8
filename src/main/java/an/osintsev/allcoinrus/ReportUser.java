/*
 * Groups one user's report-related values; every field except zvezda has an explicit default, and
 * zvezda defaults to 0.
 */
package an.osintsev.allcoinrus;

class ReportUser {
    String uID="";
    long ReportTime=0L;
    String displayname="";
    String city="";
    int fullversion=0;
    int status=0;
    String img="";
    float zvezda;
    int report=0;
    int strike=0;
    Long seller=0L;
    Long advanced=0L;
    double raiting=0.00;
    Boolean exchange=false;
}
