/*
 * Holds value, Money and prize counts and an http string, defaulting to zero or empty.
 */
package an.osintsev.allcoinrus;

class ShopYandex {
    Integer value = 0;
    Integer Money = 0;
    Integer prize = 0;
    String http = "";
}
