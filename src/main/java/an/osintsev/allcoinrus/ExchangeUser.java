/*
 * Plain field holder for one user's exchange profile; the no-argument constructor sets nothing, so
 * every field keeps its zero, empty-string or false default.
 */
package an.osintsev.allcoinrus;

class ExchangeUser {

    long ReportTime = 0;
    String uID = "";
    String displayname = "";
    String city = "";
    Long seller = 0L;  // количество продаж всего
    Long advanced = 0L;

    int fullversion = 0;

    int n_want = 0;
    int n_have = 0;
    int n_buy = 0;

    int status = 0;

    Boolean exchange = false;

    String img = "";
    float zvezda = 0;
    int strike = 0; //  количество страйков
    // report
    int report = 0;         // количество жалоб

    ExchangeUser(){

    }

}
