package an.osintsev.allcoinrus;

/**
 * One article row of Book_Main: its number, title and date.
 */
class Zen {
    Integer article = 0;
    String name = "";
    String date = "";
}
