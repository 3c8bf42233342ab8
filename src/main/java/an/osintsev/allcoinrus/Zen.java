package an.osintsev.allcoinrus;

/**
 * An article row of Book_Main, kept there only as the element type of its unused list my_list.
 */
class Zen {
}
