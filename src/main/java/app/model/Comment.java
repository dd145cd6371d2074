package app.model;

/**
 * isAdding is true while the comment is being posted.
 */
public class Comment {

    public int id, userId;
    public String user, image, content, created;
    public boolean isAdding = false;
}
