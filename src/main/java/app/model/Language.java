package app.model;

/**
 * A language ("name*code") or, from JsonParser.parseTitles, a category with only id and title.
 */
public class Language {

    public int id;
    public String name, code, title;
}
