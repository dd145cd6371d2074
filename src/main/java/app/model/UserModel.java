package app.model;

import java.io.Serializable;

/**
 * A user, also read from the login info (type and token are only set there).
 */
public class UserModel implements Serializable {

    public int id;
    public String name, image, type, token;
}
